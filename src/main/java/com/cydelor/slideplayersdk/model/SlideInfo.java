/*
 * Holds a slide package's JSON configuration: canvas width and height, lifetime, fps, filter name
 * and an ordered list of layers. The two-argument constructor stores the base path before parsing,
 * because each layer resolves relative paths against it. Canvas size is read before the layers,
 * because a layer without a rect defaults to the full canvas. SlideLayer is an inner class that
 * reads the enclosing width and height directly. The no-argument constructor, createLayer and
 * addLayer build a configuration by hand.
 */
package com.cydelor.slideplayersdk.model;

import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.mediatype.MediaTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br> ClassName:   SlideInfo
 * <br> Description: 本处为影集整合包配置文件的解析存储类
 */

public class SlideInfo {
    private String version, filter;
    private int width, height, lifetime, fps;
    /**
     * Kept in configuration order; getLayers returns this list itself, so callers can modify it.
     */
    private final List<SlideLayer> layers = new ArrayList<>();
    private String basePath;

    public SlideInfo() {

    }

    public SlideInfo(String basePath, String json) {
        this.basePath = basePath;
        parseJson(json);
    }

    /**
     * Matches each layer's own index field, not its list position; the first match wins when
     * indexes repeat, and null means none matched.
     */
    public SlideLayer getLayerByIndex(int index) {
        if (layers.isEmpty()) {
            return null;
        }
        for (SlideLayer l : layers) {
            if (l.index == index) {
                return l;
            }
        }
        return null;
    }

    public String getBasePath() {
        return basePath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLifetime() {
        return lifetime;
    }

    /**
     * Computes lifetime / 1000 * fps, truncates it and adds one; for example 3000 at 25 fps gives
     * 75 + 1 = 76, and 1001 at 30 fps gives 30 + 1 = 31.
     */
    public int getFrameCount() {
        return (int) (getLifetime() * 1.0f / 1000 * getFps()) + 1;
    }

    public int getFps() {
        return fps;
    }

    public List<SlideLayer> getLayers() {
        return layers;
    }

    public void addLayer(SlideLayer layer) {
        if (layer == null) {
            return;
        }
        layers.add(layer);
    }

    public String getFilter() {
        return filter;
    }

    private void parseJson(String configJson) {
        // The opt getters return 0 or "" for missing keys, so only malformed JSON throws; in that
        // case every field keeps its default and no layers are added.
        layers.clear();
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject configObject = new JSONObject(configJson);
                version = configObject.optString("version");
                width = configObject.optInt("w");
                height = configObject.optInt("h");
                lifetime = configObject.optInt("lifetime");
                fps = configObject.optInt("fps");
                filter = configObject.optString("filter");

                JSONArray layerArray = configObject.optJSONArray("layers");
                if (layerArray != null) {
                    int len = layerArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject layerObject = layerArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so list positions can
                        // differ from positions in the array.
                        if (layerObject != null) {
                            SlideLayer layer = new SlideLayer();
                            layer.parse(basePath, layerObject);
                            layers.add(layer);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.d("SlideInfo", "parse slide info json error :" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves path and rect unset and does not add the layer; addLayer must be called to include
     * it, and its getNormalizedRect returns the unit rectangle.
     */
    public SlideLayer createLayer(int index, String type, int typeId, int blend) {
        SlideLayer layer = new SlideLayer();
        layer.index = index;
        layer.type = type;
        layer.typeId = typeId;
        layer.blend = blend;
        return layer;
    }

    public class SlideLayer {
        private int index;
        private String path;
        private String type;
        private int typeId = 0;
        private RectF rect,normalizedRect;
        private int blend;
        private int level;

        SlideLayer() {

        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getBlend() {
            return blend;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Caches the rect divided by the enclosing canvas size; for example, rect (100, 50, 400,
         * 350) on an 800x600 canvas gives (0.125, 0.083, 0.5, 0.583). Later changes to the canvas
         * size do not update the cache. A value set by setNormalizedRect replaces the cache but is
         * ignored while rect is null.
         */
        public RectF getNormalizedRect(){
            if(rect == null){
                return new RectF(0,0,1,1);
            }

            if(normalizedRect == null){
                float normalizedLeft = rect.left / width;
                float normalizedTop = rect.top / height;
                float normalizedRight = rect.right / width;
                float normalizedBottom = rect.bottom / height;

                normalizedRect = new RectF(normalizedLeft,normalizedTop,normalizedRight,normalizedBottom);
            }

            return normalizedRect;
        }

        public void setNormalizedRect(RectF normalizedRect) {
            this.normalizedRect = normalizedRect;
        }

        /**
         * Must run after the enclosing width and height are set, because they supply the default
         * rect.
         */
        private void parse(String basePath, JSONObject layerObject) {
            index = layerObject.optInt("index");
            blend = layerObject.optInt("blend");
            type = layerObject.optString("type");
            path = layerObject.optString("path");
            // relative paths are resolved against the package directory
            if (!ArchiveUtils.isAbsolutePath(path)) {
                path = basePath + "/" + path;
            }

            typeId = MediaTypes.TypeNames.typeFromName(type);

            // The array is [x, y, width, height], so [10, 20, 100, 50] gives right 110 and bottom
            // 70; a missing or shorter array covers the whole canvas.
            JSONArray rectArray = layerObject.optJSONArray("rect");
            rect = new RectF();
            if (rectArray == null || rectArray.length() < 4) {
                rect.left = 0;
                rect.top = 0;
                rect.right = width;
                rect.bottom = height;
            } else {
                rect.left = (float) rectArray.optDouble(0);
                rect.top = (float) rectArray.optDouble(1);
                rect.right = rect.left + (float) rectArray.optDouble(2);
                rect.bottom = rect.top + (float) rectArray.optDouble(3);
            }
        }
    }
}
