/*
 * Turns a shop resource package into unpacked files: processPackage delegates to downloadAndUnzip,
 * which saves the package URL as a zip, extracts it one level above the package directory and
 * removes the zip.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.ZipUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

/** download files that are only zip */
public class ZipResourceLoaderC extends ResourceDownloadTask {
    @Override
    protected boolean processPackage(ShopResourcePackageV2 pkg) {
        return downloadAndUnzip(pkg);
    }

    public ZipResourceLoaderC(Context context, TaskCallback callback) {
        super(context, callback);
    }

    protected boolean downloadAndUnzip(ShopResourcePackageV2 pkg) {
        String packageDir = ResourcePackageUtils.getPackageDir(pkg);
        File dirFile = new File(packageDir);
        if (!dirFile.exists()) {
            // Creating the package directory ensures its parent exists for both the download and
            // the extraction.
            dirFile.mkdirs();
        }
        String downloadPath = packageDir + ".zip";
        boolean ok = downloadFileWithProgress(pkg.getPackageurl(), downloadPath, true);
        if (ok) {
            try {
                // Cuts packageDir at its last slash, so /r/s/3 yields /r/s/; the zip is expected
                // to contain the package's own folder.
                String unzipPath = packageDir.substring(0, packageDir.lastIndexOf("/")) + "/";
                ok = ZipUtils.unzip(context, downloadPath, unzipPath, null);
                File file = new File(downloadPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (IOException e) {
                // An unzip IOException turns into a false result, and the zip file is kept.
                ok = false;
                e.printStackTrace();
            }
        }
        return ok;
    }
}
