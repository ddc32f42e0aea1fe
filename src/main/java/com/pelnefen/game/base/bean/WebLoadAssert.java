package com.pelnefen.game.base.bean;

/**
 * A file of the game framework that the game page loads from the app's assets instead of the
 * network: its name and MIME type.
 */
public class WebLoadAssert {
    private final String name;
    private final String mimeType;

    public WebLoadAssert(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getName() { return name; }
    public String getMimeType() { return mimeType; }
}
