package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.hardware.Camera;

import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.config.CameraSizeConfig;

import java.util.List;

/**
 * Chooses the preview and picture sizes among those a camera supports.
 */
public class CameraSizeHelper {

    /**
     * The size whose ratio (long side over short side) is nearest the surface's, and among
     * those the one whose short side is nearest the configured preview quality.
     */
    public static Camera.Size getPreviewSize(CamParam param, Camera.Parameters parameters, float ratioSurface) {
        return pick(parameters.getSupportedPreviewSizes(), ratioSurface,
                CameraSizeConfig.getInstance().getPreviewSize(), parameters.getPreviewSize());
    }

    /**
     * A picture size of the preview's ratio whose short side is nearest the configured picture
     * quality, or the largest one when largest is set.
     */
    public static Camera.Size getPictureSize(Context context, boolean largest, Camera.Parameters parameters,
                                             Size screen, Size preview, int rotCamera) {
        float ratio = preview.mHeight == 0 ? 0 : Math.max(preview.mWidth, preview.mHeight) * 1.0F / Math.min(preview.mWidth, preview.mHeight);
        int quality = largest ? Integer.MAX_VALUE : CameraSizeConfig.getInstance().getPictureSize();
        return pick(parameters.getSupportedPictureSizes(), ratio, quality, parameters.getPictureSize());
    }

    private static Camera.Size pick(List<Camera.Size> sizes, float ratio, int quality, Camera.Size fallback) {
        if (sizes == null || sizes.isEmpty()) {
            return fallback;
        }
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        long bestSideDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            float r = Math.max(s.width, s.height) * 1.0F / Math.min(s.width, s.height);
            float ratioDiff = Math.round(Math.abs(r - ratio) * 100) / 100F;
            long sideDiff = Math.abs((long) Math.min(s.width, s.height) - quality);
            if (ratioDiff < bestRatioDiff || (ratioDiff == bestRatioDiff && sideDiff < bestSideDiff)) {
                best = s;
                bestRatioDiff = ratioDiff;
                bestSideDiff = sideDiff;
            }
        }
        return best;
    }
}
