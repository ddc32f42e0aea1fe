/*
 * Draws one sticker, a four-grid of stickers, or a timed pipeline of stickers into this
 * component's fbo by handing the work to up to four StickerSingleComponent children. setSticker
 * reads a StickerConfigInfo from the sticker directory, rebuilds the children, creates or frees
 * the extra FBO fbo2, tells the listener whether the grid is active and chooses a filter. render
 * then either has each grid child draw into fbo2 and blends its output into grid cell i of fbo, or
 * lets the single child draw straight into fbo. For pipeline stickers, render first calls
 * updatePipeLine, which replaces slot 0 when a frame counter reaches a step's count. The setters
 * pass values on to every non-null child, and the cached size, needsUpdate and mirrored values are
 * given to children that are created later.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.PipeLineInfo;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.program.BlendProgram;
import com.lanrovo.render.engine.program.EmptyFilterProgram;
import com.lanrovo.render.engine.sticker.StickerCallback;
import com.lanrovo.render.engine.sticker.StickerRenderer;
import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.RestoreUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * 贴纸多份绘制
 * 用于四宫格和 pipeline 贴纸
 */
public class StickerMultiComponent extends BaseComponent {

    private static final String TAG = StickerMultiComponent.class.getSimpleName();

    private static final float preEnlargeLevel = StickerConfigInfo.PRE_ENLARGE_LEVEL;
    private static final float preSlimLevel = StickerConfigInfo.PRE_SLIM_LEVEL;

    private StickerCallback stickerCallback;

    /**
     * Slot 0 serves single and pipeline stickers and slots 0 to 3 serve the four-grid; setSticker
     * nulls every slot past the active count, and the loops treat the first null slot as the end.
     */
    private StickerSingleComponent[] stickerComponents = new StickerSingleComponent[4];
    private EmptyFilterProgram mainProgram;
    private BlendProgram postProgram = null;
    /**
     * Exists only while a four-grid config is active; every grid child renders into this shared
     * buffer before its output is blended into fbo.
     */
    private FBO fbo2 = null;


    private int viewWidth = 0;
    private int viewHeight = 0;

    private String stickerPath = null;
    private StickerConfigInfo configInfo = null;
    private StickerRenderer renderer = null;

    //pipeline
    private int pipeLineCounter = 0;
    /**
     * Step i of the pipeline pairs with pipeLineStickerDirs[i]; both are set only by setSticker
     * for pipeline configs and are never cleared when a different sticker is chosen.
     */
    private PipeLineInfo[] pipeLineInfos = null;
    private String[] pipeLineStickerDirs = null;

    /**
     * Read only when a filter is chosen in setSticker; true forces the origin filter key instead
     * of the one from RestoreUtil.
     */
    private boolean restoreFilter = false;

    public StickerMultiComponent(Context context) {
        super(context, ComponentType.StickerMulti);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean forceCreate) {
        super.init(context, forceCreate);

        // Slot 0 exists from construction, so the single-sticker branch of render has a child
        // before any setSticker call.
        renderer = new StickerRenderer();
        this.stickerComponents[0] = new StickerSingleComponent(context);
    }

    /**
     * The children, fbo2 and both programs are freed and the child array is nulled, so the setter
     * loops that check stickerComponents become no-ops afterwards.
     */
    @Override
    public void release() {
        if (fbo2 != null) {
            fbo2.uninitFBO();
            fbo2 = null;
        }

        if (stickerComponents != null && stickerComponents.length > 0) {
            for (int i = 0; i < stickerComponents.length; i++) {
                if (stickerComponents[i] != null) {
                    stickerComponents[i].release();
                    stickerComponents[i] = null;
                }
            }
            stickerComponents = null;
        }

        if (postProgram != null) {
            postProgram.recycle();
            postProgram = null;
        }

        if (mainProgram != null) {
            mainProgram.recycle();
            mainProgram = null;
        }
    }

