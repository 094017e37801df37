/*
 * Fetches consent-mode data from the server and, from the answer, sets Firebase consent, the
 * device storage grants, the install-log upload and the PluginAppsFlyer GDPR or non-GDPR start. It
 * may also show a ConsentModeDialog, and it ends the startup path by initialising PluginTopOn with
 * the caller's callback. init runs the request once for startup with isUpdatePage false. It also
 * registers an action that can later re-run the request with isUpdatePage true, for example from a
 * web view. The static dialog and CommonStorage.inEu are shared between those runs.
 */
package com.dalrevex.sdk.base.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginAppsFlyer;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.ArrayList;
import java.util.List;

public class EUStorage {
    /**
     * At most one dialog exists at a time. It is cleared on dismiss and holds the activity it was
     * built with; once that activity is destroyed, the next request builds a fresh one.
     */
    private static ConsentModeDialog dialog;

    /**
     * The reopen action is registered before the first request. When it fires later, it prefers
     * the current foreground activity over the one passed here, because that one may no longer be
     * on screen.
     */
    public static void init(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        WebViewDialogManager.getInstance().setConsentModeAction(new Action() {
            @Override
            public void run() throws Throwable {
                Logger.print("SDKBase - run - getConsentModeStatus");
                if (LifecycleCallback.CREATE.getCurrentActivity() != null) {
                    requestConsentData(application, LifecycleCallback.CREATE.getCurrentActivity(), true, callback);
                } else {
                    requestConsentData(application, activity, true, callback);
                }
            }
        });

        // On this startup request, every branch below initialises PluginTopOn, either at once or,
        // when it builds a new consent dialog, on that dialog's dismissal.
        requestConsentData(application, activity, false, callback);
    }

