/*
 * Image source whose files are stored encrypted. openStream finds the raw bytes through the base
 * lookup (disk, then assets), decrypts the whole file into memory with FileCipher and returns a
 * ByteArrayInputStream. The inherited decode and text methods therefore work on plaintext
 * unchanged.
 */
package com.melnetor.source;

import android.content.Context;

import com.melnetor.util.FileCipher;
import com.melnetor.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class EncryptedImageSource extends ImageSource {

    private FileCipher cipher = null;

    public EncryptedImageSource(Context context, String dirPath) {
        super(context, dirPath);
        cipher = new FileCipher();
    }

    @Override
    protected InputStream openStream(String path) {
        InputStream encryptedIn = super.openStream(path);
        InputStream decryptedIn = null;
        // Neither source opened: returns null as the base class does.
        if (encryptedIn == null) {
            IoUtils.closeQuietly(encryptedIn);
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // On a cipher or I/O error the exception is only logged, and whatever bytes
                // reached bos, possibly none, are still returned.
                cipher.decrypt(encryptedIn, bos, "YOUR_ASSET_PASSWORD");
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(encryptedIn);
            // toByteArray still works after close, since closing a ByteArrayOutputStream has no
            // effect.
            decryptedIn = new ByteArrayInputStream(bos.toByteArray());
        }
        return decryptedIn;
    }
}
