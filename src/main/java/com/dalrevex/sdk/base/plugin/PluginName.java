/*
 * Holds the fully qualified class names of the plugin entry classes as plain string constants;
 * nothing here checks that any of those classes exists.
 */
package com.dalrevex.sdk.base.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention drops the annotation from compiled output, but its constant fields are
 * compile-time strings and remain usable.
 */
@Retention(RetentionPolicy.SOURCE)
@interface PluginName {

    String PLAY_GAMES = "com.dalrevex.sdk.playgames.UnionPlayGames";
    String FACEBOOK = "com.dalrevex.sdk.facebook.UnionFacebook";
    String VK = "com.dalrevex.sdk.vk.UnionVK";
    String FIREBASE = "com.dalrevex.sdk.firebase.UnionFirebase";
    String ADJUST = "com.dalrevex.sdk.adjust.UnionAdjust";
    String APPSFLYER = "com.dalrevex.sdk.appsflyer.UnionAppsFlyer";
    String TOPON = "com.dalrevex.sdk.topon.UnionTopOn";
    String ADMOB = "com.dalrevex.sdk.admob.UnionAdmob";
    String HMS = "com.dalrevex.sdk.hms.UnionHms";
}
