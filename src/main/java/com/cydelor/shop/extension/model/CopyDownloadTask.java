/*
 * Installs a shop resource package into its package directory, either by copying an
 * already-prepared temp directory or by downloading the package zip and unzipping it in place.
 * ResourceDownloadTask.doInBackground calls processPackage on the worker thread, and its boolean
 * decides whether the listener gets onFinish or onFailure. Paths come from ResourcePackageUtils,
 * and progress is reported through the base class's simulated or byte-based loops.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.TaskCallback;
import com.melnetor.util.FileUtils;
import com.melnetor.util.ZipUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class CopyDownloadTask extends ResourceDownloadTask {

    /**
     * When true, processPackage hands off to downloadAndMerge instead of running its own two
     * branches.
     */
    private  boolean incrementalMode = false;

    public CopyDownloadTask(Context context, TaskCallback l) {
        super(context, l);
    }

    @Override
    protected boolean processPackage(ShopResourcePackageV2 resourcePackage) {
        // 使用merge 的模式处理包
        if (incrementalMode) {
            return downloadAndMerge(resourcePackage);
        }

        String tempPkgPath = null;
        String pkgPath = null;
        String zipPkgPath = null;
        boolean res = false;
        if (ResourcePackageUtils.getLocalStatus(resourcePackage)
                == 2) { // 本地数据已经存在,则将本地数据复制到目录下
            // simulate zip progress.
            superProgress();
            tempPkgPath = ResourcePackageUtils.getTempPackageDir(resourcePackage);
            pkgPath = ResourcePackageUtils.getPackageDir(resourcePackage);
            try {
                // Only an IOException from the copy leaves res false in this branch.
                FileUtils.copyDirectory(tempPkgPath, pkgPath);
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else { // 本地数据不存在,从服务器下载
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
                    // Unzips into the parent of the package directory: for pkgPath /a/b/123 the
                    // zip is /a/b/123.zip, and its entries are extracted under /a/b/.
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
        }

        return res;
    }

    protected boolean downloadAndMerge(ShopResourcePackageV2 resourcePackage) {
        String tempPkgPath = ResourcePackageUtils.getTempPackageDir(resourcePackage);
        File packageDir = new File(tempPkgPath);
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }

        String zipPkgPath = tempPkgPath + ".zip";
        boolean res = downloadFileWithProgress(resourcePackage.getPackageurl(), zipPkgPath, true);
        if (res) { // 下载数据包成功后,解压缩
            res = false;
            try {
                // Extracts next to the temp directory rather than into it, mirroring
                // processPackage: for /a/tmp/123, the entries are extracted under /a/tmp/.
                String unzipDir = tempPkgPath.substring(0, tempPkgPath.lastIndexOf("/")) + "/";
                res = ZipUtils.unzip(context, zipPkgPath, unzipDir, null);

                // If the package directory already exists, it is renamed to the temp path;
                // renameTo reports failure only through its return value, which is ignored, so res
                // reflects the unzip alone.
                File localPkgDir = new File(ResourcePackageUtils.getPackageDir(resourcePackage));
                if (localPkgDir.exists()) {
                    localPkgDir.renameTo(new File(tempPkgPath));
                }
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
