/* A ResponseCallback whose failure method is named onFail. */
package com.cydelor.common.network;

public abstract class BaseCallback<T> extends ResponseCallback<T> {

    protected abstract void onFail(String errorMsg);

    @Override
    protected void onFailure(String errorMsg) {
        onFail(errorMsg);
    }
}
