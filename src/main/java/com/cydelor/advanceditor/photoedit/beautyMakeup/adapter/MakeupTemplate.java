/*
 * Represents one makeup style, whose resources sit either in an app asset folder or in an absolute
 * folder on the device, chosen by whether mRoot starts with "/". Asset templates take their
 * display name from an encrypted string.json, and every template builds its thumbnail from an
 * encrypted thumb image that openFileInputStream decrypts with the shared XorStreamCipher.
 * getImagePath gives the path of identity.png; before KitKat it first copies that file out of the
 * assets into the app's files directory. Eye-makeup settings are read from param.json by
 * loadEyeMakeupConfig, and getRect gives a placement rectangle parsed from anchor and size, or a
 * default by index.
 */
package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.advanceditor.editbase.util.AssetFileReader;
import com.cydelor.advanceditor.editbase.util.FileUtils;
import com.cydelor.advanceditor.editbase.util.LocalizedText;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.crypto.XorStreamCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but mContext, mLruCache, mRefThumb and mRect are transient, so a deserialized copy
 * holds null in all four until they are set again.
 */
public class MakeupTemplate implements Serializable {
    private static final long serialVersionUID = -1757700126725108177L;
    private static final String TAG = "MakeupTemplate";

    private static final String IMAGE_FILE_NAME = "identity.png";
    private static final String PATH_RESOURCE = "res";

    protected static final String THUMB_FILE_WEBP = "thumb.webp";
    protected static final String THUMB_FILE_JPEG = "thumb.jpg";
    protected static final String THUMB_FILE_PNG = "thumb.png";


    protected transient Context mContext = null;
    /**
     * Asset-relative folder such as "makeup/lip01", or an absolute path beginning with "/";
     * isAsset and both stream openers choose their source from this prefix.
     */
    public String mRoot = null;
    private String mName = null;
    private boolean mIsLocal = true;
    private MakeupType mType;
    private float mLevel = 1.f;
    /**
     * Marks the "no makeup" entry: getName returns a localized "none" label, getLevel returns 0,
     * and getImagePath and getThumbnail return null.
     */
    private boolean mIsNone;
    private transient LruCache<String, Bitmap> mLruCache = null;
    /**
     * Held weakly so the thumbnail can be collected under memory pressure; getThumbnail decodes it
     * again when the reference is cleared.
     */
    protected transient WeakReference<Bitmap> mRefThumb = null;

    /**
     * Static, so every template shares one cipher instance for decryption.
     */
    private static XorStreamCipher mCipherUtil = new XorStreamCipher();
    /**
     * Field initializers run before the constructor body, so this locale is already set when a
     * constructor calls getLocaleName.
     */
    private Locale mLocale = Locale.getDefault();
    private String mStrParamJson = null;
    private String mEyeLash, mEyeShadow, mEyeLight;
    // Default rects by index, used when anchor or size is not set
    private static Rect[] makeupRects = {
            (new Rect(0, 0, 0, 0)),
            (new Rect(252, 370, 752, 490)),
            (new Rect(222, 445, 752, 835)),
            (new Rect(220, 300, 750, 900)),
            (new Rect(246, 319, 758, 575)),
            (new Rect(246, 319, 758, 575)),
            (new Rect(246, 319, 758, 575))
    };

    /**
     * mContext and mRoot must be assigned before isAsset and getLocaleName run, because the name
     * lookup reads string.json through mContext's assets; for asset templates the name argument is
     * ignored.
     */
    public MakeupTemplate(Context context, String folderName, String name, MakeupType type, float level) {
        mContext = context;
        mRoot = folderName;
        if (isAsset()) {
            mName = getLocaleName();
        } else {
            mName = name;
        }

        mType = type;
        mLevel = level;

        initCache();
    }

    /**
     * Same setup as the level constructor, but mLevel keeps its default of 1 and the template can
     * be flagged as the "none" entry.
     */
    public MakeupTemplate(Context context, String folderName, String name, MakeupType type, boolean isNone) {
        mContext = context;
        mRoot = folderName;
        if (isAsset()) {
            mName = getLocaleName();
        } else {
            mName = name;
        }

        mType = type;
        mIsNone = isNone;

        initCache();
    }


