/*
 * Runs the SDK's log reporting from one process-wide instance: one-shot install and GDPR-update
 * reports, ad hoc event logs, and a repeating heartbeat. The install reports wait 3 seconds on a
 * background thread. They skip the upload when a cached flag says it already succeeded, and set
 * that flag on success. Event logs are built by LogUtils into a JSON array string and posted
 * through UnionHttpApi. The heartbeat is a main-thread Handler runnable that reposts itself every
 * 60 seconds; onStop pauses it and records how much of the cycle has passed, and onResume
 * reschedules it for the remainder. The stored role fills the role fields of each heartbeat.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadLogs;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class LogManager {
    /**
     * Heartbeat period in milliseconds, and the full cycle from which onResume subtracts the
     * elapsed time.
     */
    private static final int heartbeatCycleTime = 60000;
    /**
     * Upper bound shared by the install-report retries and the heartbeat scheduling retries.
     */
    private static final int maxRetryTimes = 2;
    private static final LogUtils utils = new LogUtils();
    private static volatile LogManager INSTANCE;
    /**
     * Static and incremented on every attempt of uploadInstalls and of updateUploadInstalls alike,
     * so one count gates retries for both.
     */
    private static int curRetryTimes = 0;
    /**
     * Counts failed attempts to schedule the heartbeat in uploadHbLogs' catch block; it goes back
     * to 0 once the limit is reached.
     */
    private static int heartbeatRetryTimes = 0;
    //避免频繁调用
    protected final ClickLocker locker = new ClickLocker(500L);
    /**
     * Wall-clock time of the last heartbeat tick or scheduling; onStop measures the cycle's
     * progress from here.
     */
    private static long currentTime = 0L;
    private static long elapsedTime = 0L;//心跳耗时
    /**
     * Created on the main looper, so the heartbeat runnable and its reposts run on the UI thread.
     */
    private Handler mHandler;
    private Runnable runnable;
    /**
     * When null, heartbeats report empty server and role strings and zero levels.
     */
    private UnionRole role;
    private boolean beginHeartbeat = false;//控制是否正在进行心跳
    private boolean heartbeatStop = false;//控制心跳状态，true->心跳停止，false->心跳正常

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each key is both the event name sent to the server and the file-cache flag recording a
     * successful upload.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventKey {
        String INSTALL = "goat_install_log";
        String INSTALL_UPDATE = "gdpr_status_update";
    }

    public void setRole(UnionRole role) {
        this.role = role;
    }

    public void cleanRole() {
        role = null;
    }

    /**
     * 用户使用 APP 触发上传注册用户数据
     *
     * @param context
     * @param value
     */
    public void uploadInstalls(final Context context, final LogValue value) {
        // Waits 3 seconds, then runs the check and the request on Bolts' background executor
        // rather than on the caller's thread.
        Task.delay(3000L).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                String key = EventKey.INSTALL;
                Cache cache = Cache.getInstance();
                // A true flag means an earlier upload succeeded, and the method then does nothing.
                boolean hasUpload = cache.getFileCache(context).readBoolean(key);
                if (!hasUpload) {
                    // Worked count from 0: the first attempt raises it to 1, and a failure sees 1
                    // < 2 and calls again. That attempt raises it to 2, and a second failure stops
                    // because 2 < 2 is false.
                    curRetryTimes++;
                    String logs = utils.generateLogEntityList(key, value);
                    Logger.print("LogManager - then", logs);

                    UploadLogs req = new UploadLogs(logs);
                    UnionHttpApi.uploadLogs(context, req,
                            true,
                            new DispatcherCallback<String>() {
                                // Only success sets the flag; failures leave it false, so a later
                                // call tries again.
                                @Override
                                public void onSuccess(String message, String data) {
                                    // 上传成功，保存标志
                                    Cache.getInstance().getFileCache(context)
                                            .writeBoolean(EventKey.INSTALL, true);
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    if (curRetryTimes < maxRetryTimes) {
                                        uploadInstalls(context, value);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (curRetryTimes < maxRetryTimes) {
                                        uploadInstalls(context, value);
                                    }
                                }
                            }, new TypeToken<Resp<String>>() {
                            });
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * GDPR 用户上报
     *
     * @param context
     * @param value
     */
    public void updateUploadInstalls(final Context context, final LogValue value) {
        // Same delayed, flag-guarded flow as uploadInstalls, but under the INSTALL_UPDATE key and
        // with the third uploadLogs argument false.
        Task.delay(3000L).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                String key = EventKey.INSTALL_UPDATE;
                Cache cache = Cache.getInstance();
                boolean hasUpload = cache.getFileCache(context).readBoolean(key);
                if (!hasUpload) {
                    // Shares curRetryTimes with uploadInstalls, so attempts already made there
                    // reduce the retries left here.
                    curRetryTimes++;
                    String logs = utils.generateLogEntityList(key, value);
                    Logger.print("LogManager - then", logs);

                    UploadLogs req = new UploadLogs(logs);
                    UnionHttpApi.uploadLogs(context, req,
                            false,
                            new DispatcherCallback<String>() {
                                @Override
                                public void onSuccess(String message, String data) {
                                    // 上传成功，保存标志
                                    Cache.getInstance().getFileCache(context)
                                            .writeBoolean(EventKey.INSTALL_UPDATE, true);
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    if (curRetryTimes < maxRetryTimes) {
                                        updateUploadInstalls(context, value);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (curRetryTimes < maxRetryTimes) {
                                        updateUploadInstalls(context, value);
                                    }
                                }
                            }, new TypeToken<Resp<String>>() {
                            });
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 上报日志
     *
     * @param context
     * @param type
     */
    public void sdkLog(Context context, String type) {
        // An empty map makes the three-argument overload skip its merge step and send only the
        // LogValue fields.
        sdkLog(context, type, new HashMap<String, Object>(1));
    }

    /**
     * 上报日志
     *
     * @param context
     * @param type
     * @param data
     */
    public void sdkLog(Context context, String type, HashMap<String, Object> data) {
        String logs = utils.generateLogEntityList(type, new LogValue(context), data);
        uploadLogs(context, logs);
    }

    /**
     * 埋点日志上报
     *
     * @param context
     * @param logs
     */
    public void uploadLogs(Context context, String logs) {
        // Passes a success handler with an empty body, so the response is dropped.
        uploadLogs(context, logs, new DispatcherSuccess<String>() {
            @Override
            public void onSuccess(String message, String data) {

            }
        });
    }

    /**
     * 埋点日志上报
     *
     * @param context
     * @param content
     * @param dispatcher
     */
    public void uploadLogs(Context context, String content, Dispatcher<String> dispatcher) {
        // A null or empty string ends the call here, before any request and without calling the
        // dispatcher.
        if (TextUtils.isEmpty(content)) {
            Log.e("Union", "LogFactory Exception");
            return;
        }
        UploadLogs req = new UploadLogs(content);
        UnionHttpApi.uploadLogs(context, req,
                dispatcher, new TypeToken<Resp<String>>() {
                }
        );
    }

    /**
     * 清除用户数据
     * 并跳过当前心跳周期重新开启心跳
     */
    public void cleanRoleAndStartSkipHb(Context context) {
        Logger.print("LogManager - cleanRoleAndStartSkipHb");
        cleanRole();
        // If a heartbeat is already running this only changes what its next tick reports;
        // otherwise a new heartbeat starts with no role.
        startOrSkipUploadHbLogs(context);
    }

    /**
     * 重新开启心跳
     *
     * @param context
     */
    public void startOrSkipUploadHbLogs(Context context) {
        Logger.print("LogManager - startOrSkipUploadHbLogs");
        // Skips only when a runnable is scheduled and beginHeartbeat is still true; after
        // stopHeartbeat clears the flag, this starts over with delay 0.
        if (mHandler != null && runnable != null && beginHeartbeat) {
            return;
        }
        loginStartUploadHbLogs(context);
    }

    /**
     * 登录成功并开始心跳
     *
     * @param context
     */
    public void loginStartUploadHbLogs(Context context) {
        // Set before scheduling so that onResume can resume the cycle; it stays set even if
        // uploadHbLogs then finds no access token.
        beginHeartbeat = true;
        uploadHbLogs(context, 0L);
    }

    /**
     * 开启心跳定时器
     *
     * @param context
     * @param delayTime
     */
    public void uploadHbLogs(final Context context, long delayTime) {
        // Cancels the previous chain before a new Handler and runnable replace these fields;
        // without this the old chain would keep ticking unreachable.
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        if (!AuthManager.accessTokenIsExist(context)) return;
        try {
            mHandler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    UnionHttpApi.uploadHeartbeatLogs(context,
                            new UploadLogs(generateHeartbeatData(context)),
                            new DispatcherSuccess<String>() {
                                @Override
                                public void onSuccess(String message, String data) {
                                    Log.v("TAG", "onSuccess: " + data + " -- " + data);
                                }
                            }, new TypeToken<Resp<String>>() {
                            });
                    // Reposting right after sending keeps the 60-second chain going whatever the
                    // upload result.
                    mHandler.postDelayed(this, heartbeatCycleTime);
                    // Start of a new cycle: accumulated pause time is dropped, so the next pause
                    // is measured from this tick.
                    currentTime = System.currentTimeMillis();
                    elapsedTime = 0;
                }
            };
            // delayTime is 0 for a fresh start and the rest of the cycle when resuming.
            mHandler.postDelayed(runnable, delayTime);
            currentTime = System.currentTimeMillis();
            heartbeatStop = false;
        } catch (Exception e) {
            Log.e("TAG", "Upload heartbeat log error: " + e);
            // On an exception, retries scheduling with delay 0 up to maxRetryTimes times, then
            // resets the counter so that a later call gets fresh retries.
            if (heartbeatRetryTimes < maxRetryTimes) {
                heartbeatRetryTimes++;
                Log.e("TAG", "to bo retry:" + heartbeatRetryTimes);
                uploadHbLogs(context, 0L);
            } else {
                heartbeatRetryTimes = 0;
                Log.e("TAG", "Upload heartbeat log error: " + e);
            }
        }
    }

    public void onResume(Activity activity) {
        //心跳在进行中 && 心跳暂停状态 && 切换至前台
        if (beginHeartbeat && locker.allowClick("resume")) {
            // 心跳停止中，回到前台，继续心跳
            if (heartbeatStop && !LifecycleCallback.CREATE.appIsBackground()) {
                //剩余心跳时间
                long remainingTime = heartbeatCycleTime - elapsedTime;
                uploadHbLogs(activity, remainingTime < 0 ? 0 : remainingTime);
            }
        }
    }

    public void onStop(Activity activity) {
        // Proceeds only when LifecycleCallback reports the app in the background and a handler and
        // runnable exist; otherwise onStop does nothing.
        if (!(LifecycleCallback.CREATE.appIsBackground() && null != mHandler && null != runnable)) {
            return;
        }
        if (locker.allowClick("pause")) {
            mHandler.removeCallbacks(runnable);
            heartbeatStop = true;
            // Adds the time since the last tick or resume, so several pauses within one cycle add
            // up.
            elapsedTime += System.currentTimeMillis() - currentTime;
        }
    }

    /**
     * 退出账号停止心跳时调用
     */
    public void stopHeartbeat() {
        cleanRole();
        // beginHeartbeat is cleared only when a runnable exists; with none scheduled, the flag
        // keeps its value.
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
            beginHeartbeat = false;
        }
    }

    /**
     * Builds one heartbeat record from device readings, the login user, the stored role and any
     * saved network-diagnosis results. It returns the record as a one-element JSON array string,
     * the same shape LogUtils produces for events.
     */
    private String generateHeartbeatData(Context context) {
        HeartbeatLogValue value = new HeartbeatLogValue(context);
        value.setAdjustId(MetaData.getInstance(context).getValue("ADJUST_TOKEN"));
        value.setTimezone(Device.getTimeZone());
        value.setAppVersionCode(Device.get(11));
        value.setPackageName(context.getPackageName());
        value.setReal_ratio(Device.get(15));
        value.setView_ratio(Device.getVisibleResolution(context));
        value.setMANUFACTURER(Device.get(16));
        value.setPhone_brand(Device.get(17));
        value.setNet_type(Device.getNetworkType(context));
        value.setNet_op(Device.get(18));
        value.setCpu_model(Device.get(19));
        value.setCpu_core(Device.get(20));
        value.setCpu_hz(Device.get(21));
        value.setRam(Device.get(22));
        value.setIs_harmony(Device.get(23));
        value.setReg_type(AuthManager.currentLoginUser(context).getSourceType());
        // A missing role gives empty strings and zero levels instead of nulls.
        value.setServerId(role == null ? "" : role.getServerId());
        value.setServerName(role == null ? "" : role.getServerName());
        value.setRoleId(role == null ? "" : role.getRoleId());
        value.setRoleName(role == null ? "" : role.getRoleName());
        value.setR_level(role == null ? 0 : role.getRoleLevel());
        value.setVip_level(role == null ? 0 : role.getVipLevel());
        value.setLast_open_phone_ts(Device.get(24));
        value.setBattery(Device.getBattery(context));
        value.setSys_free_ram(Device.getAvailMemory(context));
        value.setApp_use_ram(Device.getAppUseRam(context));
        // Sdk Env
        value.setEnv(MetaData.getInstance(context).getValue("UNION_ENV"));
        // 网络检测结果
        PingDiagResult pingDiagResult = NetDiagStorage.getInstance(context)
                .getNetDiagResult("PING_DIAG_RESULT_KEY", PingDiagResult.class);
        // Each diagnosis result is attached only when NetDiagStorage holds one; otherwise that
        // field stays unset.
        if (pingDiagResult != null) {
            value.setPing(pingDiagResult);
        }
        TcpDiagResult tcpDiagResult = NetDiagStorage.getInstance(context)
                .getNetDiagResult("TCP_DIAG_RESULT_KEY", TcpDiagResult.class);
        if (tcpDiagResult != null) {
            value.setTcp(tcpDiagResult);
        }
        HttpDiagResult httpDiagResult = NetDiagStorage.getInstance(context)
                .getNetDiagResult("HTTP_DIAG_RESULT_KEY", HttpDiagResult.class);
        if (httpDiagResult != null) {
            value.setHttp(httpDiagResult);
        }
        JsonObject logEntity = new Gson().toJsonTree(value).getAsJsonObject();
        JsonArray logEntityList = new JsonArray();
        logEntityList.add(logEntity);
        return logEntityList.toString();
    }
}
