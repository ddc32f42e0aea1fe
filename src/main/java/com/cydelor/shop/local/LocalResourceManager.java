/*
 * Keeps local state for downloadable resource packages: package records read from private files,
 * and tip lists of filters, collages and stamps derived from them. The singleton reads both stored
 * package lists when created. getItems, installPackage, isPackageInLocal and removeItem first call
 * loadLocalResourceList, which reads the file only while the record list is still null.
 * downloadPackage runs DownloadResourceTask on the thread pool. Category 4 and unknown categories
 * are merged straight into the shared lists, while categories 5 and 7 are fetched as a zip,
 * unzipped under STORAGE_DIR, then installed, with progress and results sent to a
 * DownloadListener.
 */
package com.cydelor.shop.local;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melnetor.collage.CollageItem;
import com.melnetor.collage.CollageLoader;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.util.IoUtils;
import com.melnetor.util.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtanex.hz.selfportrait.editor.StampGroup;
import com.ixtanex.hz.selfportrait.util.FileUtils;
import com.cydelor.shop.async.AsyncTask;
import com.cydelor.shop.model.CollageTip;
import com.cydelor.shop.model.EditorTip;
import com.cydelor.shop.model.FilterTip;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.model.TipBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class LocalResourceManager {
    /**
     * Computed once when the class loads; stamp folders are found by scanning it for names
     * starting with stamp_, and zip downloads unpack into this directory plus the resource name.
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CandySelfie/";
    private static LocalResourceManager sInstance = null;

    /**
     * A null context never creates the instance: it returns the existing one, or null when none
     * exists yet.
     */
    public static LocalResourceManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new LocalResourceManager(context);
        }
        return sInstance;
    }

    private Context context = null;
    private List<TipBase> filterItems = new LinkedList<>();
    private List<TipBase> collageItems = new LinkedList<>();
    private List<TipBase> stampItems = new LinkedList<>();
    /**
     * Stays null until a list is read or set, and that null is what makes loadLocalResourceList
     * read the file; a missing or empty file parses to null, so later calls try the read again.
     */
    private List<ResourcePackage> resourcePackages = null;
    /**
     * Never null once loaded: a missing or unparsable-to-null file leaves an empty list.
     */
    private List<ResourcePackage> localPackages = new LinkedList<>();
    private ResourceManager resourceLoader = ResourceManager.getInstance();

    private LocalResourceManager(Context context) {
        this.context = context;
        loadLocalResourceList();
        loadLocalPackages();
    }

    /**
     * Reads the whole private file into memory, parses it as a JSON array of ResourcePackage and
     * rebuilds the three tip lists; when the read fails the error is only printed and the empty
     * text yields null, so the tip lists stay as they were.
     */
    private void loadLocalResourceList(){
        if(resourcePackages==null) {
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                fileInputStream = context.openFileInput("localResourceList");

                byte[] buf = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(byteArrayOutputStream);
                IoUtils.closeQuietly(fileInputStream);
            }

            // Decodes with the platform default charset, the same one getBytes uses when the list
            // is saved.
            String packageJson = byteArrayOutputStream.toString();

            Gson gson = new Gson();
            resourcePackages = gson.fromJson(packageJson, new TypeToken<List<ResourcePackage>>() {}.getType());
            if (resourcePackages != null) {
                refreshFilterItems();
                refreshCollageItems();
                refreshStampItems();
            }
        }
    }

    private void loadLocalPackages() {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            fileInputStream = context.openFileInput("pcrlp");

            byte[] buf = new byte[1024];
            int len;

            while ((len = fileInputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(byteArrayOutputStream);
            IoUtils.closeQuietly(fileInputStream);
        }

        String packageJson = byteArrayOutputStream.toString();

        Gson gson = new Gson();
        localPackages = gson.fromJson(packageJson, new TypeToken<List<ResourcePackage>>() {}.getType());

        if (localPackages == null) {
            localPackages = new LinkedList<>();
        }
    }

    /**
     * Membership is decided by ResourcePackage's equals.
     */
    boolean containsLocalPackage(ResourcePackage resource) {
        return localPackages.contains(resource);
    }

    /**
     * Clears memory only; the file keeps its content until addLocalPackage writes it again.
     */
    void clearLocalPackages() {
        localPackages.clear();
    }

    void addLocalPackage(ResourcePackage resource) {
        localPackages.add(resource);
        saveLocalPackages();
    }

    /**
     * An empty list is never written, so clearing alone leaves the old file in place. Mode 0 is
     * Context.MODE_PRIVATE, which overwrites the file.
     */
    private void saveLocalPackages() {
        if (localPackages.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(localPackages);
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = context.openFileOutput("pcrlp", 0);
                fileOutputStream.write(json.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    /**
     * Keeps only filters from category 4 packages that are also in FilterFactory's shared list, so
     * a package's filters that are not installed get no tip.
     */
    private void refreshFilterItems() {
        filterItems.clear();

        for (ResourcePackage resource : resourcePackages) {
            if (resource.category == 4) {
                for (FilterItem filter : resourceLoader.getFilters(context, resource)) {
                    if (FilterFactory.getFilterList().contains(filter)) {
                        FilterTip item = new FilterTip();
                        item.setFilter(filter);
                        filterItems.add(item);
                    }
                }
            }
        }
    }

    private void refreshCollageItems() {
        collageItems.clear();

        List<CollageItem> installedCollageList = CollageManager.getInstance(context).getCollageList();

        // With nothing installed no package collage could match, so the package scan is skipped.
        if (installedCollageList.size() == 0) {
            return;
        }

        for (ResourcePackage resource : resourcePackages) {
            if (resource.category == 5) {
                String rootPath = resourceLoader.getPackageDir(resource);

                // Each collage package is read from its own directory, as given by
                // ResourceManager.
                for (CollageItem collage : new CollageLoader(context, rootPath).loadCollages()) {
                    if (installedCollageList.contains(collage)) {
                        CollageTip item = new CollageTip();
                        item.setCollage(collage);
                        collageItems.add(item);
                    }
                }
            }
        }
    }

    private void refreshStampItems() {
        stampItems.clear();

        File stampDir = new File(STORAGE_DIR);

        // listFiles returns null when the path is not a readable directory, hence the second
        // check.
        File[] stampFiles = stampDir.exists() ? stampDir.listFiles() : null;
        if (stampFiles != null) {
            for (File file : stampFiles) {
                if (file.getName().startsWith("stamp_")) {
                    // A stamp folder that fails to load is skipped without a trace, so the
                    // remaining folders still produce tips.
                    try {
                        StampGroup stampGroup = new StampGroup(context, file.getAbsolutePath());
                        EditorTip item = new EditorTip();
                        item.setEditor(stampGroup);
                        stampItems.add(item);
                    }catch (Exception e){
                    }
                }
            }
        }
    }

    /**
     * Replaces the records in memory only; saveResourceItems is what writes the file.
     */
    void setResourcePackages(List<ResourcePackage> resourcePackages) {
        this.resourcePackages = resourcePackages;
        refreshFilterItems();
        refreshCollageItems();
        refreshStampItems();
    }

    /**
     * Without a network the listener fails at once, on the calling thread, and no task is created.
     */
    void downloadPackage(ResourcePackage resourcePackage, DownloadListener listener) {
        if (!IoUtils.isNetworkAvailable(context)) {
            listener.onFailure("net error");
        } else {
            new DownloadResourceTask(listener, !isFilterCategory(resourcePackage))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourcePackage);
        }
    }

    /**
     * Unknown categories count as filters, so they take the insertLocal path with no download.
     */
    private boolean isFilterCategory(ResourcePackage resourcePackage) {
        switch (resourcePackage.category) {
            case 4:
                return true;
            case 5:
                return false;
            case 7:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns whether the package was applied. For filters that means the package lists at least
     * one filter, even if all were already installed. Collage, stamp and other categories always
     * return true. New filters and collages are appended to the shared list and to the tip list,
     * and the shared list is saved.
     */
    private boolean installPackage(ResourcePackage resourcePackage) {
        loadLocalResourceList();
        switch (resourcePackage.category) {
            case 4:
                List<FilterItem> newInstalledFilters = resourceLoader.getFilters(context, resourcePackage);
                for (FilterItem filterItem : newInstalledFilters) {
                    if (!FilterFactory.getFilterList().contains(filterItem)) {
                        FilterFactory.getFilterList().add(filterItem);
                        FilterTip item = new FilterTip();
                        item.setFilter(filterItem);
                        filterItems.add(item);
                    }
                }
                FilterFactory.saveFilterLists();
                return newInstalledFilters.size() > 0;
            case 5:
                List<CollageItem> newInstalledCollages = resourceLoader.getCollages(context, resourcePackage);
                for (CollageItem collage : newInstalledCollages) {
                    if (!CollageManager.getInstance(context).getCollageList().contains(collage)) {
                        CollageManager.getInstance(context).getCollageList().add(collage);
                        CollageTip item = new CollageTip();
                        item.setCollage(collage);
                        collageItems.add(item);
                    }
                }
                CollageManager.getInstance(context).saveCollageList();
                return true;
            case 7:
                refreshStampItems();
                return true;
            default:
                return true;
        }
    }

    /**
     * A package counts as local only when it lists at least one item and every item is in the
     * shared list. Example: 3 filters with 2 installed returns false at the first missing one, and
     * 0 filters returns false.
     */
    boolean isPackageInLocal(ResourcePackage resourcePackage) {
        loadLocalResourceList();
        switch (resourcePackage.category) {
            case 4:
                List<FilterItem> filters = resourceLoader.getFilters(context, resourcePackage);
                for (FilterItem filterItem : filters) {
                    if (!FilterFactory.getFilterList().contains(filterItem)) {
                        return false;
                    }
                }
                return filters.size() > 0;
            case 5:
                List<CollageItem> collages = resourceLoader.getCollages(context, resourcePackage);
                for (CollageItem collage : collages) {
                    if (!CollageManager.getInstance(context).getCollageList().contains(collage)) {
                        return false;
                    }
                }
                return collages.size() > 0;
            case 7:
                try {
                    // Same path a zip download unpacks into: STORAGE_DIR, then stamp_, then the
                    // event name.
                    StampGroup stampGroup = new StampGroup(context, STORAGE_DIR + "stamp_"+resourcePackage.getEventname());
                    return stampGroup != null && stampGroup.getStamps() != null && stampGroup.getStamps().size() > 0;
                } catch (Exception e) {
                }
                return false;
            default:
                Log.e("LocalResourceManager", "isPackageInLocal : unkwon resourcePackage category");
                return false;
        }
    }

    /**
     * Always returns true, and an unknown type changes nothing. Stamp removal deletes the folder
     * on disk, while filter and collage removal edit the in-memory shared lists.
     */
    boolean removeItem(TipBase item) {
        loadLocalResourceList();

        switch (item.type) {
            case 4:
                filterItems.remove(item);
                FilterFactory.getFilterList().remove(((FilterTip) item).getFilter());
                FilterFactory.getFavoriteFilters();
                break;
            case 7:
                stampItems.remove(item);
                FileUtils.deleteDirectory(((EditorTip)item).getEditor().getDirPath() + "/");
                break;
            case 5:
                collageItems.remove(item);
                CollageManager.getInstance(context).getCollageList().remove(((CollageTip) item).getCollage());
                break;
        }

        return true;
    }

    /**
     * Saves only the category 4 and 5 packages that ResourceManager reports; when there are none
     * the old file is kept rather than emptied.
     */
    void saveResourceItems() {
        List<ResourcePackage> installedPackages = new LinkedList<>();
        installedPackages.addAll(resourceLoader.getPackagesByCategory(4));
        installedPackages.addAll(resourceLoader.getPackagesByCategory(5));

        if (installedPackages.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(installedPackages);
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = context.openFileOutput("localResourceList", 0);
                fileOutputStream.write(json.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    /**
     * Hands out the live lists, so callers see later refreshes; an unknown type returns null.
     */
    List<TipBase> getItems(int type) {
        loadLocalResourceList();
        List<TipBase> items = null;

        switch (type) {
            case 4:
                items = filterItems;
                break;
            case 5:
                items = collageItems;
                break;
            case 7:
                items = stampItems;
                break;
        }

        return items;
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailure(String errorMessage);

        void onProgress(int progress);
    }

    /**
     * progressThread is a Thread field and can be started only once, so each download needs a new
     * task, which downloadPackage creates.
     */
    private class DownloadResourceTask
            extends AsyncTask<ResourcePackage, Integer, Boolean>{

        private final DownloadListener callback;
        private final boolean zipMode;

        /**
         * Built in doInBackground from a category prefix plus the event name; it names both the
         * private zip file and the unzip folder.
         */
        private String resourceName = "";
        private String errorMessage = "";
        /**
         * Set once the server answers 200, which ends the simulated progress loop.
         */
        private boolean downloadSucceeded = false;

        DownloadResourceTask(DownloadListener callback, boolean zipMode) {
            this.callback = callback;
            this.zipMode = zipMode;
            Log.d("DownloadResourceTask", "create init");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("DownloadResourceTask", "onPreExecute");
        }

        @Override
        protected Boolean doInBackground(ResourcePackage... params) {
            Log.d("DownloadResourceTask", "doInBackground");
            if (zipMode) {
                switch (params[0].category) {
                    case 4:
                        resourceName += "filter_";
                        break;
                    case 5:
                        resourceName += "collage_";
                        break;
                    case 7:
                        resourceName += "stamp_";
                        break;
                }
                resourceName += params[0].getEventname();
                return downloadAndUnzip(params[0]);
            } else {
                return insertLocal(params[0]);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("DownloadResourceTask", "onProgressUpdate: " + values[0]);
            callback.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Log.d("DownloadResourceTask", "onPostExecute");
            // On success the shared ResourceManager state is refreshed before the listener runs.
            if (success) {
                resourceLoader.refreshAllStates();
                callback.onSuccess();
            } else {
                callback.onFailure(errorMessage);
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            Log.d("DownloadResourceTask", "onCancelled");
            super.onCancelled(aBoolean);
            // A cancelled task reports failure with this fixed message instead of any earlier
            // error text.
            errorMessage = "Cancelled";
            callback.onFailure(errorMessage);
        }

        /**
         * Nothing is downloaded here. After a successful install the loop only emits 1 to 100 in
         * 10 ms steps, about one second in all, so the listener still sees a progress run.
         */
        private boolean insertLocal(ResourcePackage resourcePackage) {
            if (installPackage(resourcePackage)) {
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i + 1);
                }
            } else {
                errorMessage = "insertLocalResourcePackage failed.";
                return false;
            }
            return true;
        }

        // Unzip progress is mapped onto the 90..100 range.
        private ZipUtils.ZipProgressListener unzipProgressListener = new ZipUtils.ZipProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Example: unzip progress 55 gives 90 + 5 = 95, because the integer division drops
                // the remainder.
                publishProgress(90 + progress / 10);
            }
        };

        // Reports simulated progress up to 70 until the server has answered.
        private Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int p = 0;
                while (p < 70 && !downloadSucceeded) {
                    publishProgress(++p);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        private boolean downloadAndUnzip(ResourcePackage resourcePackage) {
            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                // Started before connecting, so progress moves while the connection opens.
                progressThread.start();

                URL url = new URL(resourcePackage.getPackageurl());

                connection = (HttpURLConnection) url.openConnection();
                // 9000 ms for the connect and for each read; a timeout throws and ends up in the
                // catch below.
                connection.setConnectTimeout(9000);
                connection.setReadTimeout(9000);
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorMessage = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                    return false;
                } else {
                    downloadSucceeded = true;
                }

                // Can be -1 when the server sends no length, and then no download progress is
                // published.
                int fileLength = connection.getContentLength();

                is = connection.getInputStream();
                fos = context.openFileOutput(resourceName + ".zip", Context.MODE_PRIVATE);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0)
                        publishProgress((int) ((total * 20) / fileLength) + 70);
                    fos.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any failure, including a malformed URL, becomes a false result carrying the
                // exception text.
                errorMessage = e.toString();
                return false;
            } finally {
                // Runs on every exit, including the early return for an HTTP error.
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(is);
                if (connection != null)
                    connection.disconnect();
            }
            try {
                // Unzipping starts only after the output stream is closed, so the zip file is
                // complete on disk.
                ZipUtils.unzip(context, resourceName + ".zip",
                        STORAGE_DIR + resourceName + "/", unzipProgressListener);
                File zipFile = context.getFileStreamPath(resourceName + ".zip");
                if (zipFile.exists())
                    zipFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = e.toString();
                // The zip is deleted on an unzip failure as well, so a retry starts from a fresh
                // download.
                context.getFileStreamPath(resourceName + ".zip").delete();
                return false;
            }
            publishProgress(100);
            // The install result is not checked; a finished download and unzip is enough to return
            // true.
            installPackage(resourcePackage);
            return true;
        }
    }
}
