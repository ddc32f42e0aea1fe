/*
 * Applies a group scene by handing each part to the matching manager from a SceneManagerProvider.
 * The scene is a directory whose Config JSON names a sticker, filter, makeup, face aging resource,
 * beauty values, voice effect, background music and user prompts. loadScene parses the config and
 * then runs the apply steps in a fixed order; reset undoes them and restores the face parameters
 * saved before the first scene was applied. The audio player and state listener are optional and
 * may be set at any time, since each use checks for null.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.app.AppContext;
import com.melnetor.selfie.soundeffect.SoundEffect;
import com.melnetor.selfie.camera.audio.BgmListener;
import com.melnetor.selfie.camera.effect.MaterialAdjuster;
import com.melnetor.selfie.camera.effect.BeautyAdjuster;
import com.melnetor.selfie.camera.effect.FilterAdjuster;
import com.melnetor.selfie.camera.effect.MakeupEffect;
import com.melnetor.selfie.camera.effect.ColorAdjuster;
import com.melnetor.selfie.camera.effect.StickerEffect;
import com.melnetor.util.FileUtils;
import com.melnetor.util.ScenePathUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.ParamBeautyGPU;
import com.cydelor.render.param.ParamFaceWarp;
import com.cydelor.render.param.ParamFacialShape;
import com.cydelor.render.sticker.StickerState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class GroupSceneController {
    private static final String TAG = "k";

    private SceneManagerProvider managers;
    private BgmListener audioPlayer;
    private SceneStateListener listener;
    private Gson gson = new Gson();
    /**
     * Path of the music last started by playMusic; reset passes it to the audio player and then
     * clears it back to empty.
     */
    private String currentMusicPath = "";
    /**
     * Null while no scene is loaded; reset returns early in that state.
     */
    private String sceneDir = null;

    // 进入场景前的美颜参数，reset时恢复
    private ParamBeautyGPU warpParam = null;
    // 进入场景前的脸型参数，reset时恢复
    private ParamFacialShape beautyParam = null;


    public GroupSceneController(SceneManagerProvider managers) {
        this.managers = managers;
    }

    /** Readies the sound effects for an animated sticker of length frames. */
    public static void initEngine(Context context, int length) {
        SoundEffect.getInstance().init(context, length);
    }

    public void startScene(String scenePath) {
        loadScene(scenePath, null);
    }

    public void startSceneWithParams(String scenePath, int[][] params) {
        loadScene(scenePath, params);
    }

    private void loadScene(String scenePathOrUrl, int[][] params) {
        // sceneDir is assigned before either check, so getScenePath and reset see it even when
        // loading stops early below.
        sceneDir = ScenePathUtils.normalizeScenePath(scenePathOrUrl);
        // A path that normalizes to this fixed sticker bundle is logged as empty and nothing is
        // applied.
        if (TextUtils.equals(sceneDir, "sticker/-1000.bundle")) {
            Log.e(TAG, "empty sticker dir.");
            return;
        }

        // Null or empty file content yields null and stops the load here.
        GroupSceneConfig config = parseConfig(sceneDir);
        if (config == null) {
            Log.e(TAG, "group scene parse error.");
            return;
        }

        // Each path is the scene directory joined with the config's relative name, so a key absent
        // from the config yields a path ending in null. applyFilter skips that case, and playMusic
        // skips anything not ending in .m4a. The sticker is set first, before the later steps call
        // the sticker manager again.
        applySticker(sceneDir + File.separator + config.getScene(), params);
        applyFilter(sceneDir + File.separator + config.getFilter());
        applyMakeup(sceneDir + File.separator + config.getMakeup());
        applyBeauty(config.getBeauty());
        applyFaceAging(sceneDir + File.separator + config.getFaceAging());
        applyVoiceEffect(config.getMagicVoice());
        playMusic(sceneDir + File.separator + config.getBgm());
        applyPrompts(config.getUserPrompts());
    }

    private GroupSceneConfig parseConfig(String sceneDir) {
        String path = sceneDir + File.separator + "Config";
        Log.d(TAG, "group scene config path: " + path);
        String fileContent = FileUtils.readTextFile(AppContext.getContext(), path, true);
        Log.d(TAG, "file content: " + fileContent);
        // Non-empty content that is not valid JSON makes Gson throw a JsonSyntaxException instead
        // of returning null.
        return TextUtils.isEmpty(fileContent) ? null : gson.fromJson(fileContent, GroupSceneConfig.class);
    }

    private void applySticker(String sticker, int[][] params) {
        Log.d(TAG, "sticker path: " + sticker);
        if (isNotNull(managers)) {
            managers.getStickerManager().setStickerWithIndexes(sticker, params);
        }
    }

    private void applyFilter(String filter) {
        Log.d(TAG, "filter path: " + filter);
        if (isNotNull(managers)) {
            // String concatenation turns a null filter name into a path ending in null, which is
            // skipped here; a real filter is set at a fixed strength of 0.3.
            if (!TextUtils.isEmpty(filter) && !filter.endsWith("null")) {
                managers.getFilterManager().setFilter(new Filter(AppContext.getContext(), filter), 0.3f, true);
            }
        }
    }

    private void applyMakeup(String makeup) {
        Log.d(TAG, "makeup path: " + makeup);
        if (isNotNull(managers)) managers.getMakeupManager().applyFromDir(makeup);
    }

    private void applyFaceAging(String faceAging) {
        Log.d(TAG, "face aging path: " + faceAging);
        if (isNotNull(managers)) managers.getFaceAgingManager().setPath(faceAging);
    }

    private void applyBeauty(GroupSceneConfig.BeautyConfig bc) {
        if (isNotNull(managers)) {
            // Takes the snapshot only while none exists, so loading several scenes in a row keeps
            // the values from before the first one until reset restores and clears them.
            if (warpParam == null) {
                warpParam = new ParamBeautyGPU();
                warpParam.setValue(0, managers.getFaceParamManager().getFilterParam().getValue(0));
                warpParam.setValue(1, managers.getFaceParamManager().getFilterParam().getValue(1));
            }
            if (beautyParam == null) {
                beautyParam = new ParamFacialShape();
                beautyParam.setLevel( 2, managers.getFaceParamManager().getBeautyParam().getLevel(2));
                beautyParam.setLevel( 3, managers.getFaceParamManager().getBeautyParam().getLevel(3));
                beautyParam.setLevel( 0, managers.getFaceParamManager().getBeautyParam().getLevel(0));
                beautyParam.setLevel( 1, managers.getFaceParamManager().getBeautyParam().getLevel(1));
                beautyParam.setLevel( 6, managers.getFaceParamManager().getBeautyParam().getLevel(6));
                beautyParam.setLevel( 7, managers.getFaceParamManager().getBeautyParam().getLevel(7));
                beautyParam.setLevel( 4, managers.getFaceParamManager().getBeautyParam().getLevel(4));
                beautyParam.setLevel( 5, managers.getFaceParamManager().getBeautyParam().getLevel(5));
                beautyParam.setLevel( 8, managers.getFaceParamManager().getBeautyParam().getLevel(8));
            }

            if (isNotNull(bc)) {
                // Starts from a fresh ParamBeautyGPU and overwrites a value only when the config's
                // number is non-zero, so white 0.5 with warp 0 sets value 0 to 0.5 and leaves
                // value 1 as the new object holds it.
                ParamBeautyGPU param = new ParamBeautyGPU();
                if (bc.getWhite() != 0) param.setValue(0, bc.getWhite());
                if (bc.getWarp() != 0) param.setValue(1, bc.getWarp());
                managers.getFaceParamManager().setFilterParam(param);
            }
            if (isNotNull(bc)) {
                // This local ParamFaceWarp shadows the warpParam field, which keeps its
                // ParamBeautyGPU snapshot; all four shape values are sent even when zero.
                ParamFaceWarp warpParam = new ParamFaceWarp();
                warpParam.setWarpX(bc.getEnlarge());
                warpParam.setWarpY(bc.getSlim());
                warpParam.setWarpMode(bc.getFaceDistortionType());
                warpParam.setWarpZ(bc.getFaceDistortionLevel());
                managers.getShapeManager().setValues(warpParam);
            }
        }
    }

    private void playMusic(String music) {
        Log.d(TAG, "music path: " + music);
        // Only .m4a paths are played, so for a missing bgm key, whose path ends in null,
        // disableBgm is not called.
        if (music.endsWith(".m4a")) {
            Log.d(TAG, "group scene handle music !!!");
            // Music needs both the managers and an audio player; without a player nothing is
            // disabled or recorded, and currentMusicPath keeps its value.
            if (isNotNull(managers) && isNotNull(audioPlayer)) {
                managers.getStickerManager().disableBgm();
                currentMusicPath = music;
                audioPlayer.handleAction(music, 1, true);
            }
        }
    }

    private void applyVoiceEffect(int voiceEffect) {
        Log.d(TAG, "voice effect type: " + voiceEffect);
        // A value of zero or below, or a missing manager or audio player, leaves the frame
        // callback enabled and the voice effect unchanged.
        if (voiceEffect > 0 && isNotNull(managers) && isNotNull(audioPlayer)){
            managers.getStickerManager().disableFrameCallback();
            audioPlayer.setVoiceEffect(voiceEffect);
        }
    }

    private void applyPrompts(Object userPrompts) {
        if (isNotNull(userPrompts) && isNotNull(managers)) {
            // One state object is parsed per scene load and captured by the lambda, so every
            // sticker callback updates and sends that same instance; each load adds another prompt
            // listener.
            GroupSceneState state = parsePrompts(userPrompts);
            managers.getStickerManager().addPromptListener(sticker -> {
                onFaceResult(state, sticker);
            });
        }
    }

    private void onFaceResult(GroupSceneState tempState, StickerState stickerState) {
        // The listener is read at callback time, so one set after startScene still receives
        // updates; while it is null the state is not updated.
        if (isNotNull(listener)) {
            tempState.isValid = stickerState.isValid;
            tempState.isMouthOpen = stickerState.isMouthOpen;
            tempState.isEyeBlink = stickerState.isEyeBlink;
            tempState.isFourGrid = stickerState.isFourGrid;
            tempState.isBgm = stickerState.isBgm;
            tempState.isMagic = stickerState.isMagic;
            listener.onStateChanged(tempState);
        }
    }

    public void reset() {
        // There is nothing to undo when no scene path is set, so a second reset in a row does
        // nothing.
        if (TextUtils.isEmpty(sceneDir)) return;
        if (isNotNull(managers)) {
            managers.getStickerManager().resetSticker();
            managers.getFilterManager().reset();

            // 重新应用当前滤镜
            Filter filterInstance = managers.getFilterManager().getFilter();
            float intensity = managers.getFilterManager().getStrength();
            if (filterInstance != null) managers.getFilterManager().setFilter(filterInstance, intensity, true);

            managers.getMakeupManager().clearMakeup();
            managers.getShapeManager().reset();
            managers.getFaceAgingManager().clear();

            // 恢复进入场景前保存的美颜和脸型参数
            if (warpParam != null || beautyParam != null) managers.getFaceParamManager().reset();
            if (warpParam != null) {
                managers.getFaceParamManager().setFilterParam(warpParam);
                warpParam = null;
            }
            if (beautyParam != null){
                managers.getFaceParamManager().setBeautyParam(beautyParam);
                beautyParam = null;
            }
        }
        if (isNotNull(audioPlayer)) {
            // The stored path is sent even if it is empty, which is the case when no music was
            // played since the last reset.
            audioPlayer.handleAction(currentMusicPath, 6, true);
            currentMusicPath = "";
        }
        sceneDir = null;
    }

    public void setListener(SceneStateListener listener) {
        this.listener = listener;
    }

    public void setAudioPlayer(BgmListener audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * Map form: every key found, in the order checked here, is read. Each value must be a
     * JSON number; Gson turns numbers into Double, and a null or non-numeric value throws here.
     * List form: every known name sets its flag and unknown names are skipped.
     */
    private GroupSceneState parsePrompts(Object userPrompts) {
        GroupSceneState state = new GroupSceneState();
        if (userPrompts instanceof Map) {
            Log.e(TAG, "prompts is map");
            // This cast holds because Gson stores a JSON object as a LinkedTreeMap. Only the value
            // exactly 1 sets a flag, so {"needFace": 1, "preferVideo": 0} gives isNeedFace true
            // and isNeedVideo false.
            Map<String, Object> prompts = (LinkedTreeMap) userPrompts;
            if (prompts.containsKey("needFace")) {
                state.isNeedFace = (Double) prompts.get("needFace") == 1;
            }
            if (prompts.containsKey("preferFrontCam")) {
                state.isNeedFrontCam = (Double) prompts.get("preferFrontCam") == 1;
            }
            if (prompts.containsKey("preferBackCam")) {
                state.isNeedBackCam = (Double) prompts.get("preferBackCam") == 1;
            }
            if (prompts.containsKey("preferLandscape")) {
                state.isNeedLandscape = (Double) prompts.get("preferLandscape") == 1;
            }
            if (prompts.containsKey("preferPortrait")) {
                state.isNeedPortrait = (Double) prompts.get("preferPortrait") == 1;
            }
            if (prompts.containsKey("preferMouthOpen")) {
                state.isNeedMouth = (Double) prompts.get("preferMouthOpen") == 1;
            }
            if (prompts.containsKey("preferVideo")) {
                state.isNeedVideo = (Double) prompts.get("preferVideo") == 1;
            }
            if (prompts.containsKey("preferBlink")) {
                state.isNeedBlink = (Double) prompts.get("preferBlink") == 1;
            }
        } else if (userPrompts instanceof ArrayList) {
            Log.e(TAG, "prompts is array");
            // The presence of a name is enough to set its flag, so ["needFace", "preferBlink"]
            // sets isNeedFace and isNeedBlink; any other shape of userPrompts, such as a bare
            // string, returns a state with every flag false.
            ArrayList<String> prompts = (ArrayList<String>) userPrompts;
            for (String type : prompts) {
                switch (type) {
                    case "needFace":
                        state.isNeedFace = true;
                        break;
                    case "preferFrontCam":
                        state.isNeedFrontCam = true;
                        break;
                    case "preferBackCam":
                        state.isNeedBackCam = true;
                        break;
                    case "preferLandscape":
                        state.isNeedLandscape = true;
                        break;
                    case "preferPortrait":
                        state.isNeedPortrait = true;
                        break;
                    case "preferMouthOpen":
                        state.isNeedMouth = true;
                        break;
                    case "preferBlink":
                        state.isNeedBlink = true;
                        break;
                    case "preferVideo":
                        state.isNeedVideo = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return state;
    }

    public String getScenePath() {
        return sceneDir;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public interface SceneStateListener {
        void onStateChanged(GroupSceneState state);
    }

    /**
     * Each getter must return a non-null manager once managers itself is non-null, since the apply
     * steps and reset call them without further checks.
     */
    public interface SceneManagerProvider {
        StickerEffect getStickerManager();

        BeautyAdjuster getFaceParamManager();

        FilterAdjuster getFilterManager();

        MakeupEffect getMakeupManager();

        MaterialAdjuster getFaceAgingManager();

        ColorAdjuster getShapeManager();
    }

}
