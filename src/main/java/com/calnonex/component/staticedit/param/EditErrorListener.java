/*
 * Callback interface through which an editing error is reported as an EditErrorState.
 */
package com.calnonex.component.staticedit.param;

/**
 * 编辑错误监听器
 */
public interface EditErrorListener {

    void onError(EditErrorState state);

}
