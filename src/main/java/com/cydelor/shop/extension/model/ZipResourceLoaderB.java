/*
 * Fetches a package's zip through downloadFileWithProgress and extracts it into the parent of the
 * package directory; processPackage passes every package to downloadAndUnzip and returns its
 * result.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.ZipUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ZipResourceLoaderB extends ResourceDownloadTask {
    @Override
    protected boolean processPackage(ShopResourcePackageV2 pkg) {
        return downloadAndUnzip(pkg);
    }


    public ZipResourceLoaderB(Context context, TaskCallback callback) {
        super(context, callback);
    }

    protected boolean downloadAndUnzip(ShopResourcePackageV2 pkg) {
        String packageDir = ResourcePackageUtils.getPackageDir(pkg);
        File dirFile = new File(packageDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The archive sits beside the package directory, e.g. /x/pkg/7 downloads to /x/pkg/7.zip
        // and unpacks into /x/pkg/.
        String downloadPath = packageDir + ".zip";
        boolean ok = downloadFileWithProgress(pkg.getPackageurl(), downloadPath, true);
        if (ok) {
            try {
                String unzipPath = packageDir.substring(0, packageDir.lastIndexOf("/")) + "/";
                ok = ZipUtils.unzip(context, downloadPath, unzipPath, null);
                File file = new File(downloadPath);
                if (file.exists()) {
                    // Runs after either a true or a false unzip; an IOException jumps past it,
                    // leaving the archive on disk.
                    file.delete();
                }
            } catch (IOException e) {
                // Extraction errors count as a failed package rather than being propagated.
                ok = false;
                e.printStackTrace();
            }
        }
        return ok;
    }
}
