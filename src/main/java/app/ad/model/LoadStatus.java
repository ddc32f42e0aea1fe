package app.ad.model;

/**
 * Load state of an ad; UNKNOWN comes before any load attempt.
 */
public enum LoadStatus {
    UNKNOWN,//未知
    LOADING,//加载中
    SUCCESS,//加载成功
    FAILED//加载失败
}
