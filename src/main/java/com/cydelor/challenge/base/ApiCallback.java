/*
 * Turns each Retrofit reply into exactly one of the three abstract callbacks, so subclasses handle
 * only those.
 */
package com.cydelor.challenge.base;

import com.cydelor.challenge.server.response.BaseResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Sorts a community server answer: code 200 to onSuccess, another code to onError, no answer to onFailure. */
public abstract class ApiCallback<T extends BaseResponseModel<?>> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T model = response.body();
        // Retrofit leaves the body null for a non-2xx HTTP status, so that case reaches onFailure
        // with the HTTP code and message.
        if (model == null) {
            onFailure(response.code(), response.message());
        } else if (model.code == 200) {
            onSuccess(model);
        } else {
            onError(model);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Network or conversion failures use code -1, apart from any HTTP status.
        onFailure(-1, t.getMessage());
    }

    protected abstract void onSuccess(T model);

    protected abstract void onError(T model);

    protected abstract void onFailure(int code, String msg);
}
