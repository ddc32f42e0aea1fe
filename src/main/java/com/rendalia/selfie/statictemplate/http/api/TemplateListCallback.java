/*
 * Receives the result of a template list request: the parsed BeanInfo entries or the failure.
 */
package com.rendalia.selfie.statictemplate.http.api;

import com.rendalia.selfie.statictemplate.http.model.ResourceRepo;

import java.util.List;

public interface TemplateListCallback {
    void onSuccess(List<ResourceRepo.Body.BeanInfo> list);

    void onError(Throwable throwable);
}
