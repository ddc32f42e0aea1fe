/*
 * Receives back-key events, answering with a boolean, and activity results.
 */
package com.vallavan.lib.leto.interfaces;

import android.content.Intent;

public interface ActivityResultListener {
    boolean handleBackKey(int backType);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
