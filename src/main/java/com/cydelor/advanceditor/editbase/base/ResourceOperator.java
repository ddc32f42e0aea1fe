/*
 * Operations a host supplies for shop resources: loading lists, purchase and login with boolean
 * callbacks, downloads reporting to ResourceLoadListener, and an availability check.
 */
package com.cydelor.advanceditor.editbase.base;

public interface ResourceOperator {
    void load();

    void loadCategory(int category);

    void purchase(ResourceInfo resource, BooleanCallback callback);

    void download(ResourceInfo resource, ResourceLoadListener loadListener);

    void requestLogin(boolean isLogin, BooleanCallback callback);

    boolean isResourceAvailable(int shoptype, int resId);
}
