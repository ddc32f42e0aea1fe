/*
 * Holds the title, link, image and text of one share.
 */
package com.melnetor.event;

import android.net.Uri;

public class ShareContent {
    public String title;
    public String link;
    public Uri imageUri;
    public String text;
}
