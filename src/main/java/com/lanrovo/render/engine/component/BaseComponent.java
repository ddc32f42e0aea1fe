/*
 * Holds the state every render component shares: the context, the target FBO, the input texture,
 * the type and order, and flags set by the host. Subclasses implement render and isTerminal. A
 * host sets the FBO and input, calls render, and reads getOutputTexture to feed the next
 * component.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.advanceditor.editbase.component.ComponentType;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * 渲染组件
 */
public abstract class BaseComponent {
    public interface ComponentListener {
        void onFilterChanged(Filter filter, int progress);

        void onVisibilityChanged(boolean isVisible);
    }

    protected Context context;

    protected FBO fbo;
    protected Texture inputTexture;

    protected boolean visible = true;
    protected ComponentType type;
    protected int order;
    protected boolean mirrored;
    protected int frameIndex;
    protected int chainIndex;
    /**
     * Set by the host and read by subclasses; StickerSingleComponent forwards mirrored,
     * needsUpdate and bypass to its sub-components.
     */
    protected int sortIndex;
    protected boolean enabled;
    protected boolean needsUpdate;
    protected boolean bypass;
    protected ComponentListener listener;
    protected int componentId;

    public BaseComponent(Context context, ComponentType type) {
        this.context = context;
        this.type = type;
    }

    //初始化组件
    public void init(Context context, boolean isReInit) {
        this.context = context;
        // componentId is this object's hashCode at init time.
        this.componentId = hashCode();
        // order is taken from the type here, not in the constructor, so it stays 0 until init
        // runs; setOrder can override it later.
        this.order = type.order();
    }

    public void setInputTexture(Texture texture) {
        this.inputTexture = texture;
    }

    public Texture getOutputTexture() {
        // Returns the FBO texture whenever an FBO is attached, whether or not render drew into it;
        // without an FBO the input passes through unchanged.
        if (fbo != null) {
            return fbo.getTexture();
        }
        return inputTexture;
    }

    public void setFbo(FBO fbo) {
        this.fbo = fbo;
    }

    /**
     * Empty by default; subclasses holding GL programs override it.
     */
    public void release() {

    }

    public abstract boolean render();

    public ComponentType getType() {
        return type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public void setSortIndex(int index) {
        this.sortIndex = index;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public abstract boolean isTerminal();

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
