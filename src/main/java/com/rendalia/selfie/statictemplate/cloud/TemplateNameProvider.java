/*
 * Maps the static templateType to the names used while a cloud template is shown, while it is
 * being processed, and when cutting fails. The type is a public static field that any caller may
 * assign, and it is read again on every call, so the singleton instance holds no state of its own.
 */
package com.rendalia.selfie.statictemplate.cloud;

public final class TemplateNameProvider {
    public static int templateType;

    public static final TemplateNameProvider instance = new TemplateNameProvider();

    public final String getCuttingShowName() {
        // All three getters branch on the same four types: 5 gives the 3d name, 6 the age name, 7
        // the gender name and 8 the barbie name. Any other value gives an empty string.
        int i = templateType;
        if (i != 5) {
            if (i != 6) {
                if (i != 7) {
                    return i != 8 ? "" : "template_barbie_cutting_show";
                }
                return "template_gender_cutting_show";
            }
            return "template_age_cutting_show";
        }
        return "template_3d_cutting_show";
    }

    public final String getProcessShowName() {
        int i = templateType;
        if (i != 5) {
            if (i != 6) {
                if (i != 7) {
                    return i != 8 ? "" : "template_barbie_process_show";
                }
                return "template_gender_process_show";
            }
            return "template_age_process_show";
        }
        return "template_3d_process_show";
    }

    public final String getCuttingFailName() {
        int i = templateType;
        if (i != 5) {
            if (i != 6) {
                if (i != 7) {
                    return i != 8 ? "" : "template_barbie_cutting_handle_fail";
                }
                return "template_gender_cutting_handle_fail";
            }
            return "template_age_cutting_handle_fail";
        }
        return "template_3d_cutting_handle_fail";
    }

    private TemplateNameProvider() {
    }
}
