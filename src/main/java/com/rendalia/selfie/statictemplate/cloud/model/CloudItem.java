/*
 * Holds one string id for a cloud entry, set by the constructor.
 */
package com.rendalia.selfie.statictemplate.cloud.model;

public class CloudItem {
    public String id;

    public CloudItem(String id) {
        this.id = id;
    }
}
