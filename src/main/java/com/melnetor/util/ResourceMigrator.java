/*
 * One-time background migration. It renames the external legacy folder to a hidden one, then
 * copies that tree into app-internal storage while decrypting and bit-inverting each file. It
 * copies collage_list to new_collage_list the same way, records completion in CameraConfig and
 * deletes the external copy. start5 does nothing while a run is active or after completion has
 * been recorded, and isMigrating and waitForMigration let callers check on or await the worker
 * thread.
 */
package com.melnetor.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * 从外部目录/storage/emulated/0/CandySelfie/拷贝文件到内部目录
 * /data/data/packagename/files/
 */
public class ResourceMigrator {

    private Context context;

    private static ResourceMigrator instance;

    /**
     * The first caller's Context is kept; contexts passed later are ignored.
     */
    public static ResourceMigrator getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceMigrator(context);
        }
        return instance;
    }

    private Thread migrationThread = null;
    private CameraConfig storage = null;
    private String legacyDirPath;
    private String hiddenDirPath;
    /**
     * Volatile because the worker clears it in its finally block while start5 reads it on the
     * caller's thread.
     */
    private volatile boolean migrating = false;

    private ResourceMigrator(Context context) {
        this.context = context;
        storage = CameraConfig.getInstance(context);
        legacyDirPath = FileUtils.getExternalDirPath(context) + "/CandySelfie/";
        hiddenDirPath = FileUtils.getExternalDirPath(context) + "/.CandySelfie/";
    }

    public void start5() {
        /*
         * 文件迁移整个过程分为以下几步：
         * 1.将/storage/emulated/0/CandySelfie目录改为/storage/emulated/0/.CandySelfie
         * 2.在内部目录/data/data/packagename/files上创建.CandySelfie目录
         * 3.遍历/storage/emulated/0/.CandySelfie并拷贝文件到内部目录对应的位置
         * 4.解密处理
         */
        // 已经运行过了
        if (migrating || storage.isMoveRes()) {
            return;
        }
        // Set before the thread starts, so a second start5 call in the meantime returns early.
        migrating = true;
        migrationThread = new Thread(new MigrationRunnable());
        migrationThread.start();
    }

    private void ensureAppDir() {
        String appDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/.CandySelfie/";
        File appDir = new File(appDirPath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
    }

    private void migrateLegacyDir() {
        File legacyDir = new File(legacyDirPath);
        if (legacyDir.exists()) {
            // If the rename fails and no hidden folder exists, mkdir below creates an empty one,
            // and the copy then finds nothing.
            legacyDir.renameTo(new File(hiddenDirPath));
        }
        File hiddenDir = new File(hiddenDirPath);
        if (!hiddenDir.exists()) {
            hiddenDir.mkdir();
        }
    }

    public void copyDirectory(String sourcePath, String newPath) throws IOException, NullPointerException {
        File sourceFile = new File(sourcePath);
        String name = sourceFile.getName();

        // Anything named with the stamp_ prefix is skipped, together with everything under it.
        if (name.startsWith("stamp_")) {
            return;
        }

        // listFiles returns null for a plain file, so the recursive call made for each copied file
        // finds its target existing and does nothing.
        File[] sourceFiles = sourceFile.listFiles();
        File targetFile = new File(newPath);

        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        if (sourceFiles != null && sourceFile.exists()) {
            for (File oldFile : sourceFiles) {
                File newFile = new File(newPath, oldFile.getName());

                // Subdirectories are created here and filled by the recursive call below.
                if (oldFile.isDirectory()) {
                    if (!newFile.exists())
                        newFile.mkdirs();
                } else {
                    // A security error or an IOException on one file ends the whole migration.
                    try {
                        copyEncrypted(oldFile, newFile);
                    } catch (GeneralSecurityException e1) {
                        e1.printStackTrace();
                        throw new IOException(e1);
                    }
                }

                // 递归子目录
                copyDirectory(oldFile.getPath(), newFile.getPath());
            }
        }
    }

    private void copyEncrypted(File oldFile, File newFile) throws IOException, GeneralSecurityException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;
        ByteArrayInputStream bis = null;

        try {
            fis = new FileInputStream(oldFile);
            fos = new FileOutputStream(newFile);

            byte[] buffer_en = null;
            int bytes_read = 0;
            bos = new ByteArrayOutputStream();
            StreamCrypto crypto = new StreamCrypto();
            if (bos != null) {
                // The whole decrypted file is held in memory before anything is written, so memory
                // use grows with file size.
                crypto.decryptStream(fis, bos, "thunders");
                buffer_en = bos.toByteArray();
                for (int i = 0; i < buffer_en.length; i++) {
                    // XOR with all ones flips every bit of each decrypted byte.
                    buffer_en[i] = (byte) (buffer_en[i] ^ 0xffffffff);
                }
                bis = new ByteArrayInputStream(buffer_en);
                byte[] buffer = new byte[1024];
                while ((bytes_read = bis.read(buffer)) != -1) {
                    /* write bytes from input buffer into output buffer */
                    fos.write(buffer, 0, bytes_read);

                }
            }
        } catch (FileNotFoundException e) {
            // A missing source or an unopenable target is logged and ends the migration.
            e.printStackTrace();
            throw e;
        } finally {
            /* close input and output stream */
            CommonUtils.closeQuietly(fos);
            CommonUtils.closeQuietly(bis);
            CommonUtils.closeQuietly(bos);
            CommonUtils.closeQuietly(fis);
        }
    }

    public void removeRes(final String resPath) {
        try {
            File file = new File(resPath);
            // Children are deleted before their directory. If list() returns null, the resulting
            // exception is logged and that directory is left in place.
            if (file.isDirectory()) {
                String[] filelist = file.list();
                int i = 0;
                int count = filelist.length;
                while (i < count) {
                    // File treats the doubled separator as a single one.
                    removeRes(resPath + "//" + filelist[i]);
                    i += 1;
                }
            }
            file.delete();
        } catch (Exception e) {
            Log.d("RES", "removeOldRes res failed!");
        }
    }

    public boolean isMigrating() {
        // False once migration is recorded, before start5 has started a thread, or after the
        // worker has finished.
        if (storage.isMoveRes() || migrationThread == null || !migrationThread.isAlive())
            return false;
        return true;
    }

    public void waitForMigration() throws InterruptedException {
        // Call only after start5 has started a worker; migrationThread is null before that.
        migrationThread.join();
    }

    private class MigrationRunnable implements Runnable {

        @Override
        public void run() {
            String curDirPath = FileUtils.getExternalDirPath(context) + "/.CandySelfie/";
            // 将目录命名为.CandySelfie
            try {
                migrateLegacyDir();
                ensureAppDir();
                copyDirectory(curDirPath, context.getApplicationContext().getFilesDir().getAbsolutePath()
                        + "/.CandySelfie/");
                // Both copies must finish before markMoveRes, so a failed run leaves the flag
                // unset and a later start5 retries.
                copyDirectory(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/collage_list/",
                        context.getApplicationContext().getFilesDir().getAbsolutePath() + "/new_collage_list/");
                storage.markMoveRes();
                // External files are deleted only after the flag is saved, and an exception
                // anywhere above skips both steps.
                removeRes(curDirPath);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even on failure so that start5 can run again.
                migrating = false;
            }
        }
    }
}
