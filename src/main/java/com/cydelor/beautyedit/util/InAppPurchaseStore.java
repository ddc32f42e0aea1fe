/*
 * Reads the saved in-app purchase list string from EditConfig, returning the given default when
 * the key is unset.
 */
package com.cydelor.beautyedit.util;

import com.cydelor.advanceditor.editbase.EditConfig;

public class InAppPurchaseStore {
    private static int counter = 0;

    public static String getPurchaseList() {
        return EditConfig.getInstance().getString("sp_key_inapp_purchaselist", "");
    }
}
