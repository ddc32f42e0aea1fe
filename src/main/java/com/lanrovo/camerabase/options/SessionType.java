package com.lanrovo.camerabase.options;

/**
 * What a camera session is opened for.
 */
public enum SessionType {
    PICTURE,
    VIDEO
}
