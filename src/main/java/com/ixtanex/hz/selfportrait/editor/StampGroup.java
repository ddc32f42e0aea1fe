/*
 * AssetItem whose config.json holds a group name and a list of stamp entry names. The config is
 * parsed lazily, at most once, on the first call to getName or getStamps, and loadConfig is
 * synchronized so concurrent first calls parse it only once. Each listed entry becomes a Stamp
 * located under this group's path.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.util.Trace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A StampGroup is an asset item with stamps
 *
 */
public class StampGroup extends AssetItem {
    
    protected ArrayList<Stamp> stamps = null;
    private String name = null;

    public StampGroup(Context context, String path) {
        super(context, path);
    }
    
    protected synchronized void loadConfig() {
        // A null stamps field means the config has not been parsed yet.
        if (stamps == null) {
            Trace.begin("loadConfig");
        	
            String layout = loadText("config.json");
            // The list is assigned before parsing, so a JSON error leaves it partial or empty, and
            // the parse is never retried.
            stamps = new ArrayList<Stamp>();
            try {
                JSONObject json = new JSONObject(layout);
                // If "name" is missing, the exception is thrown here, so the name stays null and
                // the list stays empty.
                name = normalizeName(json.getString("name"));
                JSONArray list = json.getJSONArray("list");
                for (int index = 0, count = list.length(); index < count; ++index) {
                    // This local variable shadows the name field; it holds the entry name, not the
                    // group name.
                    String name = list.getString(index);
                    // Example: the group path "stamps/emojis" and an entry "a" give the stamp path
                    // "stamps/emojis/a".
                    Stamp stamp = new Stamp(context, path + "/" + name);
                    stamps.add(stamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Trace.end("loadConfig");
        }
    }
    
    private String normalizeName(String name) {
        // Returns the name unchanged.
        return name;
    }
    
    /**
     * Get the name of this group
     * @return
     */
    public String getName() {
        loadConfig();
        return name;
    }
    
    
    /**
     * Get the stamp list
     * 
     * @return
     */
    public ArrayList<Stamp> getStamps() {
        loadConfig();
        return stamps;
    }
    
    
}
