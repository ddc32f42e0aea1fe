/*
 * Builds and caches, in static lists, three groups of frames: blur-style asset frames, solid
 * colour frames and front frames. Each getter builds its list on the first call, or whenever the
 * cached list is empty. Later calls return the same Frame objects, which were made with the
 * context from the building call.
 */
package com.melnetor.frame;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameLibrary {
	private static List<Frame> blurFrames;
	private static List<Frame> colorFrames;
	private static List<Frame> frontFrames;

	public static List<Frame> getBlurFrames(Context context) {
		if (blurFrames == null || blurFrames.size() == 0) {
			blurFrames = new ArrayList<Frame>();
			Frame f = new Frame(context, "frame/blur");
			// Only the blur frame uses fit mode 6; the others keep the default of 1.
			f.setFitMode(6);
			blurFrames.add(f);
			f = new Frame(context, "frame/grid");
			blurFrames.add(f);
			f = new Frame(context, "frame/dot");
			blurFrames.add(f);
			f = new Frame(context, "frame/wave");
			blurFrames.add(f);
			f = new Frame(context, "frame/glass");
			blurFrames.add(f);
		}
		return blurFrames;
	}

	private static String[] colorHexes = {
			"#ffffff", "#000000", 
			"#5eccff", "#3ed580", "#7d7d7d", "#ff6c8b", "#ffc601"
	};

	public static List<Frame> getColorFrames(Context context) {
		if (colorFrames == null || colorFrames.size() == 0) {
			colorFrames = new ArrayList<Frame>();
			for(String hex : colorHexes) {
				// Each colour gets a shader that fills every pixel with the rgbColor uniform, and
				// the hex string serves as both the frame's name and its colour.
				Frame f = new Frame(context,
						"attribute vec4 aPosition;attribute vec2 aTextureCoord;varying vec2 vTextureCoord;void main() {    gl_Position = aPosition;    vTextureCoord = aTextureCoord;}",
						"precision mediump float; \nvarying highp vec2 vTextureCoord; \nuniform vec3 rgbColor; \nvoid main() { \n    gl_FragColor = vec4(rgbColor, 1); \n}",
						colorToJson(hex));
				f.setNameAndType(hex, "ColorFrame");
				colorFrames.add(f);
			}
		}
		return colorFrames;
	}
	private static JSONArray colorToJson(String hexStr) {
		int color = Color.parseColor(hexStr);
		JSONArray rgb = new JSONArray();
		try {
			// Each channel is divided by 255, so white gives 1.0 per channel.
			rgb.put(1.0f * Color.red(color) / 255);
			rgb.put(1.0f * Color.green(color) / 255);
			rgb.put(1.0f * Color.blue(color) / 255);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Wraps the three floats as a single uniform entry with type vec3 and name rgbColor, which
		// is the uniform the fragment shader reads.
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "vec3");
			obj.put("name", "rgbColor");
			obj.put("value", rgb);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray colors = new JSONArray();
		colors.put(obj);
		return colors;
	}

	public static List<Frame> getFrontFrames(Context context) {
		if (frontFrames == null || frontFrames.size() == 0) {
			frontFrames = new ArrayList<Frame>();
			Frame f = new Frame(context, "frame/front");
			f.setScaleType("center_crop");
			// Marked active, so passing this frame to FrameFilter.setWatermark only switches the
			// scale type to center_crop.
			f.activate();
			frontFrames.add(f);

			RemappedFrame m1 = new RemappedFrame(context, "frame/front");
			m1.setMapper(new RemappedFrame.IndexMapper() {
				@Override
				public int map(int idx) {
					// Steps the low four bits by one modulo 4, keeps bits 0x10 and 0x20, and drops
					// all other bits. For example, 0x13 gives (3+1)%4 = 0 plus 16, so 16.
					return ((idx & 0x000f) + 1) % 4
							+ (idx & 0x0010) / 16 * 16
							+ (idx & 0x0020) / 32 * 32;
				}
			});
			frontFrames.add(m1);

			RemappedFrame m2 = new RemappedFrame(context, "frame/front");
			m2.setMapper(new RemappedFrame.IndexMapper() {
				@Override
				public int map(int idx) {
					// Toggles bit 0x10 when the low four bits are even and bit 0x20 when they are
					// odd, so 2 maps to 18 and 3 maps to 35.
					return ((idx & 0x000f) % 2 == 0 ? 16 : 32) ^ idx;
				}
			});
			frontFrames.add(m2);

			RemappedFrame m3 = new RemappedFrame(context, "frame/front");
			m3.setMapper(new RemappedFrame.IndexMapper() {
				@Override
				public int map(int idx) {
					// The same as the mapper above with the two bits swapped, so 2 maps to 34 and
					// 3 maps to 19.
					return ((idx & 0x000f) % 2 == 0 ? 32 : 16) ^ idx;
				}
			});
			frontFrames.add(m3);
		}
		return frontFrames;
	}
}
