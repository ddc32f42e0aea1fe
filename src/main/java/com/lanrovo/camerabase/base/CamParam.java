/*
 * Holds the settings and live state of one camera session in one mutable object: camera and
 * facing, session type, flash, the open, preview and switching flags, the autofocus capabilities,
 * three rotations, the preview and picture sizes and the crop ratio. Each setter just stores its
 * value, except setCameraId, which also reads the facing from the platform's camera info. The size
 * and ratio objects are made once and changed in place, so a reference taken from a getter keeps
 * showing later settings.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;
import android.hardware.Camera;

import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;

/**
 * The state of one camera session, shared by the controller and the view that shows it.
 */
public class CamParam {
    private int cameraId = 0;
    private Facing facing = Facing.BACK;
    private SessionType sessionType = SessionType.PICTURE;
    private Flash flash = Flash.OFF;
    private boolean torchFlash = false;
    /**
     * This and the three flags below are volatile, so a value written on one thread is seen by the
     * next read on any other; the other fields carry no such guarantee.
     */
    private volatile CameraState cameraState = CameraState.STATE_PREVIEW_STOPPED;
    private volatile boolean cameraOpen = false;
    private volatile boolean previewAvailable = false;
    private volatile boolean inSwitching = false;
    private boolean supportAutoFocus = false;
    private boolean supportFocusAreas = false;
    private boolean supportMeteringAreas = false;
    private int rotCamera = 0;
    private int rotDevice = 0;
    private int rotPicture = 0;
    /**
     * Both sizes stay 0 x 0 until a setter fills them; CameraSizeHelper.getPictureSize takes a
     * preview height of 0 as a ratio of 0.
     */
    private final Size sizePreview = new Size(0, 0);
    private final Size sizePicture = new Size(0, 0);
    /** The ratio the preview is cropped to, as (height, width). */
    private final Point ratioClip = new Point(16, 9);

    public int getCameraId() {
        return cameraId;
    }

    /** Also takes the facing of that camera. */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        // If the id has no camera info, getCameraInfo throws; the new id is kept and facing stays
        // as it was.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Facing f = Facing.fromValue(info.facing);
            // fromValue returns null for a facing value other than 0 or 1, and the old facing is
            // then kept.
            if (f != null) {
                facing = f;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public boolean isFrontCamera() {
        // True only for FRONT; a null facing, which setFacing accepts, counts as not front.
        return facing == Facing.FRONT;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public boolean isTorchFlash() {
        return torchFlash;
    }

    public void setTorchFlash(boolean torchFlash) {
        this.torchFlash = torchFlash;
    }

    public CameraState getCameraState() {
        return cameraState;
    }

    public void setCameraState(CameraState cameraState) {
        this.cameraState = cameraState;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    public void setCameraOpen(boolean cameraOpen) {
        this.cameraOpen = cameraOpen;
    }

    public boolean isPreviewAvailable() {
        return previewAvailable;
    }

    public void setPreviewAvailable(boolean previewAvailable) {
        this.previewAvailable = previewAvailable;
    }

    public boolean isInSwitching() {
        return inSwitching;
    }

    public void setInSwitching(boolean inSwitching) {
        this.inSwitching = inSwitching;
    }

    public boolean isSupportAutoFocus() {
        return supportAutoFocus;
    }

    public void setSupportAutoFocus(boolean supportAutoFocus) {
        this.supportAutoFocus = supportAutoFocus;
    }

    public boolean isSupportFocusAreas() {
        return supportFocusAreas;
    }

    public void setSupportFocusAreas(boolean supportFocusAreas) {
        this.supportFocusAreas = supportFocusAreas;
    }

    public boolean isSupportMeteringAreas() {
        return supportMeteringAreas;
    }

    public void setSupportMeteringAreas(boolean supportMeteringAreas) {
        this.supportMeteringAreas = supportMeteringAreas;
    }

    public int getRotCamera() {
        return rotCamera;
    }

    public void setRotCamera(int rotCamera) {
        this.rotCamera = rotCamera;
    }

    public int getRotDevice() {
        return rotDevice;
    }

    public void setRotDevice(int rotDevice) {
        this.rotDevice = rotDevice;
    }

    public int getRotPicture() {
        return rotPicture;
    }

    public void setRotPicture(int rotPicture) {
        this.rotPicture = rotPicture;
    }

    public Size getSizePreview() {
        // Returns the held object, not a copy, and setSizePreview writes into that same object.
        return sizePreview;
    }

    public void setSizePreview(int width, int height) {
        sizePreview.mWidth = width;
        sizePreview.mHeight = height;
    }

    public Size getSizePicture() {
        return sizePicture;
    }

    public void setSizePicture(int width, int height) {
        sizePicture.mWidth = width;
        sizePicture.mHeight = height;
    }

    public void setRatioClip(Point ratio) {
        // Copies the coordinates into the held Point, so later changes to the caller's Point don't
        // reach it; a null ratio throws NullPointerException.
        ratioClip.set(ratio.x, ratio.y);
    }

    /** The ratio a picture is cropped to, so that it shows what the preview showed. */
    public Point getRatioPreview() {
        // Returns the same Point that setRatioClip writes into, so the default (16, 9) means a
        // frame 16 units tall by 9 wide.
        return ratioClip;
    }

    @Override
    public String toString() {
        return "CamParam{id=" + cameraId + ", facing=" + facing + ", session=" + sessionType
                + ", flash=" + flash + ", state=" + cameraState + ", preview=" + sizePreview
                + ", picture=" + sizePicture + ", rotCamera=" + rotCamera + ", rotDevice=" + rotDevice
                + ", rotPicture=" + rotPicture + ", ratio=" + ratioClip + "}";
    }
}
