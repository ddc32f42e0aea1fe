package com.lanrovo.camerabase.options;

/**
 * States of the camera preview and capture cycle, from stopped through focusing to capturing.
 */
public enum CameraState {
    /** 预览停止了 */
    STATE_PREVIEW_STOPPED,
    /** 空闲 */
    STATE_IDLE,
    /** 对焦中 */
    STATE_FOCUSING,
    /** 拍摄中 */
    STATE_SNAPSHOT_IN_PROGRESS,
    /** 对完焦了 */
    STATE_FOCUSED,
    /** 对焦后拍摄的状态 */
    STATE_CAPTURE_AFTER_FOCUSED
}
