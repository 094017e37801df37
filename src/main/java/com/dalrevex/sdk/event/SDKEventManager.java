/*
 * Forwards init and polling calls to an optional event class by looking it up by name and calling
 * its methods through reflection, so this module works whether or not that class is present. Any
 * lookup or call failure is caught and printed, which turns the call into a no-op.
 */
package com.dalrevex.sdk.event;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.common.utils.Clazz;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

public class SDKEventManager {

    private static SDKEventManager INSTANCE;

    private SDKEventManager() {
    }

    public static SDKEventManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKEventManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKEventManager();
                }
            }
        }
        return INSTANCE;
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface UnionClass {
        String UNION_EVENT = "com.dalrevex.sdk.event.UnionEvent";
    }

    public void init(Activity activity) {
        try {
            // Throws ClassNotFoundException when the class is absent, which the catch below
            // swallows.
            Class<?> unionEventClazz = Class.forName(UnionClass.UNION_EVENT);
            Method method = unionEventClazz.getMethod("init", Activity.class);
            // The Class object is passed as the receiver, which reflection ignores only for a
            // static method.
            method.invoke(unionEventClazz, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用 startPoll
     *
     * @param context
     * @param serverId
     * @param roleId
     */
    public void pollTask(Context context, String serverId, String roleId) {
        try {
            Class<?> unionEventClazz = Class.forName(UnionClass.UNION_EVENT);
            // getMethod finds only a public method with exactly these parameter types.
            Method method = unionEventClazz.getMethod("startPoll", Context.class, String.class, String.class);
            method.invoke(unionEventClazz, context, serverId, roleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否启用新tracker上报
     *
     * @return
     */
    public boolean newTrackEventEnable() {
        // True when that class is present according to Clazz.isDependency; callers can check this
        // before relying on init or pollTask.
        return Clazz.isDependency(UnionClass.UNION_EVENT);
    }
}
