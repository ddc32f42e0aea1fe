/*
 * Always downloads the package zip from its package URL, whatever the local status, then unzips it
 * into the parent of the package directory and deletes the zip. Asset packages never reach it,
 * because ResourceDownloadTask.doInBackground handles them first.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.ZipUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ZipDownloadTask extends ResourceDownloadTask {

    public ZipDownloadTask(Context context, TaskCallback l) {
        super(context, l);
    }

    @Override
    protected boolean processPackage(ShopResourcePackageV2 resourcePackage) {
        String pkgPath = null;
        String zipPkgPath = null;
        boolean res = false;

        // 从服务器下载
        pkgPath = ResourcePackageUtils.getPackageDir(resourcePackage);
        File packageDir = new File(pkgPath);
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }
        zipPkgPath = pkgPath + ".zip";
        res = downloadFileWithProgress(resourcePackage.getPackageurl(), zipPkgPath, true);
        if (res) { // 下载数据包成功后,解压缩
            res = false;
            try {
                // For pkgPath /a/b/123 the zip is /a/b/123.zip and extraction targets /a/b/; an
                // IOException from unzip leaves the zip on disk and res false.
                pkgPath = pkgPath.substring(0, pkgPath.lastIndexOf("/")) + "/";
                res = ZipUtils.unzip(context, zipPkgPath, pkgPath, null);
                // 解压完成后,删除源文件
                File zipFile = new File(zipPkgPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return res;
    }
}
