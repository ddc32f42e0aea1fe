/*
 * Builds the category's stamp list from config.json. The name field is decoded into mName, and
 * each entry of the list array becomes a TimeStamp that keeps its array position as its index.
 * Loading is lazy: it runs on the first getStamps call, and later calls reuse the list.
 */
package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;

import com.cydelor.advanceditor.editbase.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeStampCategory extends StampCategory {

    public static final String URL_LIST_FILE = "url";
    private static final String LIST_FILE = "config.json";
    protected ArrayList<Stamp> mStampList = new ArrayList<>();

    public TimeStampCategory(Context context, String path) {
        super(context, path);
    }

    @Override
    public boolean isLocalStampsInvalid() {
        return false;
    }

    @Override
    protected synchronized void loadConfig() {
        // Only a non-empty list short-circuits, so a file that yields no stamps is read again on
        // the next call.
        if (mStampList != null && mStampList.size() > 0) {
            return;
        }
        LogUtil.startTimer("loadConfig");
        String json = loadUnEncryptString(LIST_FILE);
        mStampList = new ArrayList<>();
        // Any exception ends parsing silently and keeps the stamps already added. For example, a
        // failure at the third entry leaves two stamps.
        try {
            JSONObject jsonObject = new JSONObject(json);
            mName = decodeName(jsonObject.getString("name"));
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            int length = jsonArray.length();
            String stampName;
            // One time is taken before the loop, so every stamp from one load shares it and their
            // tag keys differ only by index.
            long time = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < length; i++) {
                stampName = jsonArray.getString(i);
                TimeStamp timeStamp = new TimeStamp(mContext, stampName, i, time);
                mStampList.add(timeStamp);
            }
        } catch (Exception e) {
        }
        LogUtil.stopTimer("loadConfig");
    }

    @Override
    public ArrayList<Stamp> getStamps() {
        loadConfig();
        return mStampList;
    }
}
