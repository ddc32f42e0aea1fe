/*
 * Base for effects held by the render engine. The constructor registers the effect through
 * addEffect with the code value from BeautyConfig, shifted by a style offset when one is given. It
 * keeps the returned id and the engine's parameter object for that id. Subclasses change fields on
 * param and call commitParam, which pushes the update and asks the view to redraw.
 */
package com.melnetor.selfie.camera.effect;

import com.melnetor.BeautyConfig;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.renderview.UFRenderView;

public abstract class BaseEffect<T extends ParamBase > {

    protected final UFRenderView renderView;
    protected final int id;

    protected final T param;

    public BaseEffect(UFRenderView renderView, int paramId) {
        super();
        this.renderView = renderView;
        this.id = resolveId(paramId);
        this.param = fetchParam(id);
    }

    public BaseEffect(UFRenderView renderView, int paramId, int style) {
        super();
        this.renderView = renderView;
        this.id = resolveIdWithOffset(paramId, style);
        this.param = fetchParam(id);
    }

    /**
     * resolveId and fetchParam run inside the constructor, before any subclass field is
     * initialised, so overrides must not rely on those fields.
     */
    protected int resolveId(int paramId) {
        return renderView.getEngine().addEffect(paramId, BeautyConfig.getCodeValue(paramId));
    }

    protected int resolveIdWithOffset(int paramId, int offset) {
        return renderView.getEngine().addEffect(paramId, BeautyConfig.getCodeValue(paramId) + offset);
    }

    protected T fetchParam(int id) {
        return renderView.getEngine().getEffect(id);
    }

    protected void commitParam() {
        commitEngine(this.id);
    }

    /**
     * Takes an id so that a subclass holding a second engine effect can commit it too.
     */
    protected void commitEngine(int id) {
        renderView.getEngine().updateEffect(id);
        renderView.requestRender();
    }

    protected static boolean isNotNull(Object object) {
        return object != null;
    }

    public void applyEnabled(boolean enabled) {
        if(isNotNull(renderView) && isNotNull(renderView.getEngine())) {
            // An id of -1 or 0 is treated as unregistered, and the call does nothing.
            if(id != -1 && id != 0) {
                renderView.getEngine().setOptionEnabled(id, enabled);
            }
        }
    }

}
