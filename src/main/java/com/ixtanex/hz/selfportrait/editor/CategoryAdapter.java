/*
 * BaseAdapter that lists stamp groups: the built-in "stamps/emojis" group first, then each stamp_*
 * entry found in STAMP_DIR on external storage. Instead of recycling views, it caches one view per
 * position and returns that same view on every getView call. This cache lets selectPosition toggle
 * the selected state of the old and new item views directly. The cache is sized from getCount on
 * first use, so the category list must not change after that.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    
    /**
     * Built once, when the class loads, from the external storage root.
     */
    public static final String  STAMP_DIR     = Environment.getExternalStorageDirectory()
                                                      .getAbsolutePath()
                                                      + "/CandySelfie/";
    
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<StampGroup> categories = new ArrayList<StampGroup>();
    /**
     * Indexed by position; an entry stays null until that position is first shown.
     */
    private View[] views = null;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    
    public CategoryAdapter(Context context) {
        this.context = context;
        loadCategories();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (views == null) {
            views =  new View[getCount()];
        }
        convertView = views[position];
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edit_stamp_cate_item, null);
            convertView.setId(position);
            convertView.setTag(getItem(position));
            ImageView img = (ImageView) convertView
                    .findViewById(R.id.stamp_cate_image);
            img.setImageBitmap(categories.get(position).getThumbnail());
            views[position] = convertView;
        }
        return convertView;
    }
    
    /**
     * Returns true only when a different, non-negative position becomes selected; the same
     * position, or -1 (which clears the selection), returns false. Both the old and new positions
     * must already have views created by getView.
     */
    public boolean selectPosition(int position) {
        if (position != selectedPosition) {
            if (selectedPosition >= 0) {
                views[selectedPosition].setSelected(false);
            }
            selectedPosition = position;
            if (position >= 0) {
                views[position].setSelected(true);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Loads the built-in emoji group and the stamp groups found in the external stamp directory.
     */
    private void loadCategories() {
        categories.add(new StampGroup(context, "stamps/emojis"));
        File dir = new File(STAMP_DIR);
        // Without the directory only the emoji group is listed; listFiles gives null when the path
        // is not a readable directory.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                // Only entries named stamp_* are stamp groups.
                if (f.getName().startsWith("stamp_")) {
                    // A group whose constructor throws is skipped, so one bad entry does not stop
                    // the others from loading.
                    try {
                        StampGroup group = new StampGroup(context, f.getAbsolutePath());
                        categories.add(group);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
