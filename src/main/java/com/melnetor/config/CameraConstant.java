/*
 * Holds one shared integer request code for the pre-edit screen.
 */
package com.melnetor.config;

public class CameraConstant {
    public static final int REQUEST_CODE_PREEDIT       = 0x00001001;
}
