/*
 * Base for GL filter templates: holds vertex and fragment shader sources and a params array read
 * from files under the root, plus a name and a parent name. The shader and param-count getters
 * call the synchronized loadConfig, which fills the shaders and parses params.json. getParam does
 * not load, so one of those getters must run first. Localized names come from a single
 * LocalizedString built on first use from string.json and shared by the three name getters.
 */
package com.cydelor.mediabridgelib.bean.template;

import android.content.Context;

import com.cydelor.crypto.DecryptingFileInputSource;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlBaseTempLate extends DecryptingFileInputSource {
    static protected final String PARAM_FILE = "params.json";
    static protected final String THUMB_FILE = "thumb.jpg";

    protected String        mVertexShader;
    protected String        mFragmentShader;
    protected JSONArray     mParamJsonArray;

    protected String        mParentName;
    protected String        mName;
    protected LocalizedString mLocalizedName;

    public GlBaseTempLate(Context context, String name) {
        super(context, name);
        mVertexShader = null;
        mFragmentShader = null;
        mParamJsonArray = null;
        mName = null;
        mParentName = "";
        mLocalizedName = null;
    }

    public GlBaseTempLate(Context context, String name, boolean isTemplet) {
        super(context, name, isTemplet);
        mVertexShader = null;
        mFragmentShader = null;
        mParamJsonArray = null;
        mName = null;
        mParentName = "";
    }


    public void setName(String name, String parentName) {
        mName = name;
        mParentName = parentName;
    }

    /**
     * Override thumbnail name.
     */
    @Override
    public String getThumbFile() {
        return THUMB_FILE;
    }

    public String getName() {
        if (mLocalizedName == null) {
            // The stream is opened only when the LocalizedString is first built; it is read and
            // closed on its first lookup, and the result is reused by all name getters.
            mLocalizedName = new LocalizedString(mContext, openFileInputStream(mRoot + "/string.json"));
        }
        return mLocalizedName.getString();
    }

    public String getName(Locale locale) {
        if (mLocalizedName == null) {
            mLocalizedName = new LocalizedString(mContext, openFileInputStream(mRoot + "/string.json"));
        }
        // A null locale falls back to the device locale through getString().
        if (locale != null) {
            return mLocalizedName.getString(locale);
        }
        return mLocalizedName.getString();
    }

    public String getEnglishName() {
        if (mLocalizedName == null) {
            mLocalizedName = new LocalizedString(mContext, openFileInputStream(mRoot + "/string.json"));
        }
        // Locale.ENGLISH has no country, so the lookup key becomes EN plus the device country,
        // never ZH_CN, and the default entry is returned.
        return mLocalizedName.getString(Locale.ENGLISH);
    }

    public String getParentName() {
        return mParentName;
    }

    public void setVertexShader(String vertexShader) {
        mVertexShader = vertexShader;
    }

    public String getVertextShader() {
        loadConfig();
        return mVertexShader;
    }

    public String getFragmentShader() {
        loadConfig();
        return mFragmentShader;
    }

    public int getParamsCount() {
        loadConfig();
        if (mParamJsonArray == null)
            return 0;
        return mParamJsonArray.length();
    }

    /**
     * Reads mParamJsonArray without loading, so call getParamsCount or a shader getter first; an
     * out-of-range index or a non-object entry gives null.
     */
    public JSONObject getParam(int index) {
        try {
            return mParamJsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Loaded marker is mParamJsonArray; without params.json fragment.fs is re-read on every
     * call.
     */
    synchronized protected void loadConfig() {
        if (mRoot == null)
            return;

        if (mParamJsonArray != null)
            return;

        // Re-read on every call until params.json has parsed, since the loaded check is on
        // mParamJsonArray only.
        mFragmentShader = loadStringFile("fragment.fs");
        // A vertex shader already set through setVertexShader or a constructor is kept; otherwise
        // vertex.fs, and failing that the built-in shader below, is used.
        if (mVertexShader == null)
            mVertexShader = loadStringFile("vertex.fs");
        if (mVertexShader == null) {
            // Fallback pass-through: copies aPosition to gl_Position and hands aTextureCoord to
            // the fragment stage as vTextureCoord.
            mVertexShader = "attribute vec4 aPosition;" +
                    "attribute vec2 aTextureCoord;" +
                    "varying vec2 vTextureCoord;" +
                    "void main() {" +
                    "    gl_Position = aPosition;" +
                    "    vTextureCoord = aTextureCoord;" +
                    "}";
        }

        String json = loadStringFile(PARAM_FILE);
        if (json == null)
            return;

        // Invalid JSON leaves mParamJsonArray null, so the whole load runs again on the next call.
        try {
            mParamJsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality means a subclass instance never equals a base instance, and the
        // parent's equals must agree as well.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GlBaseTempLate that = (GlBaseTempLate) o;

        if (mVertexShader != null ? !mVertexShader.equals(that.mVertexShader) : that.mVertexShader != null)
            return false;
        if (mFragmentShader != null ? !mFragmentShader.equals(that.mFragmentShader) : that.mFragmentShader != null)
            return false;
        return mParamJsonArray != null ? mParamJsonArray.equals(that.mParamJsonArray) : that.mParamJsonArray == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, which loadConfig fills, so the value can differ
        // before and after the first load.
        int result = super.hashCode();
        result = 31 * result + (mVertexShader != null ? mVertexShader.hashCode() : 0);
        result = 31 * result + (mFragmentShader != null ? mFragmentShader.hashCode() : 0);
        result = 31 * result + (mParamJsonArray != null ? mParamJsonArray.hashCode() : 0);
        return result;
    }
}
