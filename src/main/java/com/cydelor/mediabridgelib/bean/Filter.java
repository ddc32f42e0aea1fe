/*
 * A GL filter template that adds a Chinese category name, a filter type read from type.json, a
 * strength lookup over its params, and identity based only on its root path. Shader and param
 * loading come from GlBaseTempLate. getPercent goes through getParamsCount, which loads params
 * before getParam reads them. getType reads type.json on its first call and caches the result.
 */
package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.mediabridgelib.bean.template.GlBaseTempLate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends GlBaseTempLate {

	public final static int FILTER_TYPE_NORMAL = 0x0000;
	public final static int FILTER_TYPE_SHARE_TO_UNLOCK = 0x0001;
	public final static int FILTER_LOCK_TYPE_SHARE = 0x0002;

	private int mType = -1;
	protected String mCategoryNameZh = "";

	public final static float DEF_STRENGTH = 0.7f;

	public Filter(Context context, String pkg) {
		super(context, pkg);
	}

	/**
	 * With a null root the base loadConfig returns at once, so these shaders are used unchanged
	 * and the params count is 0.
	 */
	public Filter(Context context, String vertexShader, String fragByteCode) {
		super(context, null);
		mVertexShader = vertexShader;
		mFragmentShader = fragByteCode;
	}

	public Filter(Context context, String root, boolean isTemplet) {
		super(context, root, isTemplet);
	}

	public void setName(String name, String category, String categoryZh) {
		super.setName(name,category);
		this.mCategoryNameZh = categoryZh;
	}

	public String getCategoryName(Locale locale) {
		// Compares by value, so equal locales built elsewhere match the Locale constants too.
		if (Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale) || Locale.SIMPLIFIED_CHINESE.equals(locale) || Locale.TRADITIONAL_CHINESE.equals(locale)) {
			return mCategoryNameZh;
		} else {
			return mParentName;
		}
	}

	@Override
	synchronized protected void loadConfig() {
		super.loadConfig();
	}

	public int getType() {
		if (mType != -1)
			return mType;

		// Storing NORMAL before reading means a missing file, a read error or bad JSON all give
		// NORMAL, and since the cached value is no longer -1 the file is not read again.
		mType = FILTER_TYPE_NORMAL;

		InputStream inputStream = openFileInputStream(mRoot + "/type.json");
		if (inputStream == null)
			return mType;

		InputStreamReader reader = new InputStreamReader(inputStream);
		try {
			StringBuilder json = new StringBuilder();
			char[] buffer = new char[512];
			int length;
			while ((length = reader.read(buffer)) > 0) {
				json.append(buffer, 0, length);
			}

			// Parse the json.
			try {
				JSONObject param = new JSONObject(json.toString());
				mType = param.getInt("type");
			} catch (JSONException e) {
				mType = FILTER_TYPE_NORMAL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mType;
	}

	@Override
	public String toString() {
		// mParentName starts as an empty string, so the root is returned only after setName was
		// given a null parent; otherwise parent "Film" and name "Warm" give "Film/Warm".
		if (mParentName == null)
			return mRoot;
		return mParentName + '/' + mName;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;

		// Compares only mRoot; a filter with a null root equals only itself. hashCode matches.
		if (!( o instanceof  Filter))
			return false;

		Filter filter = (Filter)o;
		return this.mRoot != null && this.mRoot.equals(filter.mRoot);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal roots hash alike, and a null root falls back to the identity hash
		// because such filters equal only themselves.
		return mRoot != null ? mRoot.hashCode() : System.identityHashCode(this);
	}

	public float getPercent() {
		// get param count.
		int count = getParamsCount();
		float percent = DEF_STRENGTH;
		for (int i = 0; i < count; ++i) {
			JSONObject param = getParam(i);
			// Parse the json.
			try {
				String name = param.getString("name");
				if (!TextUtils.isEmpty(name)) {
					if (name.equals("percent")) {
						percent = (float)param.getDouble("value");
						if (percent != DEF_STRENGTH) {
							return percent;
						}
					}
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return percent;
	}
}
