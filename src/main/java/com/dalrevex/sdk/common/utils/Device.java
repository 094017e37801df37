/*
 * Keeps device and app facts in a static map keyed by number. init fills most entries once, and
 * get reads them, giving "" for an empty slot. The advertising ids (3 and 8) come later and
 * asynchronously, and only after setIsGrantedAdStorage(true) after init. storeId writes them when
 * their tasks finish. Index 32 is stored whenever it is given but only read back while analytics
 * storage is granted. The device id is kept in the file cache so that it stays the same across
 * launches.
 */
package com.dalrevex.sdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import bolts.Continuation;
import bolts.Task;

import com.dalrevex.sdk.adid.AdIdClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device and app values read by index, filled once by init:
 * 2 androidId, 3 advertising id, 4 deviceId, 5 ip, 6 imei, 7 language, 8 oaid, 9 serial,
 * 10 app version name, 11 version code, 13 sdk version, 14 Adjust id, 15 real resolution,
 * 16 manufacturer, 17 brand, 18 network operator, 19 cpu model, 20 cpu cores, 21 cpu max kHz,
 * 22 and 27 total ram, 23 is harmony ("1"/"0"), 24 boot time (epoch seconds), 25 AppsFlyer id,
 * 26 os type, 28 disk size, 29 supported abis, 30 app set id, 31 aaid, 32 Firebase app instance id.
 * An index with no value reads "".
 */
public class Device {

    /**
     * File cache key for the persisted device id; both init and setDeviceId use it.
     */
    private static final String DEVICE_ID_KEY = "union_device_id";

    /**
     * Concurrent because storeId's continuations write from task threads while callers read. The
     * map rejects null values, which is why nullable values go through String.valueOf; a null
     * becomes the text "null".
     */
    private static final Map<Integer, String> values = new ConcurrentHashMap<>();

    /**
     * Null until init runs, so setIsGrantedAdStorage does nothing before init.
     */
    private static Context appContext;

    /**
     * False until granted; while false, get(32) returns "".
     */
    private static boolean isGrantedAnalyticsStorage;

    public static void init(Context context, String sdkVersion) {
        // Kept as the application context, so no Activity passed in is held by the static field.
        appContext = context.getApplicationContext();
        values.put(2, String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        // An existing id is reused; otherwise a random UUID is created, and setDeviceId both
        // stores it at index 4 and persists it.
        String deviceId = Cache.getInstance().getFileCache(context).readString(DEVICE_ID_KEY);
        if (TextUtils.isEmpty(deviceId)) {
            setDeviceId(context, UUID.randomUUID().toString());
        } else {
            values.put(4, deviceId);
        }
        values.put(5, ipAddress());
        // Apps can no longer read the IMEI.
        values.put(6, "");
        values.put(7, getLanguage());
        values.put(9, String.valueOf(Build.SERIAL));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            values.put(10, String.valueOf(info.versionName));
            // On failure, index 10 gets "" and index 11 gets "0", so both keys always exist after
            // init.
            values.put(11, String.valueOf(info.versionCode));
        } catch (Exception e) {
            values.put(10, "");
            values.put(11, "0");
        }
        values.put(13, sdkVersion);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        values.put(15, metrics.widthPixels + "x" + metrics.heightPixels);
        values.put(16, Build.MANUFACTURER);
        values.put(17, Build.BRAND);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        values.put(18, telephony == null ? "" : String.valueOf(telephony.getNetworkOperatorName()));
        values.put(19, Build.HARDWARE);
        values.put(20, String.valueOf(Runtime.getRuntime().availableProcessors()));
        // The first line of the file, trimmed, in kHz, or "" if it can't be read.
        values.put(21, readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
        ActivityManager.MemoryInfo memoryInfo = memoryInfo(context);
        values.put(22, SizeFormat.format(memoryInfo.totalMem));
        values.put(27, SizeFormat.format(memoryInfo.totalMem));
        values.put(23, isHarmony() ? "1" : "0");
        // The boot moment is the current time minus the time elapsed since boot, in whole seconds.
        // For example, 10,000,000 ms now minus 4,000,000 ms elapsed gives 6000.
        values.put(24, String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000));
        values.put(26, "android");
        // Total size of the data partition, not its free space.
        values.put(28, SizeFormat.format(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes()));
        // For example, "arm64-v8a,armeabi-v7a".
        values.put(29, TextUtils.join(",", Build.SUPPORTED_ABIS));
    }

    public static String get(int index) {
        // The value is still stored; it is only hidden until analytics storage is granted.
        if (index == 32 && !isGrantedAnalyticsStorage) {
            return "";
        }
        String value = values.get(index);
        return value == null ? "" : value;
    }

    /**
     * Updates memory and the file cache together, so the next init reads back this id.
     */
    public static void setDeviceId(Context context, String deviceId) {
        values.put(4, deviceId);
        Cache.getInstance().getFileCache(context).writeString(DEVICE_ID_KEY, deviceId);
    }

    /**
     * WAM packages identify the device the way their former SDK did, by its android id.
     */
    public static void setEfunDeviceId() {
        if (!TextUtils.isEmpty(get(2))) {
            setDeviceId(appContext, get(2));
        }
    }

    public static void setAppInstanceId(String appInstanceId) {
        values.put(32, appInstanceId);
    }

    /**
     * The advertising ids are looked up only once the player allows ad storage.
     */
    public static void setIsGrantedAdStorage(boolean granted) {
        // Passing false starts no lookup and leaves ids that were already stored in place. Until
        // the tasks finish, get(3) and get(8) return "".
        if (granted && appContext != null) {
            AdIdClient.getGpsAdId(appContext, MetaData.getInstance(appContext).getGameId(), storeId(3));
            AdIdClient.getOaId(appContext, storeId(8));
        }
    }

    public static void setIsGrantedAnalyticsStorage(boolean granted) {
        isGrantedAnalyticsStorage = granted;
    }

    /**
     * Language and country joined by "_", e.g. "en_US".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * "none" when there is no active network, "wifi" even when cellular is also present, "mobile"
     * or "other" otherwise, and "unknown" if any call throws.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return "none";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other";
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getVisibleResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Battery level in percent.
     */
    public static int getBattery(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // 0 when the battery service is missing.
        return manager == null ? 0 : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static String getAvailMemory(Context context) {
        return SizeFormat.format(memoryInfo(context).availMem);
    }

    public static String getAppUseRam(Context context) {
        // Java heap in use by this process: the heap reserved so far minus its free part.
        Runtime runtime = Runtime.getRuntime();
        return SizeFormat.format(runtime.totalMemory() - runtime.freeMemory());
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * A faulted task or an empty result writes nothing, so the slot keeps its earlier value or
     * stays empty.
     */
    private static Continuation<String, Void> storeId(final int index) {
        return new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                if (!task.isFaulted() && !TextUtils.isEmpty(task.getResult())) {
                    values.put(index, task.getResult());
                }
                return null;
            }
        };
    }

    /**
     * The first non-loopback IPv4 address in interface order; IPv6 addresses are skipped, and ""
     * is returned if none is found or enumeration throws.
     */
    private static String ipAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Looks up a vendor system class by reflection; where it is missing, or any call fails, the
     * result is false.
     */
    private static boolean isHarmony() {
        try {
            Object brand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Exception e) {
            return false;
        }
    }
}
