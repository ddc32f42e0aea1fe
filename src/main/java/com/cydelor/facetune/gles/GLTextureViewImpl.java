/*
 * Shows a picture in a GL texture view and turns touch input into either view pan and zoom or
 * brush strokes passed to an EffectRender. onTouch routes each event: two pointers go to pinch and
 * pan, single pointers in move mode pan the view and detect tap or double tap, and otherwise
 * single pointers draw. Both touch paths change the shared scaleMatrix; animated changes go
 * through MatrixAnimator, which calls back onRefresh while touches are ignored. Drawn points are
 * mapped back through the inverse of scaleMatrix into picture pixels, sent to the renderer on the
 * GL thread, and stored per stroke in pathMap. setHandler, setRenderer and setPicSize must be
 * called before touches and surface setup use them.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.ui.transform.MatrixAnimator;
import com.cydelor.ui.transform.MatrixRefreshListener;

import java.util.HashMap;
import java.util.Map;

public class GLTextureViewImpl extends BaseGLTextureView implements View.OnTouchListener ,MatrixRefreshListener{

    public static interface Callback{
    }

    private boolean canTouch = false;
    protected Matrix scaleMatrix = null;

    /**
     * Set on a single-pointer ACTION_DOWN in move mode; later single-pointer events are handled
     * only while it stays true, and a two-pointer event clears it.
     */
    private boolean touchActive = false; //是否响应touch事件
    /**
     * touchSlop is static, so the first instance converts the 50 dp default to pixels and this
     * flag stops later instances converting it again.
     */
    private static boolean slopInitialized = true;
    private static int touchSlop = 50;
    private long lastDownTime = 0;

    protected MatrixAnimator matrixHelper = null;
    private String tag = "GLTextureViewImpl";

    private long lastFrameTime;



    protected float lastX;
    protected float lastY;
    protected float lastSecondX;
    protected float lastSecondY;

    protected float downX;
    protected float downY;

    private EffectRender renderer;
    private Context context;
    private String filePath;

    private int viewWidth;
    private int viewHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean surfaceSizeSet;
    private int picWidth;
    private int picHeight;
    private boolean moveMode;
    private float startX;
    private float startY;

    //画图编辑界面 信息存储类
    private Map<Integer, SparseArray<Float>> pathMap = new HashMap<>();
    private int pathIndex;
    private int pointIndex;
    private Callback callback;
    private Handler handler;
    private float scale = 1.0F;

    public Map<Integer, SparseArray<Float>> getPathMap() {
        return pathMap;
    }

    private Runnable tapRunnable = new Runnable() {
        public void run() {
            onTapConfirmed();
        }
    };
    private RenderDoneCallback renderDoneCallback;

    public interface RenderDoneCallback{
        void onRenderDone();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRenderDoneCallback(RenderDoneCallback renderDoneCallback) {
        this.renderDoneCallback = renderDoneCallback;
    }

    @Override
    public void enentEmpty(boolean empty,int count) {
        Log.e(tag, "enentEmpty() called with: empty = [" + empty + "], size = [" + count + "]");
        //只有操作触发 且 重绘完成回调
        if (empty && count != 0){
                resetRender();
                if (count == 1){
                    if (renderDoneCallback !=null)
                        renderDoneCallback.onRenderDone();
                }

        }
    }

    //撤销结果重绘
    public Map<Integer,SparseArray<Float>> getLastPath(){
        Map<Integer,SparseArray<Float>> map = new HashMap<>();
        map.put(0,pathMap.get(pathMap.size() - 1));
        pathMap.remove(pathMap.size() - 1);//移除最后一步
        pathIndex--;
        return map;
    }


    //重置保存的路径
    public void clearPaths(){
        pathMap.clear();
        pathIndex = 0;
    }

    public void setfilePath(String filePath){
        this.filePath = filePath;
    }

    //接收edit 图片传入
    public void setPicSize(int width,int height){
        this.picWidth = width;
        this.picHeight = height;
    }

    public void setMoveFlag(boolean flag){
        moveMode = flag;
    }

    public GLTextureViewImpl(Context context) {
        this(context, null);
    }

    public GLTextureViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initialize();
        this.context = context;
    }

    private void initialize() {
        scaleMatrix = new Matrix();
        matrixHelper = new MatrixAnimator();
        // The first view converts touchSlop from dp to pixels and stores it for all later views.
        if(slopInitialized) {
            touchSlop = DisplayUtil.dpToPx(getContext(), touchSlop);
            slopInitialized = false;
        }
    }

    /**
     * Keeps a typed reference so touch code can call setBrushSize, startPath and movePath
     * directly.
     */
    public void setRenderer(EffectRender renderer) {
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    public void setIsCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // A non-opaque TextureView lets content behind it show through transparent pixels.
        setOpaque(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Because && binds tighter than ||, the size is taken when surfaceWidth is 0, or when
        // surfaceHeight is 0 and no size was set yet. After a first nonzero size, later surfaces
        // keep it.
        if(surfaceWidth == 0 || surfaceHeight == 0 && !surfaceSizeSet) {
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            surfaceSizeSet = true;
        }

        // Fits the picture into the surface, keeping its aspect ratio. For example, a 4000x3000
        // picture on a 1080x1920 surface gives 1080x810. picWidth and picHeight must already be
        // set and nonzero.
        if (picWidth>picHeight){
            viewWidth = surfaceWidth;
            viewHeight = surfaceWidth * picHeight / picWidth;
            if (viewHeight > surfaceHeight){
                float scale = picWidth * 1.0f/picHeight;
                if (scale == 0) scale = 1;
                viewWidth = (int) (surfaceHeight*scale);
                viewHeight = surfaceHeight;
            }

        }else {
            // For example, a 3000x4000 picture on 1080x1920 gives scale 1.333. Since
            // 1080*1.333=1440<1920, the view is 1080x1440. Otherwise height fills the surface and
            // width is height divided by scale.
            float scale = picHeight * 1.0f/ picWidth;
            if(surfaceWidth * scale < surfaceHeight){
                viewWidth = surfaceWidth;
                viewHeight = picHeight * surfaceWidth/picWidth;
            }else {
                viewWidth =(int) (surfaceHeight /scale );
                viewHeight = surfaceHeight;
            }

        }

        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReset() {
        scaleMatrix = new Matrix();
        setTransform(scaleMatrix);
        super.onReset();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // handler must have been set through setHandler before release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //默认是拖动 所以不能移动
        if (!canTouch) {
            return false;
        }

        // Touches are dropped while an animated matrix change runs, so they cannot fight the
        // animator over scaleMatrix.
        if(matrixHelper.isAnimating()) {
            return false;
        }

        //移动图片
        if (super.onTouchEvent(event)) {
            return true;
        }

        if(event.getPointerCount() == 2) {
            if(touchActive) {
                touchActive = false;
            }
            boolean handle = handleMultiTouch(event);
            if(handle) {
                invalidate();
            }
            return handle;
        }

        if (moveMode){
            if (super.onTouchEvent(event)) {
                return true;
            }

            if(event.getPointerCount() != 1) {
                return false;
            }
            boolean handle = false;
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                touchActive = true;
            }
            else if(!touchActive) {
                return false;
            }
            handle = handleSingleTouch(event);
            if(handle) {
                invalidate();
            }
            return handle;

        }

        //以下为画笔编辑情况下的滑屏操作
        if (event != null) {
            // View-to-surface ratios, applied about the surface center, shrink scaleMatrix onto
            // the fitted picture area. The inverse of that product maps a touch back to unzoomed
            // view coordinates.
            float xscale = (float) viewWidth * 1.0f / surfaceWidth;
            float yscale = (float) viewHeight * 1.0f / surfaceHeight;
            //转换matrix
            float[] values = new float[9];
            Matrix transfMatrix = new Matrix(scaleMatrix);
            transfMatrix.preScale(xscale,yscale,surfaceWidth / 2,surfaceHeight / 2);
            Matrix invertMatrix = new Matrix();
            transfMatrix.invert(invertMatrix);
            invertMatrix.getValues(values);

            //反算回原来的值
            if (values[0] != 1.0f){
                if (values[0] < 0.5){
                    renderer.setBrushSize(picWidth * 0.1f* 2 * values[0]);
                }else {
                    renderer.setBrushSize(picWidth * 0.1f);
                }
            }

            // Applies the first two rows of the inverse matrix to the touch point by hand.
            float X = values[0] * event.getX() + values[1] * event.getY() + values[2]; //拉扯后的x
            float Y = values[3] * event.getX() + values[4] * event.getY() + values[5]; //拉扯后的y

            // Scales view coordinates into picture pixels, so strokes match the picture's own
            // resolution.
            float x = X /(v.getWidth() * 1.0f) * picWidth;            //user 画的坐标 (已还原)
            float y = Y /(v.getHeight() * 1.0f) * picHeight;
            if (event.getAction() == MotionEvent.ACTION_DOWN) { //第一画的点
                SparseArray<Float> arr = new SparseArray<>();
                // Starts a new stroke's point list under the current pathIndex. After a CANCEL the
                // index is not advanced, so the next stroke replaces this one.
                pathMap.put(pathIndex,arr);
                renderer.startPath(x,y);
                this.startX = x;
                this.startY = y;
                // Continuous rendering shows the stroke while it is drawn; UP and CANCEL switch
                // back to rendering on demand.
                setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) { //移动的点
                // Sleeps on the touch thread so move events are handled at most about every 33 ms
                // (1000/30 in integer math).
                limitFrameRate(30);
                final float pointX = x;
                final float pointY = y;
                //同坐标点不绘制
                if (startX != x || startY != y) {
                    //绘制此前要获取最后一个点的x，y
                    final float segStartX = startX;
                    final float segStartY = startY;
                    startX = pointX;
                    startY = pointY;
                    queueEvent(new MoveTask(segStartX,segStartY,x,y) {
                                @Override
                                public void run() {//此处在GLThread
                                    // Uses the start point captured on the touch thread, so each
                                    // queued segment starts where the previous one ended.
                                    GLTextureViewImpl.this.renderer.movePath(segStartX, segStartY, pointX,pointY);
                                }
                            }
                    );
                    if (pathMap != null && pathMap.get(pathIndex) != null){
                        // Each move adds two keys, x then y, so a stroke with n segments fills
                        // keys 0 to 2n-1.
                        pathMap.get(pathIndex).put(pointIndex++,pointX);
                        pathMap.get(pathIndex).put(pointIndex++,pointY);
                    }
                }
            } else  if (event.getAction() == MotionEvent.ACTION_UP){//move up 停止绘制
                Log.e(tag, "onTouch: UP" );
                setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                pointIndex = 0;
                // Ends the stroke: the next point list starts at key 0 under the next stroke
                // number.
                pathIndex++;
            }else if (event.getAction() == MotionEvent.ACTION_CANCEL){
                Log.e(tag, "onTouch: CANCEL" );
                setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
            return true;
        }else{
            return false;
        }
    }

    public float getScale() {
        return scale;
    }
    /**
     * Works out how much of the target frame time has passed since the last call and sleeps for
     * the rest. The time stamp is taken after sleeping, so the next interval counts from now.
     */
    protected void limitFrameRate(int framesPerSecond){
        long elapsedFrameTime = SystemClock.elapsedRealtime() - lastFrameTime;
        long expectedFrameTime = 1000 / framesPerSecond;
        long timeToSleep = expectedFrameTime - elapsedFrameTime;
        if(timeToSleep > 0) {
            SystemClock.sleep(timeToSleep);
        }
        lastFrameTime = SystemClock.elapsedRealtime();
    }

    protected boolean handleSingleTouch(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long downTime = event.getDownTime();
                // A second down within 300 ms and within touchSlop of the last point counts as a
                // double tap. The single-tap task still pending from the first UP is cancelled,
                // and zoom is toggled.
                if(downTime - lastDownTime < 300
                        && Math.abs(lastX - event.getX(0)) < touchSlop
                        && Math.abs(lastY - event.getY(0)) < touchSlop) {
                    handler.removeCallbacks(tapRunnable);
                    toggleZoom();
                } else {
                    lastDownTime = downTime;
                    lastX = downX = event.getX(0);
                    lastY = downY = event.getY(0);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX(0);
                float y = event.getY(0);

                float dx = x - lastX;
                float dy = y - lastY;

                // Pans by the change since the last event; lastX and lastY then move, so each move
                // adds only its own change.
                scaleMatrix.postTranslate(dx, dy);

                setTransform(scaleMatrix);

                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // On lift the view snaps back inside bounds. A short press that stayed within
                // touchSlop of its down point posts the tap 300 ms later, so a quick second down
                // can cancel it.
                clampToBounds();
                long eventTime = event.getEventTime();
                long downDelta = eventTime - event.getDownTime();
                if(downDelta < 300
                        && Math.abs(downX - event.getX(0)) < touchSlop
                        && Math.abs(downY - event.getY(0)) < touchSlop){
                        handler.postDelayed(tapRunnable, 300);
                }
                return true;
        }
        return false;
    }

    protected boolean handleMultiTouch(MotionEvent event) {
        float x, y, x2, y2;
        // ACTION_MASK strips the pointer index bits so POINTER_DOWN and POINTER_UP match whichever
        // finger changed.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX(0);
                lastY = event.getY(0);
                lastSecondX = event.getX(1);
                lastSecondY = event.getY(1);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX(0);
                y = event.getY(0);
                x2 = event.getX(1);
                y2 = event.getY(1);

                // Pan is the mean movement of both fingers; for example, fingers moving +10 and
                // +20 in x shift the matrix by 15.
                float moveX = (x - lastX + x2 - lastSecondX) / 2;
                float moveY = (y - lastY + y2 - lastSecondY) / 2;
                scaleMatrix.postTranslate(moveX, moveY);


                // Scales by the ratio of the finger distances about their midpoint, after the pan.
                float scale = pinchScale(x, y, x2, y2);
                this.scale = scale;
                scaleMatrix.postScale(scale, scale, (x + x2) / 2, (y + y2) / 2);
                float finalScale = matrixScale(scaleMatrix);
                this.scale = finalScale;
                // Caps total zoom at 8. For example, a result of 10 gives sc=0.8, a second scale
                // about the same midpoint, and 10*0.8=8.
                if (finalScale > 8) {
                    float sc = 8 / finalScale;
                    this.scale = sc;
                    scaleMatrix.postScale(sc, sc, (x + x2) / 2, (y + y2) / 2);
                }
                setTransform(scaleMatrix);

                lastX = x;
                lastY = y;
                lastSecondX = x2;
                lastSecondY = y2;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                clampToBounds();
                break;
        }
        return true;
    }

    /**
     * At the identity it animates to 8x about the view center; at any other matrix it animates
     * back to the identity.
     */
    protected boolean toggleZoom(){
        if(scaleMatrix.isIdentity()) {
            Matrix matrix = new Matrix(scaleMatrix);
            matrix.setScale(8, 8, getWidth() / 2.0f, getHeight() / 2.0f);
            applyMatrix(matrix);
        } else {
            resetMatrix();
        }
        return true;
    }

    /**
     * Runs through tapRunnable after a confirmed single tap; returns false here and does nothing.
     */
    protected boolean onTapConfirmed(){
        return false;
    }

    private void clampToBounds() {
        // Maps the view rectangle through scaleMatrix to find where the picture's left, top, right
        // and bottom edges now lie.
        float[] values = new float[] { 0f, 0f, getWidth(), getHeight() };
        scaleMatrix.mapPoints(values);
        // 不能缩小
        if(getWidth() > values[2] - values[0]) {
            resetMatrix();
            return;
        }
        float dx = 0f;
        float dy = 0f;
        // Closes any gap at an edge. For example, with a 1000-wide view and edges at 50 and 2050,
        // dx is -50, so the left edge moves to 0.
        if(values[0] > 0) {
            dx = -values[0];
        }
        else if(values[2] < getWidth()) {
            dx = getWidth() - values[2];
        }
        if(values[1] > 0) {
            dy = -values[1];
        }
        else if(values[3] < getHeight()) {
            dy = getHeight() - values[3];
        }
        if(Math.abs(dx) > 0 || Math.abs(dy) > 0) {
            Matrix matrix = new Matrix(scaleMatrix);
            matrix.postTranslate(dx, dy);
            applyMatrix(matrix);
        }
    }

    /**
     * Ratio of current to previous finger distance; for example, fingers moving from 100 to 150
     * apart give 1.5.
     */
    private float pinchScale(float x, float y, float x2, float y2){
        double dst1 = Math.sqrt((lastX - lastSecondX)
                * (lastX - lastSecondX) + (lastY - lastSecondY)
                * (lastY - lastSecondY));
        double dst2 = Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));

        return (float)(dst2 / dst1);
    }

    /**
     * Reads MSCALE_X only; that equals the zoom while the matrix holds just translation and
     * uniform scale, as the shown code builds it.
     */
    public float matrixScale(Matrix matrix){
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void resetMatrix() {
        Matrix matrix = new Matrix();
        applyMatrix(matrix);
    }

    private void applyMatrix(Matrix matrix) {
        // Animates from the current scaleMatrix to the target, with this view as the listener for
        // onRefresh.
        matrixHelper.animateTo(scaleMatrix, matrix, this);
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onRefresh(Matrix matrix) {
        // Posting through handler moves setTransform to the handler's thread, since the animator's
        // callback may come from another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setTransform(scaleMatrix);
                postInvalidate();
            }
        });
    }

}