    @Override
    public boolean render() {
        // fbo and inputTexture must be set by the caller before each frame; without either nothing
        // is drawn and false is returned.
        if (this.fbo == null || this.inputTexture == null) {
            return false;
        }

        // The pipeline is advanced once per render call before drawing, so pipeLineCounter counts
        // rendered frames.
        if (this.configInfo != null && this.configInfo.isPipeLine()) {
            if (pipeLineInfos != null) {
                //deal with pipeline change event
                updatePipeLine();
            }
        }

        int width = this.inputTexture.getWidth();
        int height = this.inputTexture.getHeight();

        // Each grid child reads the original inputTexture and never the previous child's output,
        // because curTexture is reset at the top of every pass.
        if (this.configInfo != null && this.configInfo.isFourGrid()) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                // If fbo2 is missing or a slot is empty, the loop stops and render falls through
                // to return false, even though earlier cells were already drawn into fbo.
                if (fbo2 == null || stickerComponents[i] == null) {
                    break;
                }

                Texture curTexture = this.inputTexture;
                if (stickerComponents[i] != null) {
                    // fbo2 is shared by all four children, so it is resized to the input size
                    // before each one draws.
                    fbo2.setTexSize(width, height);
                    stickerComponents[i].setFbo(fbo2);
                    stickerComponents[i].setInputTexture(curTexture);

                    boolean flag = stickerComponents[i].render();
                    if (!flag) {
                        LogUtil.d(TAG, "four grid draw failed!!!");
                        return false;
                    }

                    Texture output = stickerComponents[i].getOutputTexture();
                    curTexture = output;
                }

                if (postProgram == null) {
                    postProgram = new BlendProgram();
                }

                // fbo is bound once per cell and drawGrid receives the cell index, so each pass
                // adds one blended cell to the same output buffer.
                fbo.setTexSize(width, height);
                fbo.bindFrameBuffer();
                postProgram.setInputTexture(curTexture);
                postProgram.drawGrid(i);
                fbo.unbindFrameBuffer();

                // Success is reported only after the fourth cell (i == 3); for example, with all
                // four slots filled, passes 0 to 3 each draw one cell and the last returns true.
                if (i == 3) {
                    return true;
                }
            }
        } else {
            // Single and pipeline stickers draw straight into this component's fbo, so the child's
            // output is this component's output.
            if (stickerComponents[0] != null) {
                Texture curTexture = this.inputTexture;

                fbo.setTexSize(width, height);
                stickerComponents[0].setFbo(fbo);
                stickerComponents[0].setInputTexture(curTexture);
                boolean flag = stickerComponents[0].render();
                if (flag) {
                    return true;
                }

                LogUtil.d(TAG, "single sticker draw failed!!!");
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    /**
     * Every step whose conditionBean.count equals the current counter replaces slot 0 with a new
     * child loaded from that step's directory, and the counter goes up once after the scan. For
     * example, with counts 0 and 30, step 0 loads on the first frame and step 1 on the
     * thirty-first.
     */
    private void updatePipeLine() {
        for (int i = 0; i < pipeLineInfos.length; i++) {
            if (pipeLineCounter == pipeLineInfos[i].conditionBean.count) {
                if (stickerComponents[0] != null) {
                    stickerComponents[0].release();
                }

                StickerSingleComponent tmpStickerComponent = null;
                if (pipeLineStickerDirs != null && pipeLineStickerDirs.length >= i) {
                    tmpStickerComponent = new StickerSingleComponent(context);
                    tmpStickerComponent.setPreviewSize(viewWidth, viewHeight);
                    tmpStickerComponent.setStickerPath(pipeLineStickerDirs[i]);
                }

                if (tmpStickerComponent != null) {
                    final PipeLineInfo pipeLineInfo = configInfo.getmPipeLineInfos()[i];
                    final int count = i;

                    if (stickerComponents[0] != null) {
                        stickerComponents[0].release();
                    }
                    stickerComponents[0] = tmpStickerComponent;

                    // When a step with repeat 0 finishes a loop, the last step sets the counter
                    // back to 0 so the sequence starts again from the step whose count is 0; any
                    // other step reloads its own stickers in place.
                    stickerComponents[0].setLoopListener(new StickerComponent.LoopListener() {
                        @Override
                        public void onLoopCompleted() {
                            if (pipeLineInfo.conditionBean.repeat == 0) {
                                if (count == pipeLineInfos.length - 1) {
                                    pipeLineCounter = 0;
                                } else {
                                    stickerComponents[0].reloadStickers();
                                }
                            }
                        }
                    });

                    // The shared renderer is pointed at the new child's config, so later face
                    // updates use the active step's settings.
                    renderer.setStickerConfig(stickerComponents[0].getConfigInfo(), this.stickerCallback);
                }
            }
        }
        pipeLineCounter++;
    }

    private void applyFilter(Filter filter, int idx) {
        if (this.listener != null) {
            this.listener.onFilterChanged(filter, idx);
        }
    }

    public void setSticker(String stickerPath, StickerCallback callback) {
        // A repeated non-empty path returns early and keeps the current children; an empty path
        // always rebuilds, because the field then keeps the empty value.
        if (!TextUtils.isEmpty(stickerPath) && stickerPath.equals(this.stickerPath)) {
            return;
        }

        this.stickerPath = stickerPath;
        if (!TextUtils.isEmpty(stickerPath)) {
            this.configInfo = new StickerConfigInfo(context, stickerPath + "/Scene/Config");
        } else {
            // Only the local variable takes the default bundle path; it selects the default config
            // here and the default filter at the end of this method.
            stickerPath = "sticker/-1000.bundle";
            this.configInfo = new StickerConfigInfo(this.context, stickerPath + "/Scene/" + "Config");
        }

        stickerCallback = callback;
        renderer.setStickerConfig(this.configInfo, this.stickerCallback);

        String[] newStickerPaths = null;
        String[] newFilterClassNames = null;

        if (this.configInfo != null) {
            if (this.configInfo.isFourGrid()) {
                newFilterClassNames = this.configInfo.getFourGridsFilterClassName();
                newStickerPaths = this.configInfo.getFourGridsStickerDirs();

                if (fbo2 == null) {
                    fbo2 = new FBO();
                    fbo2.initFBO();
                }
            } else {
                if (this.configInfo.isPipeLine()) {
                    newFilterClassNames = this.configInfo.getPipeLineFilters();
                    newStickerPaths = this.configInfo.getPipeLineStickerDirs();

                    pipeLineInfos = configInfo.getmPipeLineInfos();
                    pipeLineStickerDirs = newStickerPaths;
                } else {
                    // A plain sticker has one child loaded from the Scene folder, filtered with
                    // the config's filter class name.
                    newStickerPaths = new String[] { stickerPath + "/Scene/" };
                    newFilterClassNames = new String[] { this.configInfo.getFilterClassName() };
                }

                // fbo2 is freed whenever the new config is not a four-grid, so render's grid
                // branch cannot use a stale buffer.
                if (fbo2 != null) {
                    fbo2.uninitFBO();
                    fbo2 = null;
                }
            }
        }

        if (this.stickerComponents != null && newStickerPaths != null) {
            // Four children for a grid and one otherwise; both new arrays must hold at least that
            // many entries, and each new child takes the cached view size, needsUpdate and
            // mirrored values.
            int count = this.configInfo.isFourGrid() ? 4 : 1;
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (i < count) {
                    if (this.stickerComponents[i] != null) {
                        this.stickerComponents[i].release();
                        this.stickerComponents[i] = null;
                    }
                    this.stickerComponents[i] = new StickerSingleComponent(context);
                    this.stickerComponents[i].setPreviewSize(this.viewWidth, this.viewHeight);
                    this.stickerComponents[i].setStickerPath(newStickerPaths[i]);
                    this.stickerComponents[i].setFilter(newFilterClassNames[i], 0);
                    this.stickerComponents[i].setNeedsUpdate(this.needsUpdate);
                    this.stickerComponents[i].setMirrored(this.mirrored);
                } else {
                    if (this.stickerComponents[i] != null) {
                        this.stickerComponents[i].release();
                        this.stickerComponents[i] = null;
                    }
                }
            }
        }

        // The listener learns about grid mode before the filter change below is sent.
        if (this.listener != null) {
            this.listener.onFourGridChanged(this.configInfo.isFourGrid());
        }

        // This is true for the default bundle path set above, so an empty sticker path takes the
        // default filter and any other path takes the config's filter.
        if ("sticker/-1000.bundle".endsWith(stickerPath)) {
            applyDefaultFilter();
        } else {
            applyConfigFilter(this.configInfo);
        }
    }

    /**
     * The result always has four rows; rows from the first empty slot onward stay null.
     */
    public int[][] getStickerIndices() {
        if (this.stickerComponents != null) {
            int[][] indices = new int[this.stickerComponents.length][];
            for (int i = 0; i < indices.length; i++) {
                if (this.stickerComponents[i] == null) {
                    break;
                }
                indices[i] = this.stickerComponents[i].getFaceIndexes();
            }
            return indices;
        }
        return null;
    }

    /**
     * indices must have a row for every non-null slot; a missing row causes an out-of-bounds
     * error.
     */
    public void setStickerIndices(int[][] indices) {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setFaceIndexes(indices[i]);
                }
            }
        }
    }

    public void setIntensity(float intensity) {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setFaceScale(intensity);
                }
            }
        }
    }

    public void updateLandMarks(float[][] landMarks, float[][] btLevelParams, float[][] reAlignParams,
                                float[][] scaleFactor, float[][] yuvSize, float[] poseAngle, int gesture, int frameIndex, int chainIndex) {
        this.frameIndex = frameIndex;
        this.chainIndex = chainIndex;

        renderer.updateFaces(landMarks, this.needsUpdate, this.bypass);

        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].updateFaceData(landMarks, btLevelParams, reAlignParams, scaleFactor, yuvSize, poseAngle, gesture, frameIndex, chainIndex, renderer);
                }
            }
        }
    }

    /**
     * The size is cached only while the child array exists; setSticker and updatePipeLine use it
     * to size children they create later.
     */
    public void setSize(int width, int height) {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setPreviewSize(width, height);
                }
            }

            this.viewWidth = width;
            this.viewHeight = height;
        }
    }

    public void setEnlargeLevel(float level) {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setEnlargeEyeLevel(level);
                }
            }
        }
    }

    public void setSlimLevel(float level) {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setSlimFaceLevel(level);
                }
            }
        }
    }

    public void setRestoreFilter(boolean restore) {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setSkipMakeup(restore);
                }
            }
            // Stored so that the next setSticker picks the origin filter rather than the restored
            // one.
            this.restoreFilter = restore;
        }
    }

    public void reset() {
        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].refreshLevels();
                }
            }
        }
    }

    @Override
    public void setNeedsUpdate(boolean needsUpdate) {
        super.setNeedsUpdate(needsUpdate);

        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setNeedsUpdate(needsUpdate);
                }
            }
        }
    }

    @Override
    public void setMirrored(boolean mirrored) {
        super.setMirrored(mirrored);

        if (this.stickerComponents != null && this.stickerComponents.length > 0) {
            for (int i = 0; i < this.stickerComponents.length; i++) {
                if (this.stickerComponents[i] != null) {
                    this.stickerComponents[i].setMirrored(mirrored);
                }
            }
        }
    }

    /**
     * With restoreFilter set, the key is the origin filter; otherwise it comes from RestoreUtil,
     * and an empty key sends a null filter to the listener.
     */
    private void applyDefaultFilter() {
        String filterKey = "filters/origin/origin";
        if (!this.restoreFilter) {
            filterKey = RestoreUtil.getFilter(context);
        }

        Filter filter = (TextUtils.isEmpty(filterKey)) ? null : new Filter(context, filterKey);
        applyFilter(filter, 0);
    }

    private void applyConfigFilter(StickerConfigInfo configInfo) {
        if (configInfo.isFourGrid()) {
            // A grid sends a null filter because each grid child already got its own filter class
            // in setSticker.
            applyFilter(null, 0);
        }else {
            String filterClassName = configInfo.getFilterClassName();
            Filter filter = null;

            // A config without a filter class falls back to the same origin or restored choice as
            // applyDefaultFilter.
            if (TextUtils.isEmpty(filterClassName)) {
                String filterKey = "filters/origin/origin";
                if (!this.restoreFilter) {
                    filterKey = RestoreUtil.getFilter(context);
                }

                filter = (TextUtils.isEmpty(filterKey)) ? null : new Filter(context, filterKey);
                applyFilter(filter, 0);
            } else {
                filter = FilterMapHelper.getInstance(this.context).getFilterByPath(filterClassName);
                applyFilter(filter, 0);
            }
        }
    }
}
