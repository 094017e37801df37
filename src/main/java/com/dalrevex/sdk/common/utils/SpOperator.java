/*
 * Wraps two SharedPreferences files: a primary one named from the package name plus a caller-given
 * suffix, and a fallback with a fixed suffix. Reads use the primary file when it holds the key and
 * otherwise read the fallback, while writes go only to the primary, so a written key shadows any
 * fallback value. Removing and clearing touch both files, and init must run before any method
 * other than isInValid, since the rest dereference the preference fields.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpOperator {

    private SharedPreferences mSharedPreferences;
    private SharedPreferences mSharedPreferencesFix;
    private static final String DEFAULT_STRING_VALUE = "";
    private static final int DEFAULT_INT_VALUE = -1;
    private static final long DEFAULT_LONG_VALUE = -1;
    private static final double DEFAULT_DOUBLE_VALUE = -1;
    private static final boolean DEFAULT_BOOLEAN_VALUE = false;
    private static final float DEFAULT_FLOAT_VALUE = -1;

    public void init(Context context, String prefName) {
        // The suffix is appended to the package name with no separator, and both files are opened
        // from the application context in private mode.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + prefName, Context.MODE_PRIVATE);
        mSharedPreferencesFix = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "goat_game_pref", Context.MODE_PRIVATE);
    }

    /**
     * True until init has run, so callers can check it before reading or writing.
     */
    public boolean isInValid() {
        return mSharedPreferences == null;
    }

    /**
     * Checks the primary file only; the fallback file is not consulted here.
     */
    public boolean contains(final String key) {
        return mSharedPreferences.contains(key);
    }

    public void remove(final String key) {
        if (contains(key)) {
            mSharedPreferences.edit().remove(key).apply();
        }
        // The fallback entry is removed unconditionally, so after this call the key is gone from
        // both files.
        mSharedPreferencesFix.edit().remove(key).apply();

    }

    public void clear() {
        mSharedPreferences.edit().clear().apply();
        mSharedPreferencesFix.edit().clear().apply();
    }

    public String readString(String key) {
        return readString(key, DEFAULT_STRING_VALUE);
    }

    /**
     * When the primary file lacks the key, the fallback's value is returned, or defaultValue if
     * neither file holds it.
     */
    public String readString(String key, String defaultValue) {
        if (contains(key)) {
            return mSharedPreferences.getString(key, defaultValue);
        }
        return mSharedPreferencesFix.getString(key, defaultValue);
    }

    public int readInt(String key) {
        return contains(key) ? mSharedPreferences.getInt(key, DEFAULT_INT_VALUE) :
                mSharedPreferencesFix.getInt(key, DEFAULT_INT_VALUE);
    }

    public int readInt(String key, int defaultValue) {
        return contains(key) ? mSharedPreferences.getInt(key, defaultValue) :
                mSharedPreferencesFix.getInt(key, defaultValue);
    }

    public double readDouble(String key) {
        // Expects the value to be stored as the raw long bits of a double, and because contains
        // looks only at the primary file, a key held only in the fallback yields the default
        // rather than the fallback's value.
        return contains(key) ? Double.longBitsToDouble(readLong(key)) : DEFAULT_DOUBLE_VALUE;
    }

    public double readDouble(String key, double defaultValue) {
        return contains(key) ? Double.longBitsToDouble(readLong(key)) : defaultValue;
    }

    public long readLong(String key) {
        return contains(key) ? mSharedPreferences.getLong(key, DEFAULT_LONG_VALUE) :
                mSharedPreferencesFix.getLong(key, DEFAULT_LONG_VALUE);
    }

    public long readLong(String key, long defaultValue) {
        return contains(key) ? mSharedPreferences.getLong(key, defaultValue) :
                mSharedPreferencesFix.getLong(key, defaultValue);
    }

    public boolean readBoolean(String key) {
        return contains(key) ? mSharedPreferences.getBoolean(key, DEFAULT_BOOLEAN_VALUE) :
                mSharedPreferencesFix.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return contains(key) ? mSharedPreferences.getBoolean(key, defaultValue) :
                mSharedPreferencesFix.getBoolean(key, defaultValue);
    }

    public float readFloat(String key) {
        return contains(key) ? mSharedPreferences.getFloat(key, DEFAULT_FLOAT_VALUE) :
                mSharedPreferencesFix.getFloat(key, DEFAULT_FLOAT_VALUE);
    }

    public float readFloat(String key, float defaultValue) {
        return contains(key) ? mSharedPreferences.getFloat(key, defaultValue) :
                mSharedPreferencesFix.getFloat(key, defaultValue);
    }

    public void writeString(String key, String value) {
        // Writes go through apply, which does not wait for the disk, and never touch the fallback
        // file.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void writeInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void writeFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public boolean writeForResult(String key, String value) {
        // Uses commit, which writes synchronously and returns whether the value was persisted,
        // unlike the apply-based writers.
        return mSharedPreferences.edit().putString(key, value).commit();
    }

    public boolean writeForResult(String key, int value) {
        return mSharedPreferences.edit().putInt(key, value).commit();
    }

    public void writeBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

}
