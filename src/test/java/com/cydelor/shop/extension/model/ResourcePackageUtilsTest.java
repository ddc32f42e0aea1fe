/*
 * Covers two ResourcePackageUtils operations on packages built from a category and an event name.
 * One checks whether a package is found among the bundled assets. The other checks that deleting a
 * downloaded package removes its whole directory. The pack helper sets only those two fields.
 */
package com.cydelor.shop.extension.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePackageUtilsTest {

    private static ShopResourcePackageV2 pack(int category, String eventName) {
        ShopResourcePackageV2 resourcePackage = new ShopResourcePackageV2();
        resourcePackage.setCategory(category);
        resourcePackage.setEventName(eventName);
        return resourcePackage;
    }

    @Test
    public void aStylePackageIsFoundInTheStyleAssetsAndAMakeupPackageInTheMakeupAssets() {
        Context context = RuntimeEnvironment.getApplication();
        // The event name "coral" gives different answers under categories 20 and 16, so the asset
        // lookup depends on the category as well as the name.
        assertTrue(ResourcePackageUtils.isAssetPackage(context, pack(20, "610")));
        assertFalse(ResourcePackageUtils.isAssetPackage(context, pack(20, "coral")));
        assertTrue(ResourcePackageUtils.isAssetPackage(context, pack(16, "coral")));
    }

    @Test
    public void deletingADownloadedCollagePackageRemovesItsTemplates() {
        Context context = RuntimeEnvironment.getApplication();
        ResourcePackageUtils.initDirectories(context);
        ShopResourcePackageV2 resourcePackage = pack(9, "heart");
        resourcePackage.setTitle("heart");
        resourcePackage.setPackageUrl("http://localhost/heart.zip");
        File packageDir = new File(ResourcePackageUtils.getPackageDir(resourcePackage));
        // A nested subdirectory is created so the deletion has to remove a non-empty tree, not
        // just an empty folder.
        assertTrue(new File(packageDir, "f_2_1").mkdirs());

        ResourcePackageUtils.deletePackage(context, resourcePackage);

        assertFalse(packageDir.exists());
    }
}
