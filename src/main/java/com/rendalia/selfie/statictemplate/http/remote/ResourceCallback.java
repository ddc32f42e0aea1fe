/*
 * Receives either the parsed resource bean list or the exception that ended a request.
 */
package com.rendalia.selfie.statictemplate.http.remote;

import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;

import java.util.List;

public interface ResourceCallback {
    void onSuccess(List<ResourceRepo.Body.BeanInfo> list);
    void onFailure(Throwable exception);
}