    private void initCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;
        // Capacity is in kilobytes; for example a 256 MB heap is 262144 KB, giving a cacheSize of
        // 16384 KB.
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            /**
             * Measure item size in kilobytes rather than units which is more
             * practical for a bitmap cache
             */
            protected int bitmapSize(final String key, final Bitmap bitmap) {
                // A 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so 4000*1000/1024 = 3906 KB;
                // any bitmap under 1 KB counts as 0.
                final int bitmapSize = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
                return bitmapSize;
            }

            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Recycles each bitmap that is evicted, removed or replaced, so a caller must not
                // keep drawing a bitmap after the cache drops it.
                if (oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean local) {
        mIsLocal = local;
    }

    /**
     * The URL fields below are plain holders that nothing else in this class reads.
     */
    private String mIndexImgUrl;

    public String getIndexImgUrl() {
        return mIndexImgUrl;
    }

    public void setIndexImgUrl(String mIndexImgUrl) {
        this.mIndexImgUrl = mIndexImgUrl;
    }

    private String mImgUrl;

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String mImgUrl) {
        this.mImgUrl = mImgUrl;
    }

    private String mThumbUrl;

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String mThumbUrl) {
        this.mThumbUrl = mThumbUrl;
    }


    private String mPackageUrl;

    public String getPackageUrl() {
        return mPackageUrl;
    }

    public void setPackageUrl(String mPackageUrl) {
        this.mPackageUrl = mPackageUrl;
    }

    /**
     * Reads mRoot/param.json through AssetFileReader and keeps the raw text in mStrParamJson.
     */
    public void loadEyeMakeupConfig() {

        String paramPath = mRoot + File.separator + "param.json";

        mStrParamJson = AssetFileReader.readText(mContext, paramPath, false);

        // Cleared before parsing so values from an earlier load never survive; a key that is
        // absent stays null.
        mEyeLash = null;
        mEyeShadow = null;
        mEyeLight = null;

        if (TextUtils.isEmpty(mStrParamJson)) {
            return;
        }

        // On a JSONException, fields parsed before the failing key keep their values and the rest
        // stay null.
        try {
            JSONObject root = new JSONObject(mStrParamJson);
            if (root.has("eyelash")) {
                mEyeLash = root.getString("eyelash");
            }
            if (root.has("eyeshadow")) {
                mEyeShadow = root.getString("eyeshadow");
            }
            if (root.has("eyelight")) {
                mEyeLight = root.getString("eyelight");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        if (mIsNone)
            return mContext.getString(R.string.adedit_camera_makeup_none);

        // An empty name is replaced by "style" and stored, so later calls skip this check.
        if (TextUtils.isEmpty(mName))
            mName = "style";

        return mName;
    }

    public String getImagePath() {
        if (mIsNone)
            return null;

        String imageName = mRoot + File.separator + IMAGE_FILE_NAME;

        // Only assets on pre-KitKat devices are copied out; otherwise the mRoot-relative path is
        // returned as is, e.g. "makeup/lip01/identity.png".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && isAsset()) {
            ensureLocalResPath();

            //重要 拷贝资源
            copyMaskFromAssetToSDCard(imageName);
            // Gives an absolute path such as <filesDir>/res/makeup/lip01/identity.png, matching
            // the place copyMaskFromAssetToSDCard wrote to.
            imageName = DOWNLOAD_RES_PATH + imageName;
        }

        return imageName;
    }
    /**
     * 确保本地资源路径
     */
    private static String DOWNLOAD_RES_PATH;
    /**
     * DOWNLOAD_RES_PATH is static and computed once per process; it must be set before
     * copyMaskFromAssetToSDCard, which prefixes it onto the asset path.
     */
    private void ensureLocalResPath() {
        if (TextUtils.isEmpty(DOWNLOAD_RES_PATH)) {
            DOWNLOAD_RES_PATH = mContext.getFilesDir().getAbsolutePath() + File.separator + PATH_RESOURCE + File.separator;
        }
    }

    private void copyMaskFromAssetToSDCard(String path) {
        if (isAsset()) {
            String newPath = DOWNLOAD_RES_PATH + path;
            Logger.d(TAG,"assetPath " + path);
            Logger.d(TAG,"path " + newPath);
            // 如果有了，就不重写
            if (new File(newPath).exists()) {
                return;
            }
            // Copies the bytes unchanged (decrypt false); if the copy fails, the partial file is
            // deleted so the exists check above does not accept it next time.
            if (!writeFileToFile(mContext, path, newPath, false)) {
                new File(newPath).delete();
            }
        }
    }

    /**
     * Returns true only when every byte was copied. If the source is missing, in stays null, the
     * read throws, the exception is caught and false is returned.
     */
    public boolean writeFileToFile(Context context, String inFilePath,
                                   String outFilePath, boolean decrypt) {
        if (TextUtils.isEmpty(inFilePath)
                || TextUtils.isEmpty(outFilePath)) {
            return false;
        }

        boolean result = false;

        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = openInputStream(context, inFilePath, decrypt);

            File outputFile = new File(outFilePath);
            // Creates missing parent folders and replaces any existing output file instead of
            // appending to it.
            File outputDir = new File(outputFile.getParent());
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
            out = new FileOutputStream(outputFile);

            byte buf[] = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                // With decrypt set, each byte is inverted bitwise in the buffer before it is
                // written; openInputStream only buffers the data and does not change it.
                if (decrypt) {
                    for (int i = 0; i < len; i++) {
                        buf[i] = (byte) ~buf[i];
                    }
                }
                out.write(buf, 0, len);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * A path starting with "/" is opened from the file system and returns null if the file is
     * absent; any other path is opened from the app's assets.
     */
    public InputStream openInputStream(Context context, String filepath,
                                       boolean decrypt) {
        if (TextUtils.isEmpty(filepath))
            return null;

        InputStream i = null;
        try {
            if (filepath.startsWith("/")) {
                // SD Card or File
                File f = new File(filepath);
                if (!f.exists()) {
                    return null;
                }
                i = new FileInputStream(filepath);
            } else {
                i = context.getAssets().open(filepath);
            }

            if (!decrypt) {
                return i;
            }

            // With decrypt set, the whole stream is read into memory and closed, and an in-memory
            // copy of the same bytes is returned.
            ByteArrayOutputStream ouputbuffer = new ByteArrayOutputStream();
            ArchiveUtils.copyStream(i, ouputbuffer);
            FileUtils.closeQuietly(i);
            InputStream ret = new ByteArrayInputStream(
                    ouputbuffer.toByteArray());

            ouputbuffer.close();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, e);
        }

        // After an IOException, whatever stream was opened so far is returned, or null if none
        // was.
        return i;
    }

    /**
     * An empty or null root counts as not an asset, so asset-only steps such as the name lookup
     * and the pre-KitKat copy are skipped.
     */
    public boolean isAsset() {
        return !TextUtils.isEmpty(mRoot) && !mRoot.startsWith("/");
    }

    /**
     * asset/sdcard input stream
     * <p>
     * 素材文件都是加密过的，所以此接口为文件流解密接口，如果明文资源解密，
     * 会导致解密失败
     */
    public InputStream openFileInputStream(String path) {
        // Returns null when the file cannot be found in either place.
        InputStream inputStream = openEncryptFileInputStream(path);
        if (inputStream == null) {
            FileUtils.closeQuietly(inputStream);
            return null;
        }

        if (null == mCipherUtil)
            return inputStream;

        // The whole file is decrypted into memory, so the returned stream holds the plain bytes
        // and reading it does no further file I/O.
        ByteArrayOutputStream clearStream = new ByteArrayOutputStream();
        try {
            mCipherUtil.apply(inputStream, clearStream);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.closeQuietly(clearStream);
            FileUtils.closeQuietly(inputStream);
            return null;
        }

        FileUtils.closeQuietly(clearStream);
        FileUtils.closeQuietly(inputStream);

        inputStream = new ByteArrayInputStream(clearStream.toByteArray());

        return inputStream;
    }

    private InputStream openEncryptFileInputStream(String path) {
        // A path starting with the separator is tried as a file first; if it is missing, the same
        // path is then tried as an asset.
        if (path.startsWith(File.separator)) {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                Logger.d(TAG,"Warning: Can not find file: " + path);
            }
        }

        try {
            // Without a Context the assets cannot be reached, so null is returned.
            if (null == mContext)
                return null;
            return mContext.getAssets().open(path);
        } catch (IOException e) {
            Logger.d(TAG,"Warning: Can not find file: " + path);
        }

        return null;
    }

    public MakeupType getType() {
        return mType;
    }

    public void setLevel(float level) {
        mLevel = level;
    }

    public float getLevel() {
        if (mIsNone)
            return 0;
        return mLevel;
    }
    public Bitmap getThumbnail() {

        if (mIsNone) {
            return null;
        }

        // A thumbnail is decoded only when none is cached or the cached one was collected; if
        // decoding fails, the reference is left as it was.
        if ((null == mRefThumb || null == mRefThumb.get())) {
            Bitmap thumbBitmap = createThumbBmp();
            if (thumbBitmap != null) {
                mRefThumb = new WeakReference<>(thumbBitmap);
            }
        }

        if (mRefThumb != null && mRefThumb.get() != null) {
            return mRefThumb.get();
        }
        return null;
    }

    /**
     * 根据屏幕密度创建缩略图
     */
    public Bitmap createThumbBmp() {
        // Tries thumb.png, then thumb.jpg, then thumb.webp, and returns the first that decodes, or
        // null if none does.
        Bitmap bitmap = null;
        bitmap = createBitmapScaledByDPI(THUMB_FILE_PNG);
        if (bitmap == null) {
            bitmap = createBitmapScaledByDPI(THUMB_FILE_JPEG);
        }
        if (bitmap == null) {
            bitmap = createBitmapScaledByDPI(THUMB_FILE_WEBP);
        }
        return bitmap;
    }

    /**
     * 通过 webp/jpeg/png创建 缩率图片
     * @param filename 文件名称
     */
    public Bitmap createBitmapScaledByDPI(String filename) {
        Bitmap bitmapScaledByDPI = null;
        String filePath = mRoot + File.separator + filename;
        InputStream is = null;
        try {
            is = openFileInputStream(filePath);
            //缩略图的话 需要缩率
            if (is != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inDensity 320 with the screen's density as target scales by densityDpi/320; on a
                // 480 dpi screen a 200x200 thumbnail decodes to 300x300.
                options.inScaled = true;
                options.inDensity = 320;
                options.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
                // Any exception, including OutOfMemoryError, is swallowed and null is returned, so
                // the caller moves on to the next format.
                bitmapScaledByDPI = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (Exception | OutOfMemoryError e) {
        } finally {
            FileUtils.closeQuietly(is);
        }
        return bitmapScaledByDPI;
    }

    /**
     * Reads mRoot/string.json through the decrypting stream and lets LocalizedText choose the
     * entry for mLocale.
     */
    private String getLocaleName() {
        LocalizedText localizedText = new LocalizedText(mRoot + "/string.json");
        if (mLocale != null && mLocale != null) {
            InputStream inputStream = openFileInputStream(mRoot + "/string.json");
            return localizedText.getText(mLocale, inputStream);
        } else {
            return localizedText.getText();
        }
    }

    /**
     * Valid indices are 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
     */
    private Rect defaultRect(int idx) {
        return makeupRects[idx];
    }

    /**
     * anchor and size are read only by getRect, and only when both are non-empty.
     */
    private String anchor;
    private String size;
    private String name;
    private int type;

    private transient Rect mRect = null; // cache

    // anchor and size are given as "{a,b}"
    public Rect getRect(int idx) {
        // The default path returns the shared static Rect, so changing it changes it for every
        // template.
        if (TextUtils.isEmpty(anchor) || TextUtils.isEmpty(size)) {
            return defaultRect(idx);
        }

        // Once parsed, the rect is returned for every idx, because the parsed value does not
        // depend on the index.
        if (mRect != null) {
            return mRect;
        }

        String delimiter = ",";
        // Braces and spaces are stripped, so "{100, 200}" becomes "100,200" before it is split.
        String anchorText = anchor.replace("{", "").replace("}", "").replace(" ", "");

        int x = 0, y = 0;
        String[] strs = anchorText.split(delimiter);
        // A value that does not split into exactly two parts leaves both numbers at 0; a part that
        // is not a number makes Integer.valueOf throw NumberFormatException.
        if (strs != null && strs.length == 2) {
            x = Integer.valueOf(strs[0]);
            y = Integer.valueOf(strs[1]);
        }

        String sizeText = size.replace("{", "").replace("}", "").replace(" ", "");

        int w = 0, h = 0;
        strs = sizeText.split(delimiter);
        if (strs != null && strs.length == 2) {
            w = Integer.valueOf(strs[0]);
            h = Integer.valueOf(strs[1]);
        }
        // anchor "{100,200}" with size "{50,30}" gives Rect(100, 200, 150, 230).
        mRect = new Rect(x, y, x + w, y + h);

        return mRect;
    }

    /**
     * Always returns 1, meaning no downsampling.
     */
    public int getSampleSize() {
        return 1;
    }

}
