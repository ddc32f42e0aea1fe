/*
 * Remembers which group id was last saved for a template key, stored in global preferences under
 * "template_sp_key_" plus that key.
 */
package com.melnetor.util;

import android.text.TextUtils;

public final class TemplatePrefs {

    /**
     * Returns false for empty arguments or when the stored value is not a String. It is also false
     * when nothing is stored, since the default "" never equals a non-empty id.
     */
    public static boolean isSameTemplate(String templateKey, String groupId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(templateKey)) {
            return false;
        }

        Object o = GlobalPrefs.getValue("template_sp_key_" + templateKey, "");
        if (o instanceof String) {
            return TextUtils.equals(groupId, (String) o);
        } else {
            return false;
        }
    }

    public static void saveTemplate(String templateKey, String groupId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(templateKey)) {
            return;
        }

        String key = "template_sp_key_" + templateKey;
        GlobalPrefs.setValue(key, groupId);
    }
}
