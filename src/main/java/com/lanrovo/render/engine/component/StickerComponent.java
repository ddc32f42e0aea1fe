/*
 * Drives face stickers. updateConfig loads a sticker package's frame lists into a native
 * StickerEngine. setLandmarks feeds per-frame face data and trigger flags, and updateFrames
 * advances each sticker's frame counter under those conditions. pasteFront and pasteBack draw the
 * input texture into the framebuffer and let the engine paste only the stickers meant for that
 * pass; pasteBack then advances frames, so calling it once per frame steps the animation.
 * showIndexes is the shared state: 0 hides a sticker and n shows its nth image, and the same array
 * is sent to the music player. setPreviewSize must run first to create the engine.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.data.StickerInfo;
import com.lanrovo.render.engine.data.VersionNumber;
import com.lanrovo.render.engine.listener.ShowListener;
import com.lanrovo.render.engine.program.FaceTextureProgram;
import com.lanrovo.render.engine.util.MusicStickerPlayer;
import com.lanrovo.render.engine.util.StickerUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.sticker.NativeStickerInfo;
import com.cydelor.stickersdk.sticker.StickerEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StickerComponent extends SubComponent {
    private static final String TAG = "StickerComponent";
    private StickerEngine stickerEngine;
    private FaceTextureProgram stickerProgram = null;
    private MusicStickerPlayer musicPlayer = null;
    private ShowListener showListener = null;

    private boolean stickerReady = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    /**
     * Set only while an engine exists. The front pass is skipped while it is null, and updateFaces
     * clears it.
     */
    private float[][] landmarks = null;
    private float[][] stickerResult;
    private String stickerPath = null;
    private StickerConfigInfo configInfo;
    /**
     * Per-sticker 1-based frame counter, where 0 means not playing. It is reset by resetSticker.
     */
    private int[] playedFrames;
    /**
     * Per-sticker loaded slot number plus one, so that 0 can mean hidden.
     */
    private int[] showIndexes;
    /**
     * Counts calls within one frame, so each frame lasts frameDuration calls to updateFrames.
     */
    private int[] frameTicks;
    private StickerInfo[] stickerInfos;
    private int stickerCount;
    /**
     * Taken from the config. When a counter goes past it, loopListener is told that a loop
     * finished.
     */
    private int maxFrameCount = 0;
    private int faceCount = 0;
    private boolean mouthOpen = false;
    private boolean eyeBlink = false;
    private boolean frontCamera = false;
    private boolean portrait = false;
    /**
     * Maps the folder name a sticker loads from to that sticker's index, for linkAge lookups.
     */
    private Map<String, Integer> stickerIndexByName = new HashMap<>();
    /**
     * One-shot trigger latches. true means the sticker is waiting for the first mouth open or
     * blink. The latch is cleared when it fires and re-armed by resetSticker or a new config.
     */
    private boolean mouthOnceReady = true;
    private boolean blinkOnceReady = true;
    /**
     * Cleared by finishFrame; once it is false, updateFrames does nothing.
     */
    private boolean playing = true;
    private LoopListener loopListener = null;

    public StickerComponent(Context context) {
        super(context, ComponentType.FaceSticker);
    }

    @Override
    public void setPreviewSize(final int width, final int height) {
        // Rebuilds the engine, program and music player only for a non-zero size that differs from
        // the current one, or when the engine or program is missing. For example, calling with
        // 720x1280 twice in a row takes the error branch on the second call and keeps the existing
        // objects.
        if ((null == stickerEngine || null == stickerProgram || width != surfaceWidth || height != surfaceHeight)
                && width != 0 && height != 0) {
            LogUtil.info(TAG, "init : " + width + " * " + height);
            stickerEngine = new StickerEngine(width, height);
            stickerProgram = new FaceTextureProgram();

            surfaceWidth = width;
            surfaceHeight = height;
            musicPlayer = new MusicStickerPlayer(context);
            showListener = new ShowListener() {
                @Override
                public void onShow(int[] showIndexes) {
                    if (musicPlayer != null) {
                        musicPlayer.show(showIndexes);
                    }
                }
            };
        } else {
            LogUtil.error(TAG, "init ERROR!!!");
        }
        // Readiness and the loaded path are cleared in both branches, so pasteStickers draws
        // nothing until updateConfig loads the package again.
        stickerReady = false;
        stickerPath = null;
    }

    @Override
    public void setInputTexture(final Texture inputTexture) {
        super.setInputTexture(inputTexture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(final FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void updateFaces(final float[][] positions, final float[][] texCoords,
                            final float[][] normals, final float[][] params,
                            final float[][] centers, final float[] faceIds,
                            final boolean ready, final int videoOrientation) {
        // Only clears landmarks; face data for stickers arrives through setLandmarks instead.
        landmarks = null;
    }

    @Override
    public void release2() {
        if (stickerEngine != null) {
            stickerEngine.destroy();
            stickerEngine = null;
            // stickerPath is cleared together with the engine, so a later updateConfig with the
            // same path loads again instead of returning early.
            stickerPath = null;
        }

        if (musicPlayer != null) {
            musicPlayer.recycle();
            musicPlayer = null;
        }

        configInfo = null;
        loopListener = null;
        stickerReady = false;
        landmarks = null;
    }

    @Override
    public void updateConfig(String path, StickerConfigInfo info) {
        // Locks on the class object, so config updates from all instances run one at a time.
        synchronized (StickerComponent.class) {

            if (TextUtils.isEmpty(path)) {
                return;
            }

            // 如果素材路径发生变化，则更新对应信息
            if (path.equals(stickerPath)) {
                return;
            }

            this.configInfo = info;
            maxFrameCount = configInfo != null ? configInfo.getMaxFrameCount() : 0;
            // The counters are dropped before the engine check, so even a load that returns early
            // stops updateFrames until new arrays are built.
            playedFrames = null;
            showIndexes = null;
            frameTicks = null;

            mouthOnceReady = true;
            blinkOnceReady = true;

            // Returning here leaves stickerPath unchanged, so a later call with the same path
            // tries again.
            if (null == stickerEngine || TextUtils.isEmpty(path) || info == null) {
                return;
            }

            try {
                musicPlayer.setStickerInfo(path, info);
                stickerInfos = info.getStickerInfos();
                // A package with no stickers is still recorded as loaded, so it is not retried.
                // pasteStickers then returns false because stickerInfos is empty.
                if (null == stickerInfos || stickerInfos.length <= 0) {
                    stickerPath = path;
                    return;
                }
                stickerCount = stickerInfos.length;
                playedFrames = new int[stickerCount];
                showIndexes = new int[stickerCount];
                frameTicks = new int[stickerCount];
                NativeStickerInfo nativeStickerInfo = new NativeStickerInfo();
                nativeStickerInfo.setPlayCount(1);
                nativeStickerInfo.setRelateParticleIndex(info.getParticleRelatedStickerIndex());
                nativeStickerInfo.setStickerCount(stickerCount);

                for (int i = 0; i < stickerCount; i++) {
                    // Ticks start at 1, so the first updateFrames compares 1 against
                    // frameDuration.
                    frameTicks[i] = 1;
                    StickerInfo stickerInfo = stickerInfos[i];
                    // A null entry ends the load without setting stickerPath or sending anything
                    // to the engine.
                    if (null == stickerInfo) {
                        return;
                    }
                    String stickerName = stickerInfo.name;
                    String sourceName = stickerInfo.sourceName;
                    // A sticker with a sourceName reuses that sticker's frames and play rules, and
                    // its images come from the source's folder.
                    if (!TextUtils.isEmpty(sourceName)) {
                        StickerInfo sourceStickerInfo = info.getStickerInfoByName(sourceName);
                        stickerInfo.frameCount = sourceStickerInfo.frameCount;
                        stickerInfo.frameSequence = sourceStickerInfo.frameSequence;
                        // 影响素材是否播放的条件
                        stickerInfo.dependentCondition = sourceStickerInfo.dependentCondition;
                        // 影响素材播发次数的条件
                        stickerInfo.loopConditions = sourceStickerInfo.loopConditions;
                        // 重复播放
                        stickerInfo.animateLoop = sourceStickerInfo.animateLoop;
                        stickerInfo.frameDuration = sourceStickerInfo.frameDuration;
                        stickerName = sourceName;
                    }
                    nativeStickerInfo.setStickerInfos(i, stickerInfo);
                    // The key is the folder name actually used, so a reusing sticker's entry
                    // replaces the index stored for its source.
                    stickerIndexByName.put(stickerName, i);
                    int frameCount = stickerInfo.frameCount;
                    int[] frameSequence = stickerInfo.frameSequence;
                    int beginIndex = 0;
                    boolean sequenceExisted = false;
                    // An explicit frameSequence overrides frameCount. For example, the sequence
                    // {4, 5, 4} counts 3 frames, loads image files 4, 5 and 4, and samples the
                    // size from 4.
                    if (frameSequence != null && frameSequence.length > 0) {
                        beginIndex = frameSequence[0];
                        sequenceExisted = true;
                        if (frameSequence.length != frameCount) {
                            LogUtil.error(TAG, " 素材出错 :" + " frameSequence.length !=  frameCount ");
                        }
                        frameCount = frameSequence.length;
                    }

                    nativeStickerInfo.setFrameCount(i, frameCount);
                    String samplePath;
                    // path is joined without a separator, so it must end with one. The first
                    // frame's image is measured to give the engine this sticker's frame size.
                    samplePath = path + stickerName + "/" + beginIndex + ".png";

                    // Packages newer than 2.3 prefer name_index.png and fall back to index.png.
                    // For example, path "p/", name "hat" and index 0 tries p/hat/hat_0.png, then
                    // p/hat/0.png.
                    if (null != stickerInfo.versionNumber && stickerInfo.versionNumber.bigThan(new VersionNumber(2, 3))) {
                        samplePath = path + stickerName + "/" + stickerName + "_" + beginIndex + ".png";
                        if (!StickerUtil.isResourceExist(samplePath)) {
                            samplePath = path + stickerName + "/" + beginIndex + ".png";
                        }
                    }

                    nativeStickerInfo.setFrameSize(i, StickerUtil.getBitmapSize(samplePath, context));

                    for (int j = 0; j < frameCount; j++) {
                        // Without a sequence, the image files are 0 to frameCount-1 in order.
                        int index = sequenceExisted ? frameSequence[j] : j;

                        String imgPath;
                        imgPath = path + stickerName + "/" + index + ".png";
                        if (null != stickerInfo.versionNumber && stickerInfo.versionNumber.bigThan(new VersionNumber(2, 3))) {
                            imgPath = path + stickerName + "/" + stickerName + "_" + index + ".png";
                            if (!StickerUtil.isResourceExist(imgPath)) {
                                imgPath = path + stickerName + "/" + index + ".png";
                            }
                        }

                        nativeStickerInfo.setStickerPath(i, j, imgPath);
                    }
                }
                stickerReady = false;
                // A return of 0 marks success. Any other value leaves stickerReady false but still
                // records the path, so the same path is not retried.
                if (0 == stickerEngine.setStickerInfo(nativeStickerInfo)) {
                    stickerReady = true;
                }
                stickerPath = path;
            } catch (Exception e) {
                // Any exception is printed and swallowed. stickerPath is left unchanged, so the
                // same path can be tried again.
                e.printStackTrace();
            }
        }
    }

    public synchronized void updateFrames() {
        if (null == playedFrames || null == frameTicks || null == showIndexes || null == stickerInfos || !playing) {
            return;
        }
        try {
            for (int i = 0; i < stickerCount; i++) {
                StickerInfo stickerInfo = stickerInfos[i];
                Set<String> dependentConditions = stickerInfo.dependentCondition;
                Set<String> loopConditions = stickerInfo.loopConditions;
                // A playing sticker advances only once every frameDuration calls: with
                // frameDuration 3, ticks go 1 to 2 and 2 to 3 while holding, and at 3 they reset
                // to 1 and the frame advances. A sticker whose counter is 0 falls through on every
                // call, so its start conditions are checked each time.
                if (frameTicks[i] < stickerInfo.frameDuration) {
                    ++frameTicks[i];
                    if (playedFrames[i] != 0) {
                        continue;
                    }
                } else {
                    frameTicks[i] = 1;
                }

                // A MouthOnceOpen sticker stays reset until the mouth opens once. After that the
                // latch is off, and the sticker keeps playing whatever the mouth does until it is
                // reset again.
                if (dependentConditions.contains("MouthOnceOpen") && mouthOnceReady) {
                    if (mouthOpen) {
                        // 只需要响应一次
                        mouthOnceReady = false;
                    } else {
                        resetSticker(i);
                        continue;
                    }
                }

                if (dependentConditions.contains("BlinkOnce") && blinkOnceReady) {
                    if (eyeBlink) {
                        // 只需要响应一次
                        blinkOnceReady = false;
                    } else {
                        resetSticker(i);
                        continue;
                    }
                }

                Map<String, ?> linkAge = stickerInfo.linkAge;
                // Only the first linkAge key is used. If the sticker with that name, at an index
                // above 0, is already playing, this sticker is reset.
                if (null != stickerIndexByName && null != linkAge && !linkAge.keySet().isEmpty()
                        && linkAge.keySet().iterator().hasNext()) {
                    String linkDependentName = linkAge.keySet().iterator().next();
                    int linkBackgroundIndex = -1;
                    if (stickerIndexByName.containsKey(linkDependentName)) {
                        Integer index = stickerIndexByName.get(linkDependentName);
                        if (index != null) {
                            linkBackgroundIndex = index;
                        }
                    }

                    if (linkBackgroundIndex > 0 && playedFrames[linkBackgroundIndex] >= 1) {
                        resetSticker(i);
                        continue;
                    }
                }

                // Every listed condition must hold on this call; otherwise the sticker goes back
                // to its start.
                if (!dependentConditions.isEmpty()) {
                    if (dependentConditions.contains("SecondFace") && faceCount < 2) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("ThirdFace") && faceCount < 3) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("FrontCam") && !frontCamera) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("BackCam") && frontCamera) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("Portrait") && !portrait) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("Landscape") && portrait) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("MouthOpen") && !mouthOpen) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("Blink") && !eyeBlink) {
                        resetSticker(i);
                        continue;
                    }
                }

                // Types 1 and 6 play without a face; every other type needs at least one face.
                if (stickerInfo.type != 1
                        && stickerInfo.type != 6 && faceCount < 1) {
                    resetSticker(i);
                    continue;
                }

                ++playedFrames[i];

                // With frameCount 10 and maxFrameCount 10, the counter's step to 11 fires the
                // listener, and the wrap below then sets it back to 1.
                if (playedFrames[i] > maxFrameCount && loopListener != null) {
                    // 循环播放结束
                    loopListener.onLoopCompleted();
                }

                // Past the last frame the sticker wraps to frame 1. The exception is a one-shot
                // mouth or blink sticker that also loops on that action while the action is
                // absent: it resets instead, which re-arms its latch.
                if (playedFrames[i] > stickerInfo.frameCount) {
                    // 判断重播规则
                    if (dependentConditions.contains("MouthOnceOpen") && loopConditions.contains("MouthOpen")
                            && !mouthOpen) {
                        resetSticker(i);
                        continue;
                    }
                    if (dependentConditions.contains("BlinkOnce") && loopConditions.contains("Blink")
                            && !eyeBlink) {
                        resetSticker(i);
                        continue;
                    }
                    playedFrames[i] = 1;
                }
                // The loaded slot number plus one is stored, so 0 stays free for hidden. The
                // sequence was already applied when the slots were loaded: for example, the
                // sequence {4, 5} at counter 2 gives 2, the second slot, which holds file 5.
                showIndexes[i] = playedFrames[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置素材的播放状态
     */
    private void resetSticker(int index) {
        // Besides zeroing the counters, this re-arms the one-shot mouth or blink latch if the
        // sticker depends on it, so the next open or blink starts it again.
        if (null == playedFrames || null == showIndexes || null == stickerInfos) {
            return;
        }
        playedFrames[index] = 0;
        showIndexes[index] = 0;
        StickerInfo info = stickerInfos[index];
        if (info != null) {
            Set<String> conditions = info.dependentCondition;
            if (conditions != null) {
                if (conditions.contains("MouthOnceOpen")) {
                    mouthOnceReady = true;
                }
                if (conditions.contains("BlinkOnce")) {
                    blinkOnceReady = true;
                }
            }
        }
    }

    public void finishFrame() {
        // Stops frame advancing, then pastes once with a show array of zeros, which hides every
        // sticker. playing is not set back to true anywhere in this class.
        playing = false;
        if (null == showIndexes || showIndexes.length <= 0) {
            return;
        }
        int indexes[] = new int[showIndexes.length];
        if (stickerEngine != null) {
            stickerEngine.setShow(indexes);
            stickerEngine.pasteSticker();
        }
    }

    /**
     * 绑定循环播放监听
     */
    public void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }

    /**
     * faceCount and the trigger flags update even without an engine, so updateFrames still sees
     * the current conditions.
     */
    public void setLandmarks(float[][] landmarks, float[][] points, boolean front, boolean portrait, boolean mouthOpen, boolean eyeBlink) {
        if (stickerEngine != null) {
            this.landmarks = landmarks;
            stickerEngine.setLandMarks(landmarks, points, front);
        } else {
            this.landmarks = null;
        }
        faceCount = null == landmarks ? 0 : landmarks.length;
        this.frontCamera = front;
        this.portrait = portrait;
        this.mouthOpen = mouthOpen;
        this.eyeBlink = eyeBlink;
    }

    /**
     * 调节音量
     */
    public void setVolume(float value) {
        if (musicPlayer != null) {
            musicPlayer.adjustVolume(value);
        }
    }

    public int[] getShowIndexes() {
        return showIndexes;
    }

    public void setShowIndexes(int[] showIndexes) {
        // finishFrame runs first, so indexes passed in here are no longer changed by updateFrames.
        finishFrame();
        this.showIndexes = showIndexes;
    }

    public float[][] getStickerResult() {
        return stickerResult;
    }

    /**
     * Front pass: pastes only type 3 stickers, and only while landmarks are present.
     */
    public boolean pasteFront() {
        return pasteStickers(true);
    }

    public boolean pasteBack() {
        // updateFrames runs after pasting, so the frames shown on this call were computed by the
        // previous call.
        boolean result = pasteStickers(false);
        updateFrames();
        return result;
    }

    private boolean pasteStickers(final boolean front) {
        // If anything is missing, stickerResult is set to null and false is returned without
        // touching the framebuffer.
        if (null == fbo || null == stickerEngine || null == inputTexture || null == stickerProgram
                || null == stickerInfos || stickerInfos.length <= 0 || !stickerReady
                || 0 == surfaceWidth || 0 == surfaceHeight) {
            stickerResult = null;
            return false;
        }

        stickerCount = stickerInfos.length;
        fbo.bindFrameBuffer();
        // Blending stays on for the whole paste and is turned off again before returning.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        stickerProgram.setTexture(inputTexture);
        stickerProgram.draw();
        // When this check fails, the input is still drawn and true is returned, but stickerResult
        // keeps its previous value.
        if (showIndexes != null && showIndexes.length > 0
                && (!front || landmarks != null)) {
            if (showListener != null) {
                // The listener gets the full, unfiltered showIndexes on both passes.
                showListener.onShow(showIndexes);
            }

            // A copy is filtered so the split between passes does not alter the shared
            // showIndexes.
            int[] showIndexes2 = new int[showIndexes.length];
            System.arraycopy(showIndexes, 0, showIndexes2, 0, showIndexes.length);
            // type 3 stickers are drawn only in the front pass, all others only in the back pass
            for (int i = 0; i < stickerCount; i++) {
                StickerInfo stickerInfo = stickerInfos[i];
                if (null != stickerInfo) {
                    if (stickerInfo.type == 3) {
                        showIndexes2[i] = front ? showIndexes2[i] : 0;
                    } else {
                        showIndexes2[i] = front ? 0 : showIndexes2[i];
                    }
                }
            }

            stickerEngine.setShow(showIndexes2);
            // Holds whatever the engine returns for this pass, readable through getStickerResult.
            stickerResult = stickerEngine.pasteSticker();
        }
        fbo.unbindFrameBuffer();
        GLES20.glDisable(GLES20.GL_BLEND);
        return true;
    }


    @Override
    public boolean render() {
        // Drawing goes through pasteFront and pasteBack instead, so render always reports false.
        return false;
    }


    @Override
    public boolean isTerminal() {
        return false;
    }

    /**
     * Called from within updateFrames while the instance lock is held.
     */
    public interface LoopListener {
        public void onLoopCompleted();
    }
}
