/*
 * A Retrofit callback that sorts an answer into onSuccess (an HTTP success whose BaseModel, if
 * any, has code 200) or onFailure with a message (HTTP error, other code, or no answer at all).
 */
package com.cydelor.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<T> implements Callback<T> {

    protected abstract void onSuccess(T result);

    protected abstract void onFailure(String errorMsg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (!response.isSuccessful() || body == null) {
            onFailure("http " + response.code());
        } else if (body instanceof BaseModel && ((BaseModel<?>) body).code != 200) {
            onFailure("code " + ((BaseModel<?>) body).code + ": " + ((BaseModel<?>) body).msg);
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(String.valueOf(t.getMessage()));
    }
}
