/*
 * Downloads a shop resource package as a zip and unpacks it; processPackage routes each package
 * through downloadAndUnzip, which returns whether download and extraction both succeeded.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.ZipUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

/** download files that are only zip */
public class ZipResourceLoaderA extends ResourceDownloadTask {
    @Override
    protected boolean processPackage(ShopResourcePackageV2 pkg) {
        return downloadAndUnzip(pkg);
    }

    public ZipResourceLoaderA(Context context, TaskCallback callback) {
        super(context, callback);
    }

    protected boolean downloadAndUnzip(ShopResourcePackageV2 pkg) {
        String packageDir = ResourcePackageUtils.getPackageDir(pkg);
        File dirFile = new File(packageDir);
        if (!dirFile.exists()) {
            // This also creates the parent directory, where the .zip is written.
            dirFile.mkdirs();
        }
        String downloadPath = packageDir + ".zip";
        boolean ok = downloadFileWithProgress(pkg.getPackageurl(), downloadPath, true);
        if (ok) {
            try {
                // For packageDir /a/res/12 the archive is /a/res/12.zip and extraction targets
                // /a/res/; with no slash in packageDir, substring throws an unchecked exception.
                String unzipPath = packageDir.substring(0, packageDir.lastIndexOf("/")) + "/";
                ok = ZipUtils.unzip(context, downloadPath, unzipPath, null);
                // The archive is deleted even when unzip returns false, but an IOException skips
                // the deletion.
                File file = new File(downloadPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (IOException e) {
                ok = false;
                e.printStackTrace();
            }
        }
        return ok;
    }
}
