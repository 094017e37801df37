/*
 * Looks up Android resource ids by name and type at runtime through Resources.getIdentifier and
 * resolves string, string-array and color values from those ids. Styleable entries are read by
 * reflection from the package's generated R class instead. Failed lookups give 0, "", an empty
 * array or null, and are logged rather than thrown.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public final class Resource {
    private static final String TAG = "Resource";

    public static int getId(Context context, String res_name) {
        return get(context, res_name, "id");
    }

    public static int getStyle(Context context, String res_name) {
        return get(context, res_name, "style");
    }

    public static int getStringId(Context context, String res_name) {
        return get(context, res_name, "string");
    }

    private static int getStringArrayId(Context context, String res_name) {
        return get(context, res_name, "array");
    }

    public static String getStringValue(Context context, String res_name) {
        String str = "";
        try {
            // An unknown name gives id 0, for which getString throws; the catch turns that into ""
            // with a log entry.
            str = context.getResources().getString(getStringId(context, res_name));
        } catch (Exception e) {
           Log.e(TAG, "get string value is failure: " + res_name);
        }
        return str;
    }

    public static String getStringValue(Context context, String res_name, Object... formatArgs) {
        String str = "";
        try {
            if (formatArgs.equals("")) {
                str = context.getResources().getString(getStringId(context, res_name));
            }else {
                // formatArgs are substituted into the string's format specifiers, e.g. "%1$s" with
                // "x" yields "x".
                str = context.getResources().getString(getStringId(context, res_name), formatArgs);
            }
        } catch (Exception e) {
            Log.e(TAG, "get string value is failure: " + res_name);
        }
        return str;
    }

    public static String[] getStringArrayValue(Context context, String res_name){
        // Starts as an empty array so a failed lookup returns zero elements rather than null.
        String[] strArray =  new String[0];
        try {
            strArray = context.getResources().getStringArray(getStringArrayId(context,res_name));
        } catch (Exception e){
            Log.e(TAG, "get string array value is failure: " + res_name);
        }
        return strArray;
    }

    public static int getLayout(Context context, String res_name) {
        return get(context, res_name, "layout");
    }

    public static int getDrawable(Context context, String res_name) {
        return get(context, res_name, "drawable");
    }

    public static int getMipmap(Context context, String res_name) {
        return get(context, res_name, "mipmap");
    }

    public static int getAnim(Context context, String res_name) {
        return get(context, res_name, "anim");
    }

    public static int getDimen(Context context, String res_name) {
        return get(context, res_name, "dimen");
    }

    public static int getColor(Context context, String res_name) {
        return get(context, res_name, "color");
    }

    public static String getColorValue(Context context, String res_name) {
        String str = "";
        try {
            // Reads the color resource through getString, so the result is its text form, or ""
            // when the lookup throws.
            str = context.getResources().getString(getColor(context, res_name));
        } catch (Exception e) {
           Log.e(TAG, "get color value is failure: " + res_name);
        }
        return str;
    }

    //styleable

    public static int getStyleable(String packageName, String res_name) {
        Object id = getResourceId(packageName, res_name, "styleable");
        // An int field's value is returned as is; a missing field gives 0.
        return id == null ? 0 : (int) id;
    }

    public static int[] getStyleableArray(String packageName, String res_name) {
        // Returns null when the field is missing; a field holding an int rather than an int array
        // makes the cast throw ClassCastException.
        return (int[]) getResourceId(packageName, res_name, "styleable");
    }

    private static int get(Context context, String name, String type) {
        // A null context gives 0, the same value getIdentifier returns for an unknown name, so
        // callers cannot tell the two apart.
        if (context == null) {
            Log.e(TAG, "ResUtils is failure for " + name + " with " + type + "because context is null");
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Object getResourceId(String packageName, String name, String type) {
        try {
            // Loads packageName + ".R", finds a nested class whose simple name equals type and
            // returns the static value of its first public field named name; styleable data exists
            // only as such generated fields. Any reflection failure is printed and null is
            // returned.
            Class rClass = Class.forName(packageName + ".R");
            for (Class typeClass : rClass.getClasses()) {
                if (typeClass.getSimpleName().equals(type)) {
                    for (Field field : typeClass.getFields()) {
                        if (field.getName().equals(name)) {
                            return field.get(null);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
