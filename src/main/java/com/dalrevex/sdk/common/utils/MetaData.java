/*
 * Reads application meta-data from the manifest through a lazily created singleton. It layers
 * rules on top: game id and key substitution for one platform, a check for specific packages and a
 * sandbox flag. The Bundle is loaded on first use and cached, and setValue writes into that cached
 * Bundle, so later getValue calls on this instance see the change.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetaData {

    public Context context;
    private volatile static MetaData INSTANCE;

    public Bundle getBundle() {
        // A failed lookup leaves metaData null, so the read is retried on the next call.
        if (metaData == null) {
            try {
                metaData = this.context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    private Bundle metaData;

    /**
     * Source-only annotation grouping the key constants; it is not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MetaDataKey {
        //统一为UNION_XXX
        String UNION_APP_ID = "UNION_APP_ID";
        String UNION_GAME_ID = "UNION_GAME_ID";
        String UNION_GAME_KEY = "UNION_GAME_KEY";
        String UNION_PLATFORM = "UNION_PLATFORM";
        //isSandBox()使用
        String UNION_ENV = "UNION_ENV";
        String UNION_CONSENT_TYPE = "UNION_CONSENT_TYPE";
        String UNION_PACKAGE_TYPE = "UNION_PACKAGE_TYPE";
        String UNION_EU_TYPE = "UNION_EU_TYPE";
    }

    private MetaData(Context context){
        this.context = context;
    }

    public static MetaData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetaData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetaData(context);
                }
            }
        }
        // The first context passed is kept; a later one is used only if the stored context has
        // become null.
        if(INSTANCE.context == null){
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    public void setValue(String key, String value) {
        if(getBundle() != null) {
            getBundle().putString(key,value);
        }
    }

    public String getValue(String key) {
        if(getBundle() == null){
            return "";
        }
        String value = "";
        // Any value type is turned into text, so integer meta-data comes back as its decimal
        // string; a missing key or bundle gives "".
        Object o = getBundle().get(key);
        if(o != null) {
            value = o.toString();
        }
        return value;
    }

    //wam定制包判断
    public boolean isWamGb(){
        // True only for game id "10002" combined with one of two fixed package name and
        // UNION_PLATFORM pairs.
        return wamGb() || wamGg();
    }

    private boolean wamGb(){
        return "10002".equals(this.getGameId()) && "com.stgl.global".equals(this.context.getPackageName()) && "GooglePlay".equals(getValue("UNION_PLATFORM"));
    }

    private boolean wamGg(){
        return "10002".equals(this.getGameId()) && "com.dalrevex.wam.gb.goat".equals(this.context.getPackageName()) && "GoatGames".equals(getValue("UNION_PLATFORM"));
    }

    //华为平台下10008替换为10016
    public String getGameId() {
       String gameId = getInstance(context).getValue("UNION_GAME_ID");
       // For game id "10008" where isHuaWei holds the returned id is "10016"; every other id
       // passes through unchanged.
       if("10008".equals(gameId) && isHuaWei()){
           gameId = "10016";
       }
        return gameId;
    }

    public String getGameKey() {
        String gameKey = getInstance(context).getValue("UNION_GAME_KEY");
        // Tests the raw UNION_GAME_ID rather than getGameId, which would already have turned
        // "10008" into "10016".
        if("10008".equals(getInstance(context).getValue("UNION_GAME_ID")) && isHuaWei()){
            gameKey = "YOUR_GAME_KEY";
        }
        return gameKey;
    }

    public boolean isHuaWei() {
        // getValue returns "" rather than null for a missing key, so toLowerCase always has a
        // string; the comparison ignores case.
        return "huawei".equals(getInstance(context).getValue("UNION_PLATFORM").toLowerCase());
    }

    public boolean isSandbox(){
        String env = getInstance(context).getValue("UNION_ENV");
        if(TextUtils.isEmpty(env)){
            return false;
        }
        // An empty value counts as release; any value other than exactly "release" means sandbox,
        // e.g. "debug" and "Release" both give true.
        return !"release".equals(env);
    }
}
