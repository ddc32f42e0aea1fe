package com.melnetor.gallery;

import com.melnetor.gallery.version2.GalleryActivity;

/**
 * The single-pick gallery that GalleryTriggler opens (photos, camera item, ads item, share).
 */
public class GalleryActivityExtend extends GalleryActivity {
}
