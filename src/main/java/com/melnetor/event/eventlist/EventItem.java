/*
 * Holds one entry of an event list: a type, icon, id, title, URL and click count. Only the click
 * count can be changed through a method; the other fields have getters alone.
 */
package com.melnetor.event.eventlist;

public class EventItem {
    private int actType;
    private String actIcon;
    private int actId;
    private String actTitle;
    private String actUrl;
    private int clicks;

    /**
     * Returns the stored icon string as it is, without any conversion.
     */
    public String getActIconOriginalUri() {
        return actIcon;
    }

    public int getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActUrl() {
        return actUrl;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    @Override
    public String toString() {
        // Builds a one-line summary of every field except actType, e.g. "actIcon:a actId:3
        // actTitle:t actUrl:u clicks:0".
        StringBuilder b = new StringBuilder();
        b.append("actIcon:")
        .append(actIcon)
        .append(" actId:")
        .append(actId)
        .append(" actTitle:")
        .append(actTitle)
        .append(" actUrl:")
        .append(actUrl)
        .append(" clicks:")
        .append(clicks);
        return b.toString();
    }

    public int getActType() {
        return actType;
    }
}
