/*
 * The constructor loads the whole file into memory once. Reads come from memory, and every put or
 * remove rewrites the whole file under the instance lock. If the first load failed, every save
 * returns false, so the change stays only in memory and the file is left as it was.
 */
package com.cydelor.common.storage.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * key-value store kept in one properties file, written on every change
 */
@Deprecated
public class FileStorage implements KeyValueStore {
    private final File file;
    private final Properties values = new Properties();
    private boolean loadFailed;

    private FileStorage(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (Exception e) {
                loadFailed = true;
                e.printStackTrace();
            }
        }
    }

    public static FileStorage create(File file) {
        return new FileStorage(file);
    }

    private synchronized boolean save() {
        if (loadFailed) {
            return false;
        }
        File dir = file.getParentFile();
        // Missing parent folders are created first. If that fails, save returns false and the
        // value stays set in memory.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized boolean putString(String key, String value) {
        // Properties rejects null keys and values with NullPointerException, so putString(k, null)
        // throws rather than removing the key.
        values.setProperty(key, value);
        return save();
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        return values.getProperty(key, defValue);
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public synchronized boolean remove(String key) {
        values.remove(key);
        return save();
    }
}
