package com.cydelor.advanceditor.editbase;

import android.content.Context;

import java.util.Locale;

/**
 * The language the editor shows names in: the language code of the app's current configuration.
 */
public class LanguageManager {

    private static final LanguageManager INSTANCE = new LanguageManager();

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        Context context = EditConfig.getInstance().context;
        if (context == null) {
            return Locale.getDefault().getLanguage();
        }
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
