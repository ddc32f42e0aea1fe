package com.cydelor.shop;

import com.cydelor.advanceditor.editbase.util.LocalizedText;

import java.util.Locale;

/**
 * A shop title in several languages (a JSON object keyed by language); the editor's LocalizedText
 * under the names the shop calls.
 */
public class LocalizedTitle extends LocalizedText {

    public LocalizedTitle(String json) {
        super(json);
    }

    public String getName() {
        return getText();
    }

    public String getName(Locale locale) {
        return getText(locale);
    }

    public String getForLocale(Locale locale) {
        return getText(locale);
    }
}