    /**
     * isUpdatePage marks a request started by the reopen action. It forces the dialog to show,
     * suppresses the first-open track event and skips the PluginTopOn initialisation. On failure
     * or error, it also skips the non-GDPR start.
     */
    public static void requestConsentData(Context context, Activity activity, boolean isUpdatePage, Dispatcher<JsonObject> callback) {
        UnionHttpApi.getConsentModeData(context, new DispatcherCallback<UnionConsentData>() {
            @Override
            public void onSuccess(String message, UnionConsentData consentData) {
                if (consentData != null) {
                    // Stored before any branch, so the server value is recorded on every path that
                    // has a non-null body.
                    CommonStorage.inEu = consentData.getInEu();
                    // A value of 1 grants both storage flags, resets Firebase consent and starts
                    // PluginAppsFlyer as non-GDPR. Any other value, including 0, goes through
                    // consent-mode setup instead.
                    if (consentData.getInEu() == 1) {
                        PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                        Device.setIsGrantedAdStorage(true);
                        Device.setIsGrantedAnalyticsStorage(true);

                        // Firebase 重置
                        PluginFirebase.getInstance().setInitConsent(context);

                        //提交初始化打点日志
                        LogManager.getInstance().updateUploadInstalls(context, new InstallLog(context));

                        // A reopen in this region has no dialog to show, so the user gets a toast
                        // and no plugin initialisation runs.
                        if (!isUpdatePage) {
                            PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, callback);
                        } else {
                            Toaster.show(activity, "Regional anomaly, please try later.");
                        }
                    } else {
                        // Stays empty when any level of the content-setting chain is null, and
                        // Firebase consent is then not set here.
                        List<ConsentModeItemRequest> consentModeList = new ArrayList<>();
                        if (consentData.getContentInfo() != null
                                && consentData.getContentInfo().getContentSetting() != null
                                && consentData.getContentInfo().getContentSetting().getContentSettingList() != null) {
                            for (UnionContentSettingItemInfo itemInfo : consentData.getContentInfo().getContentSetting().getContentSettingList()) {
                                // parseInt throws NumberFormatException if an item's button value
                                // is not a decimal integer, which ends onSuccess before the dialog
                                // or plugin initialisation.
                                consentModeList.add(new ConsentModeItemRequest(itemInfo.getType(), Integer.parseInt(itemInfo.getItemButton())));
                            }
                            PluginFirebase.getInstance().setConsent(activity.getApplicationContext(), consentModeList);
                        }

                        // 是否是主动拉起弹窗
                        if (isUpdatePage) {
                            // 2 is the value the dialog check below looks for, so a reopen always
                            // shows the dialog whatever the server sent.
                            consentData.setShowWin(2);
                        }
                        consentData.setUpdatePage(isUpdatePage);

                        if (consentData.getShowWin() == 2) {
                            // Logged only on startup with showTimes 0. For example, showTimes 0 at
                            // startup logs the event, while showTimes 1 or any reopen does not.
                            if (!isUpdatePage && consentData.getShowTimes() == 0) {
                                SDKTrackManager.getInstance().trackParamOnlyLog(context, "google-consentmode-open");
                            }

                            // On this dialog path, status 2 starts nothing before the dialog. Any
                            // other status starts GDPR handling now with an empty list.
                            if (consentData.getAfDataReturnStatus() != 2) {
                                PluginAppsFlyer.getInstance().startGDPRUser(activity, new ArrayList<>());
                            }
                            // Reuses a dialog that is still open. A second request only refreshes
                            // its data. A dialog whose activity is gone never dismisses, so it is
                            // replaced.
                            if (dialog == null || dialog.getOwnerActivity().isDestroyed()) {
                                // The consumer receives the user's choices from the dialog and
                                // posts them. The result is only logged, so a failed post is
                                // neither retried nor reported to the user.
                                dialog = new ConsentModeDialog(activity, consentData, new Consumer<ConsentModeRequest>() {
                                    @Override
                                    public void accept(ConsentModeRequest consentModeRequest) throws Throwable {
                                        UnionHttpApi.postConsentModeSetting(activity, consentModeRequest, new DispatcherCallback<JsonObject>() {
                                            @Override
                                            public void onSuccess(String message, JsonObject data) {
                                                Logger.print("ConsentModeDialog - onSuccess", data);
                                            }

                                            @Override
                                            public void onFailure(int code, String message) {
                                                Logger.print("ConsentModeDialog - onFailure", message);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                Logger.print("ConsentModeDialog - onFailure", e);
                                            }
                                        }, new TypeToken<Resp<JsonObject>>() {
                                        });
                                    }
                                });
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Qualified because the listener parameter shadows the
                                        // field. Clearing it lets the next request build a fresh
                                        // dialog. The init that follows uses the activity,
                                        // callback and isUpdatePage captured when this dialog was
                                        // built.
                                        EUStorage.dialog = null;
                                        if (!isUpdatePage) {
                                            PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, callback);
                                        }
                                    }
                                });
                            }
                            // A dialog already on screen gets the new data instead of a second
                            // show. For example, a reopen while the startup dialog is open only
                            // refreshes it, and on dismissal that dialog's startup listener still
                            // initialises PluginTopOn.
                            if (!dialog.isShowing()) {
                                dialog.show();
                            } else {
                                dialog.setData(consentData);
                            }
                        } else {
                            // With no dialog, status 2 passes the consent list built above, and
                            // any other status passes an empty list.
                            if (consentData.getAfDataReturnStatus() == 2) {
                                PluginAppsFlyer.getInstance().startGDPRUser(activity, consentModeList);
                            } else {
                                PluginAppsFlyer.getInstance().startGDPRUser(activity, new ArrayList<>());
                            }
                            if (!isUpdatePage) {
                                PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, callback);
                            }
                        }
                    }
                } else {
                    // A null body is treated as non-GDPR. Both grants are set and the install log
                    // is uploaded, but inEu is left unchanged and Firebase consent is not touched.
                    PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                    Device.setIsGrantedAdStorage(true);
                    Device.setIsGrantedAnalyticsStorage(true);
                    //提交初始化打点日志
                    LogManager.getInstance().updateUploadInstalls(context, new InstallLog(context));

                    if (!isUpdatePage) {
                        PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, callback);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // On failure, the non-GDPR start runs only at startup, while the storage grants
                // and install upload run on a reopen too.
                if (!isUpdatePage) {
                    PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                }
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                //提交初始化打点日志
                LogManager.getInstance().updateUploadInstalls(context, new InstallLog(context));

                if (!isUpdatePage) {
                    PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, callback);
                }
            }

            @Override
            public void onError(Exception e) {
                // Handles an exception exactly as onFailure handles an error response.
                if (!isUpdatePage) {
                    PluginAppsFlyer.getInstance().startNonGDPRUser(activity);
                }
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                //提交初始化打点日志
                LogManager.getInstance().updateUploadInstalls(context, new InstallLog(context));

                if (!isUpdatePage) {
                    PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, callback);
                }
            }

        }, new TypeToken<Resp<UnionConsentData>>() {
        });
    }
}
