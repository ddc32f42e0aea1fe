package com.melnetor.util;

import com.cydelor.shop.LocalizedTitle;

/**
 * A shop package's title in several languages (a JSON object keyed by language); the shop's
 * LocalizedTitle under the names its older package model calls.
 */
public class PurchaseStateHelper extends LocalizedTitle {

    public PurchaseStateHelper(String json) {
        super(json);
    }

    public String getLocalizedTitle() {
        return getName();
    }

    public String getDefaultTitle() {
        return getEnglishText();
    }
}
