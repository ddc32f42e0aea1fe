/*
 * Host contract a static-template fragment calls to drive progress, visibility, locking, loading
 * indicators, saving, retry and page navigation, and to read the template ID.
 */
package com.rendalia.selfie.statictemplate.fragment;

public interface StaticFragmentCallback {
    void setProgress(int progress);
    void setVisible(boolean visible);
    void setLocked(boolean locked);
    boolean isSaving();
    void onSave();
    void hideLoading();
    void showLoading();
    void onRetry();
    String getTemplateId();

    void resetScreenOrientation();

    void isWindowTranslucent();

    void onPageHide();

    void onBackPressed2();
}
