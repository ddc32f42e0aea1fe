/*
 * Holds one native ad's type, title, body text, two image addresses, click target and button text,
 * as returned when an ad is looked up by its key.
 */
package com.cydelor.ad.server;

import java.io.Serializable;

public class LanrovoNativeAdInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public int adType = -1;        //广告类型
    public String adTitle = "";
    public String adContent = "";
    public String adBigImg = "";  //广告大图
    public String adSmallImg = "";//广告小标图
    public String adHref = "";    //请求地址
    public String adButton = "";  //按钮文案
}
