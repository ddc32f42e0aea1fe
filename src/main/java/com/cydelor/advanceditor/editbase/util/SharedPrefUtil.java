/*
 * Stores and reads single preference values in a private SharedPreferences file, choosing the
 * typed call from the runtime class of the value, or of the default when reading. putValue and
 * getValue always use the "share_data" file. A key must therefore be read with a default of the
 * same type it was written with.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
    public static void putValue(Context context, String key, Object value){
        putValueInPrefs(context, "share_data", key, value);
    }
    
    /**
     * A null value or null context writes nothing. String, Integer, Boolean, Float and Long keep
     * their types; any other object is stored as its toString() text, so a Double 2.5 can only be
     * read back as the String "2.5".
     */
    public static void putValueInPrefs(Context context, String tag, String key, Object value){
        if(value == null){
            return;
        }

        if(context == null){
            return;
        }
        try{
            SharedPreferences.Editor editor = context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
            if(editor == null){
                return;
            }

            if(value instanceof String){
                editor.putString(key, (String) value);
            } else if(value instanceof Integer){
                editor.putInt(key, (Integer) value);
            } else if(value instanceof Boolean){
                editor.putBoolean(key, (Boolean) value);
            } else if(value instanceof Float){
                editor.putFloat(key, (Float) value);
            } else if(value instanceof Long){
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            // apply() writes to disk asynchronously, while later reads in this process see the new
            // value at once.
            editor.apply();
        } catch (Exception e){

        }
    }
    
    public static Object getValue(Context context, String key, Object defaultVal) {
        return getValueFromPrefs(context, "share_data", key, defaultVal);
    }
    
    /**
     * The default's class picks the getter; a null context, or a default that is null or of any
     * other type, returns null.
     */
    public static Object getValueFromPrefs(Context context, String tag, String key, Object defaultVal){
        if (context == null) {
            return null;
        }
        SharedPreferences preference = context.getSharedPreferences(tag, Context.MODE_PRIVATE);

        if (defaultVal instanceof String) {
            return preference.getString(key, (String) defaultVal);
        } else if (defaultVal instanceof Integer) {
            return preference.getInt(key, (Integer) defaultVal);
        } else if (defaultVal instanceof Boolean) {
            return preference.getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Float) {
            return preference.getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            return preference.getLong(key, (Long) defaultVal);
        }
        return null;
    }
}
