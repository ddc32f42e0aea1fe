/*
 * File helpers: byte-for-byte copying from a path or an open stream to a destination path,
 * splitting a path into its file name, and building a File object whose parent directories exist.
 * The copy methods report success as a boolean instead of throwing, and the create methods prepare
 * directories but do not create the file itself.
 */
package com.cydelor.particlelib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BZFileUtils {

    /**
     * copy
     */
    public static boolean fileCopy(String src, String dest) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The destination is created or truncated when opened, so a copy that fails partway
            // can leave a partial file.
            fileInputStream = new FileInputStream(src);
            fileOutputStream = new FileOutputStream(dest);
            // Copies in 1024-byte chunks and writes only the bytes read, so a final short read of,
            // say, 300 bytes writes exactly 300.
            byte[] buff = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, length);
            }
            fileOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even after a failure; errors while closing are ignored and
            // do not change the result.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * inputstream file copy
     */
    public static boolean fileCopy(InputStream iStream, String dest) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = iStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed here too, so it cannot be reused after this call.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }



    /**
     * create new file
     */
    public static File createNewFile(String filePath) {
        File file = new File(filePath);
        // Re-joins the parent with a "/" and passes just the name on, so "/a/b/c.txt" becomes
        // parent "/a/b/" and name "c.txt".
        String parentPath =  file.getParentFile().getPath() + "/";
        String fileName = getFileName(filePath);
        return createNewFile(parentPath, fileName);
    }

    /**
     * get file name
     */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return filePath;
        }
        // Keeps only the text after the last separator: "/a/b/c.txt" gives "c.txt", a path with no
        // separator comes back unchanged, and null returns null.
        int start = filePath.lastIndexOf(File.separator);
        if (start != -1) {
            filePath = filePath.substring(start + 1);
        }
        return filePath;
    }

    public static File createNewFile(String parentPath, String fileName) {
        File pFile = new File(parentPath);
        if(!pFile.exists()) {
            // The result of mkdirs is not checked, so a File is returned even if its directory
            // could not be made.
            pFile.mkdirs();
        }
        return new File(pFile, fileName);
    }
}
