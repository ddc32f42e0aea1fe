/*
 * Warps face shape with FacialShapeEngine. setLandmarks flattens all faces' landmark arrays into
 * one reused buffer and derives faceCount from it, and setLevel copies the shape levels. render
 * maps the flattened points, which creates or rebuilds the engine at the input texture's size. It
 * then passes the input texture, the FBO texture, the levels, the points and the face count to
 * engine.process. The mapped points are also exposed through getFacePoints.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facialshape.FacialShapeEngine;

public class FacialShapComponent extends BaseComponent
{

    private static final String TAG = "FacialShapComponent";

    /**
     * Created lazily by setSize on the first render that reaches mapLandmarks.
     */
    private FacialShapeEngine engine = null;
    /**
     * The reference is never replaced; setLevel copies values into it through set.
     */
    private FacialShapeLevel level = new FacialShapeLevel();
    /**
     * Landmarks of all usable faces, concatenated in input order.
     */
    private float[] landmarks;
    private int faceCount = 0;

    public FacialShapComponent(Context ctx)
    {
        super(ctx, ComponentType.FacialShape);
        init(ctx, false);
    }

    private int width = 0;
    private int height = 0;
    private int spare = 0;

    /**
     * A zero dimension is ignored. The first valid size creates the engine, and a changed size
     * releases and recreates it.
     */
    public void setSize(int width, int height)
    {
        if (width == 0 || height == 0)
        {
            return;
        }

        if (this.width == 0 || this.height == 0)
        {
            if (engine == null)
            {
                engine = new FacialShapeEngine(context, width, height);
            }

            this.width = width;
            this.height = height;
        }
        else if (this.width != width || this.height != height)
        {
            if (engine != null)
            {
                engine.release();
                engine = null;
            }
            engine = new FacialShapeEngine(context, width, height);
            this.width = width;
            this.height = height;
        }

    }

    @Override
    public void release()
    {
        if (engine != null)
        {
            engine.release();
            engine = null;
        }
        width = 0;
        height = 0;
    }

    @Override
    public void setInputTexture(Texture texture)
    {
        super.setInputTexture(texture);
    }

    private boolean mirror = false;

    public void setMirror(boolean val)
    {
        mirror = val;
    }

    @Override
    public void setFbo(FBO fbo)
    {
        super.setFbo(fbo);
    }

    private float[] facePoints = null;

    public float[] getFacePoints()
    {
        return facePoints;
    }

    @Override
    public boolean render()
    {
        if(fbo == null || landmarks == null)
        {
            return false;
        }

        // faceCount is 0 when no face array was long enough or when DetectUtils.getFaceCountNum()
        // is 0.
        if(faceCount == 0 || !visible)
        {
            return false;
        }

        float[] pointsArray = mapLandmarks(inputTexture.getWidth(), inputTexture.getHeight());
        // Updated even when mapping fails, so getFacePoints returns null after such a frame.
        facePoints = pointsArray;

        if(pointsArray == null)
        {
            return false;
        }

        // The engine is null only if the input size had a zero dimension. The call reports true
        // here, but the FBO is not written.
        if (engine == null)
        {
            return true;
        }

        engine.process(inputTexture.getTexName(), fbo.getTexName(), level, pointsArray, faceCount);
        return true;
    }

    @Override
    public boolean isTerminal()
    {
        return false;
    }

    public void setLevel(FacialShapeLevel newLevel)
    {
        if (newLevel != null)
        {
            level.set(newLevel);
        }
    }

    /**
     * Works in two passes over the same filter. The first sums the lengths of arrays that are
     * non-null and hold at least 2N floats, where N is DetectUtils.getFaceCountNum(). The second
     * copies those arrays back to back. An empty outer array leaves a zero-length buffer and
     * faceCount 0.
     */
    public void setLandmarks(float[][] multiFaceLandmarks)
    {
        if(multiFaceLandmarks == null)
        {
            landmarks = null;
            faceCount = 0;
            return ;
        }

        int size = 0;
        for (float[] landmark : multiFaceLandmarks)
        {
            if(landmark == null || landmark.length < (DetectUtils.getFaceCountNum() * 2))
            {
                continue;
            }
            size += landmark.length;
        }

        // The buffer is reused when the total length is unchanged, so steady frames do not
        // allocate.
        if(landmarks == null || landmarks.length != size)
        {
            landmarks = new float[size];
        }

        // Integer division per 2N floats. For example, two faces of 2N floats each give 4N and a
        // count of 2. The zero check avoids dividing by zero.
        faceCount = DetectUtils.getFaceCountNum() == 0 ? 0 : (landmarks.length / (DetectUtils.getFaceCountNum() * 2)) ;

        int offset = 0;
        for (float[] landmark : multiFaceLandmarks)
        {
            if(landmark == null || landmark.length < (DetectUtils.getFaceCountNum() * 2))
            {
                continue;
            }
            System.arraycopy(landmark, 0, landmarks, offset, landmark.length);
            offset += landmark.length;
        }

    }

    private float[] mapLandmarks(int width, int height)
    {
        setSize(width, height); // 隐士改变size，并回收
        if (fbo == null || landmarks == null || faceCount == 0) // 必须在改变后，回收后，检查
        {
            return null;
        }

        // Converts using the inherited needsUpdate, the inverse of mirrored, and sortIndex.
        float[] mappedLandmarks = DetectUtils.revertProcessMarks(landmarks, needsUpdate, !mirrored, sortIndex, width, height);
        return mappedLandmarks;
    }


    private int rotation = 0;

    public void setRotation(int rotation){
        this.rotation = rotation;
    }
}
