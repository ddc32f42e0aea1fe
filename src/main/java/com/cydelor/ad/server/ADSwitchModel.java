/*
 * Carries one ad channel's on/off switch from the slot-channel listing, with -1 and empty-string
 * defaults for its id, type and name.
 */
package com.cydelor.ad.server;

import java.io.Serializable;

public class ADSwitchModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public int channel = -1;
    public int adTypeId = -1;
    public String name = "";           //广告渠道名称
    public int isOpen = 0;           // 0开 1关

    /**
     * The flag is inverted: 0 means open, and any other value means closed.
     */
    public boolean isOpenSwitch() {
        return isOpen == 0;
    }

    @Override
    public String toString() {
        String channelState = (isOpen == 0) ? "open" : "close";
        return ("channelId : " + channel + " name : " + name + " isOpen : " + channelState);
    }
}
