/*
 * The kinds of download format passed to TemplateApi.download.
 */
package com.rendalia.selfie.statictemplate.http.model;

public enum DownLoadType {
    /**
     * _7Z starts with an underscore because a Java identifier cannot begin with a digit.
     */
    FILE ,JPG, WEBP,PNG, GIF, ZIP, _7Z, M4A
}
