/*
 * Downloads and extracts one zip-only resource package per processPackage call, returning false
 * when the download or extraction fails.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.ZipUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ZipResourceLoaderD extends ResourceDownloadTask {
    @Override
    protected boolean processPackage(ShopResourcePackageV2 pkg) {
        return downloadAndUnzip(pkg);
    }

    public ZipResourceLoaderD(Context context, TaskCallback callback) {
        super(context, callback);
    }

    protected boolean downloadAndUnzip(ShopResourcePackageV2 pkg) {
        String packageDir = ResourcePackageUtils.getPackageDir(pkg);
        File dirFile = new File(packageDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The zip file name is the package directory path plus .zip, for example /m/n/5.zip for
        // /m/n/5.
        String downloadPath = packageDir + ".zip";
        boolean ok = downloadFileWithProgress(pkg.getPackageurl(), downloadPath, true);
        if (ok) {
            try {
                // Extraction goes to the directory holding packageDir, /m/n/ in that example, not
                // into packageDir itself.
                String unzipPath = packageDir.substring(0, packageDir.lastIndexOf("/")) + "/";
                ok = ZipUtils.unzip(context, downloadPath, unzipPath, null);
                File file = new File(downloadPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (IOException e) {
                ok = false;
                // Failure here leaves the downloaded zip in place because the delete step is
                // skipped.
                e.printStackTrace();
            }
        }
        return ok;
    }
}
