package com.melnetor.ads;

import com.minovik.sdk.utils.MinovikError;

/**
 * 广告加载回调
 *
 * @param <ST> 成功回调时返回的对象
 */
public interface AdLoadCallback<ST> {

    /**
     * 广告加载成功
     */
    void onSuccess(ST result);

    /**
     * 广告加载失败
     */
    void onFailure(MinovikError error);

}
