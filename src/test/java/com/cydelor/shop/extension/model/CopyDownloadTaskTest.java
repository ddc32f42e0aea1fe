/*
 * Checks that copying a prepared package from its temporary directory fails while the target path
 * is taken by a plain file, and succeeds once that path is free. Both paths come from
 * ResourcePackageUtils for the same category and event name, so initDirectories must run before
 * either path is used.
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
public class CopyDownloadTaskTest {

    @Test
    public void aLocalPackageThatCannotBeCopiedIntoPlaceIsAFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResourcePackageUtils.initDirectories(context);
        ShopResourcePackageV2 resourcePackage = new ShopResourcePackageV2();
        resourcePackage.setCategory(4);
        resourcePackage.setEventName("sunset");
        File temp = new File(ResourcePackageUtils.getTempPackageDir(resourcePackage));
        assertTrue(temp.mkdirs() && new File(temp, "config.json").createNewFile());
        File target = new File(ResourcePackageUtils.getPackageDir(resourcePackage));
        // A file, not a directory, now sits at the target path, and the first processPackage call
        // is expected to report false.
        assertTrue(target.createNewFile());

        assertFalse(new CopyDownloadTask(context, null).processPackage(resourcePackage));

        assertTrue(target.delete());
        // A fresh task on the same package is expected to copy config.json into the target.
        assertTrue(new CopyDownloadTask(context, null).processPackage(resourcePackage));
        assertTrue(new File(target, "config.json").exists());
    }
}
