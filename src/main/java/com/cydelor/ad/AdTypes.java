/* Readable names of ad channels for the SDK's logs. */
package com.cydelor.ad;

public class AdTypes {

    public static String typeName(int channelId) {
        return AdConfig.getTypeString(channelId, -2);
    }
}
