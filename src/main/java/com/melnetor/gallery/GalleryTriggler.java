/*
 * Static entry points that configure the Gallery builder and launch either the single-choice or
 * the multi-choice gallery activity with the given request code. Three launchers set up a share
 * action that logs a click and builds a share intent for the picked photo's path, and two also add
 * a camera action routed to "dispatchact". Ads are added unless hideAds is true. triggerFrom is a
 * shared static that callers set before launching; GalleryMultiActivityExtend reads and clears it
 * in onCreate.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.net.Uri;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.selfie.route.Router;

import java.io.File;
import java.util.ArrayList;

public class GalleryTriggler {
    /**
     * Launch source for statistics; reset to an empty string by GalleryMultiActivityExtend after
     * each read.
     */
    public static String triggerFrom = "";

    public static void launcherGallery(Activity activity, boolean hideAds, int cameraRequestCode, OnResultListener<PhotoInfo> listener) {
        // The same camera action is given to both enableCamera and externAction, opening
        // "dispatchact" with return type 2.
        Property.Action cameraAction = new Property.Action(param ->
                Router.getInstance().build("dispatchact")
                        .putExtra("shareActivityReturnType", 2)
                        .getIntent(activity.getApplicationContext()));

        Gallery.build(17)
                .enableCamera(cameraAction)
                .enableShare(new Property.Action(param -> {
                    OnEvent.onEventWithoutArgs(activity.getApplicationContext(), "browseImage_share_click");
                    // With no photo the share action returns null instead of an intent.
                    if (param != null) {
                        return Router.getInstance().build("share")
                                .putExtra("shareImagePath", param._data)
                                .putExtra("share_from_activity", 2)
                                .putExtra("shareActivityCallFromBrowseimage", 5)
                                .getIntent(activity);
                    }
                    return null;
                }))
                .externAction(cameraAction)
                .add(hideAds ? null : new AdsTypeItem())
                .listen(listener)
                .exec(activity, cameraRequestCode, GalleryActivityExtend.class);
    }

    /**
     * Same setup as the overload above, but supplies its own listener that opens the picked photo
     * in the editor.
     */
    public static void launcherGallery(Activity activity, boolean hideAds, int cameraRequestCode) {
        Property.Action cameraAction = new Property.Action(param ->
                Router.getInstance().build("dispatchact")
                        .putExtra("shareActivityReturnType", 2)
                        .getIntent(activity.getApplicationContext()));

        OnResultListener<PhotoInfo> listener = param -> {
            Uri uri = Uri.fromFile(new File(param._data));
            return Router.getInstance().build("editor")
                    .setPackage("sweet.selfie.lite")
                    .setData(uri)
                    .putExtra("extra_switch_mode", 0)
                    .putExtra("shareActivityCallFromBrowse", 4)
                    .getIntent(activity);
        };

        Gallery.build(17)
                .enableCamera(cameraAction)
                .enableShare(new Property.Action(param -> {
                    OnEvent.onEventWithoutArgs(activity.getApplicationContext(), "browseImage_share_click");
                    if (param != null) {
                        // Unlike the other share actions, this one does not add
                        // "share_from_activity".
                        return Router.getInstance().build("share")
                                .putExtra("shareImagePath", param._data)
                                .putExtra("shareActivityCallFromBrowseimage", 5)
                                .getIntent(activity);
                    }
                    return null;
                }))
                .externAction(cameraAction)
                .add(hideAds ? null : new AdsTypeItem())
                .listen(listener)
                .exec(activity, cameraRequestCode, GalleryActivityExtend.class);
    }

    /**
     * Photo-only launch: no camera action and no external action, with the caller's listener.
     */
    public static void launcherGalleryOnlyPhoto(Activity activity, boolean hideAds, int cameraRequestCode, OnResultListener<PhotoInfo> listener) {
        Gallery.build(1)
                .enableShare(new Property.Action(param -> {
                    OnEvent.onEventWithoutArgs(activity.getApplicationContext(), "browseImage_share_click");
                    if (param != null) {
                        return Router.getInstance().build("share")
                                .putExtra("shareImagePath", param._data)
                                .putExtra("share_from_activity", 2)
                                .putExtra("shareActivityCallFromBrowseimage", 5)
                                .getIntent(activity);
                    }
                    return null;
                }))
                .add(hideAds ? null : new AdsTypeItem())
                .listen(listener)
                .exec(activity, cameraRequestCode, GalleryActivityExtend.class);
    }

    /**
     * Multi-choice launch limited to 9 photos, opening the multi-choice activity and passing the
     * selection to collage editing.
     */
    public static void launcherMultiGallery(Activity activity, int cameraRequestCode) {
        Gallery.build(1)
                .multiChoice()
                .multiMaxNumber(9)
                .listen(param -> {
                    if (null != param && !param.isEmpty()) {
                        // The selection is copied into an ArrayList because the parcelable list
                        // extra needs that type.
                        ArrayList<PhotoInfo> photoInfoArrayList = new ArrayList<>(param.size());
                        photoInfoArrayList.addAll(param);
                        return Router.getInstance().build("collageedit")
                                .putParcelableArrayListExtra("key_photos", photoInfoArrayList)
                                .getIntent(activity);
                    }
                    // A null or empty selection yields no intent.
                    return null;
                })
                .exec(activity, cameraRequestCode, GalleryMultiActivityExtend.class);
    }
}
