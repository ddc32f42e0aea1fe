/*
 * Builds and caches the frames offered for editing: asset-based pattern frames, solid-color frames
 * driven by one vec3 shader uniform, and front frames. Each list is a static field built on the
 * first call and rebuilt only when null or empty. Later calls therefore return the same list and
 * Frame objects, made with the context of the call that built them. Color frames pair a
 * pass-through vertex shader with a fragment shader that paints every pixel in rgbColor at full
 * alpha, and colorToUniforms supplies that uniform as JSON.
 */
package com.cydelor.advanceditor.framepreset;

import android.content.Context;
import android.graphics.Color;

import com.cydelor.advanceditor.photoedit.frame.EditFrame;
import com.cydelor.advanceditor.photoedit.frame.Frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 边框预制参数类
 */

public class FramePresets {

    private static List<Frame> presetFrames;
    /**
     * Each entry goes through Color.parseColor, so it must be a format that method accepts; one
     * color frame is built per entry, in this order.
     */
    private static String[] COLOR_HEX_VALUES = new String[]{
            "#ffffff",
            "#000000",
            "#5eccff",
            "#3ed580",
            "#7d7d7d",
            "#ff6c8b",
            "#ffc601",
    };

    private static List<Frame> colorFrames;
    private static List<Frame> frontFrames;

    private static Frame sampleFrame;


    public static List<Frame> getPresetFrames(Context context) {
        // Built once and reused, so the context passed on later calls is ignored.
        if (presetFrames == null || presetFrames.size() == 0) {
            presetFrames = new ArrayList<>();

            Frame sampleFrame = new Frame(context, "frame/blur");
            // Only the blur frame is given a loop count.
            sampleFrame.setLoopNum(6);
            presetFrames.add(sampleFrame);

            sampleFrame = new Frame(context, "frame/wave");
            presetFrames.add(sampleFrame);

            sampleFrame = new Frame(context, "frame/grid");
            presetFrames.add(sampleFrame);

            sampleFrame = new Frame(context, "frame/dot");
            presetFrames.add(sampleFrame);

            sampleFrame = new Frame(context, "frame/glass");
            presetFrames.add(sampleFrame);
        }
        return presetFrames;
    }


    public static List<Frame> getColorFrames(Context context) {
        if (colorFrames == null || colorFrames.size() == 0) {
            colorFrames = new ArrayList<>();
            for (String colorValue : COLOR_HEX_VALUES) {
                Frame frame = new Frame(context,
                        "attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;void main() {    gl_Position = aPosition;    vTextureCoord = aTextureCoord;}",
                        "precision mediump float; \n" +
                                "varying highp vec2 vTextureCoord; \n" +
                                "uniform vec3 rgbColor; \n" +
                                "void main() { \n" +
                                "    gl_FragColor = vec4(rgbColor, 1); \n" +
                                "}", colorStringToUniforms(colorValue));
                // The hex string becomes the frame's name, so each cached color frame is named by
                // its own color.
                frame.setName(colorValue, "ColorFrame");
                colorFrames.add(frame);
            }
        }
        return colorFrames;
    }


    /**
     * Builds a new, uncached color frame each call; a string Color.parseColor cannot read makes it
     * throw IllegalArgumentException.
     */
    public static Frame createColorFrame(Context context, String colorName) {
        Frame frame = new Frame(context,
                "attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;void main() {    gl_Position = aPosition;    vTextureCoord = aTextureCoord;}",
                "precision mediump float; \n" +
                        "varying highp vec2 vTextureCoord; \n" +
                        "uniform vec3 rgbColor; \n" +
                        "void main() { \n" +
                        "    gl_FragColor = vec4(rgbColor, 1); \n" +
                        "}", colorStringToUniforms(colorName));
        frame.setName(colorName, "ColorFrame");
        return frame;
    }

    public static Frame createColorFrameFromInt(Context context, int colorValue) {
        Frame frame = new Frame(context,
                "attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;void main() {    gl_Position = aPosition;    vTextureCoord = aTextureCoord;}",
                "precision mediump float; \n" +
                        "varying highp vec2 vTextureCoord; \n" +
                        "uniform vec3 rgbColor; \n" +
                        "void main() { \n" +
                        "    gl_FragColor = vec4(rgbColor, 1); \n" +
                        "}", colorToUniforms(colorValue));
        // The name is the int in decimal, so opaque white, 0xFFFFFFFF, is named "-1".
        frame.setName(String.valueOf(colorValue), "ColorFrame");
        return frame;
    }

    private static JSONArray colorToUniforms(int color) {
        // Only red, green and blue are kept; the alpha channel is dropped, since the shader always
        // writes alpha 1.
        JSONArray arrayValue = new JSONArray();
        try {
            // Channels are divided by 255, so full intensity becomes 1.0; e.g. 0x80 gives
            // about 0.502.
            arrayValue.put(1.0f * Color.red(color) / 255);
            arrayValue.put(1.0f * Color.green(color) / 255);
            arrayValue.put(1.0f * Color.blue(color) / 255);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is a one-element array, e.g. for white
        // [{"type":"vec3","name":"rgbColor","value":[1.0,1.0,1.0]}]; its name must match the
        // rgbColor uniform in the fragment shader.
        JSONObject value = new JSONObject();
        try {
            value.put("type", "vec3");
            value.put("name", "rgbColor");
            value.put("value", arrayValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray uniforms = new JSONArray();
        uniforms.put(value);

        return uniforms;
    }

    private static JSONArray colorStringToUniforms(String colorStr) {
        int color = Color.parseColor(colorStr);
        return colorToUniforms(color);
    }

    public static List<Frame> getFrontFrames(Context context) {
        if (frontFrames == null || frontFrames.size() == 0) {
            frontFrames = new ArrayList<>();
            Frame frame0 = new Frame(context, "frame/front");
            // Only this first front frame is a plain Frame with center-crop scaling marked as
            // crop-only. The other three are EditFrames on the same asset path, each given an
            // empty FrontOperate.
            frame0.setScaleType("center_crop");
            frame0.setAsOnlyForCrop();
            frontFrames.add(frame0);

            EditFrame frame1 = new EditFrame(context, "frame/front");
            frame1.setFrontOperate(new EditFrame.FrontOperate() {});
            frontFrames.add(frame1);

            EditFrame frame2 = new EditFrame(context, "frame/front");
            frame2.setFrontOperate(new EditFrame.FrontOperate() {});
            frontFrames.add(frame2);

            EditFrame frame3 = new EditFrame(context, "frame/front");
            frame3.setFrontOperate(new EditFrame.FrontOperate() {});
            frontFrames.add(frame3);
        }
        return frontFrames;
    }

}
