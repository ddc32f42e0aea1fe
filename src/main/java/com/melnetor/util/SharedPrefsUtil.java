/*
 * Wraps SharedPreferences with static helpers. Primitive and string values are stored by their
 * runtime type, Serializable objects as Base64 text of Java serialization, and keys can be
 * removed. Methods without a file name use the "share_data" file. Every write goes through
 * EditorApplier, which calls apply, so readers see changes at once while the disk write happens
 * later. Readers must pass a default or class matching the type used when writing.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;

public class SharedPrefsUtil {

    public static void putValue(Context context, String key, Object value) {
        putValueInFile(context, "share_data", key, value);
    }

    /**
     * A null value or context makes this a silent no-op. Types other than String, Integer,
     * Boolean, Float and Long are stored as their toString text, so a Double 1.5 reads back only
     * as the String "1.5". Any exception is swallowed.
     */
    public static void putValueInFile(Context context, String fileName, String key, Object value) {
        if (value == null || context == null) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();

            if (value instanceof String) {
                edit.putString(key, (String)value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer)value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean)value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float)value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long)value);
            } else {
                edit.putString(key, value.toString());
            }

            EditorApplier.getInstance().applyEditor(edit);
        } catch (Exception ex) {

        }
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return getValueFromFile(context, "share_data", key, defValue);
    }

    /**
     * The type of defValue picks the getter, so a default of 0 reads an int. A null or unsupported
     * default, such as a Double, returns null without reading. A stored value of another type
     * makes the typed getter throw ClassCastException, which is not caught here.
     */
    public static Object getValueFromFile(Context context, String fileName, String key, Object defValue) {
        if (context == null) {
            return null;
        }
        Object value = null;
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (defValue instanceof String) {
            value = sp.getString(key, (String)defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer)defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean)defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float)defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long)defValue);
        }

        return value;
    }

    public static void putObject(Context context, String key, Object obj) {
        putObjectInFile(context, "share_data", key, obj);
    }

    /**
     * The object must be Serializable; otherwise writeObject throws an IOException subclass that
     * is printed, and nothing is stored.
     */
    public static void putObjectInFile(Context context, String fileName, String key, Object obj) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            // Base64 DEFAULT inserts line breaks, and getObjectFromFile decodes with the same
            // flag.
            String objectString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objectString);
            EditorApplier.getInstance().applyEditor(editor);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
                if (objectOutputStream != null)
                    objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getObject(Context context, String key, Class<T> cls) {
        return getObjectFromFile(context, "share_data", key, cls);
    }

    /**
     * Returns null when the key is missing or the data cannot be read back. The unchecked cast
     * means a wrong cls fails later at the caller's assignment, not here.
     */
    public static <T> T getObjectFromFile(Context context, String fileName, String key, Class<T> cls) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            String objectString = sp.getString(key, null);
            byte[] buffer = Base64.decode(objectString, Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                return (T) objectInputStream.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    byteArrayInputStream.close();
                    if (objectInputStream != null)
                        objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static void removeValue(Context context, String key) {
        removeValueFromFile(context, "share_data", key);
    }

    /**
     * Removing a missing key does nothing harmful, and the change goes through the same applier.
     */
    public static void removeValueFromFile(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorApplier.getInstance().applyEditor(editor);
    }

    /**
     * A lazily created singleton shared by all writes. Building it starts a background
     * HandlerThread that runs for the rest of the process.
     */
    private static class EditorApplier {
        private static volatile EditorApplier instance = null;
        private Handler handler = null;

        private static final Method applyMethod = findApplyMethod();

        private EditorApplier() {
            HandlerThread ht = new HandlerThread("SharedPref Compat Thread");
            ht.start();
            handler = new Handler(ht.getLooper());
        }

        /**
         * Looks up Editor.apply by reflection and returns null where it is absent; the result is
         * held in applyMethod.
         */
        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        /**
         * Double-checked locking, where the volatile field ensures other threads see a fully
         * constructed instance.
         */
        public static EditorApplier getInstance() {
            if (instance == null) {
                synchronized (EditorApplier.class) {
                    if (instance == null) {
                        instance = new EditorApplier();
                    }
                }
            }
            return instance;
        }

        public void applyEditor(final SharedPreferences.Editor editor) {
            // apply queues the disk write and reports no result back.
            editor.apply();
        }
    }

}
