/*
 * Static frame-editing state shared by the list views, written by their clicks and cleared by
 * reset.
 */
package com.cydelor.advanceditor.photoedit.frame;

public class FrameState {
    public static String selectedFrameName;

    public static boolean cropEnabled = false;

    public static int rotation = 0;

    public static boolean flipX = false;

    public static boolean flipY = false;

    public static void reset() {
        // selectedFrameName starts as null, but reset sets it to "default".
        selectedFrameName = "default";
        cropEnabled = false;
        rotation = 0;
        flipX = false;
        flipY = false;
    }
}
