/*
 * Immutable holder for one message string set in the constructor.
 */
package com.melnetor.gallery;

public class GalleryMessage {

    public GalleryMessage(String message) {
        this.message = message;
    }

    private String message;

    public String getMessage() {
        return message;
    }
}
