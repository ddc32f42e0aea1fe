package com.minovik.sdk.ad.banner;

/**
 * Banner sizes in dp; the description is the name a load asks the network for.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "RECTANGLE");
    public static final AdSize SMART = new AdSize(-1, 50, "SMART");
    /**
     * Full width given with the load (MediationAd.adaptiveWidth), standard banner height.
     */
    public static final AdSize ADAPTIVE = new AdSize(-1, 50, "ADAPTIVE");

    private final int width;
    private final int height;
    private final String description;

    public AdSize(int width, int height, String description) {
        this.width = width;
        this.height = height;
        this.description = description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDescription() {
        return description;
    }
}
