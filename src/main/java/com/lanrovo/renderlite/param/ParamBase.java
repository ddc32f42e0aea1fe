/*
 * Base for effect parameter objects: shared encryption, resource-update and edit flags, and an
 * isDefault check that every concrete subclass must define.
 */
package com.lanrovo.renderlite.param;

public abstract class ParamBase {

    public boolean encrypted = false;

    /**
     * 素材是否被更新
     */
    public boolean resUpdated = true;

    /**
     * 是否被修改
     */
    public boolean dirty = false;

    public void markUpdated() {
        this.resUpdated = true;
    }

    abstract public boolean isDefault();

}
