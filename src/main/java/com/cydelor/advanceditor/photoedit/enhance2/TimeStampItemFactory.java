/*
 * Builds a draggable text sticker that shows a TimeStamp's time in one of five formats, and can
 * render it to a scaled bitmap. buildStampItem formats the text, loads a JSON style config,
 * creates the display view and caches the widget by the stamp's tag key; getStampItem and
 * getStampBitmap reuse the caches. The widget cache is cleared before each new build, so it holds
 * at most one entry, while bitmaps stay cached per tag until release recycles them and releases
 * the widgets.
 */
package com.cydelor.advanceditor.photoedit.enhance2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.cydelor.advanceditor.editbase.stamp.TimeStamp;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.ui.bean.CtrlTransBean;
import com.cydelor.common.ui.editor.EditorItem;
import com.cydelor.common.ui.editor.TextItem;
import com.cydelor.common.ui.util.TextFileReader;
import com.cydelor.common.utils.DisplayUtil;

import java.io.File;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimeStampItemFactory {

    private Context context;
    /**
     * Set by the last buildStampItem call that got past the config check; getStampItem reuses it,
     * so it is null until such a call.
     */
    private RectF area;

    private Map<String, StickWidget> itemsByTag = new HashMap<>();
    private Map<String, Bitmap> bitmapsByTag = new HashMap<>();
    private static final String[] weekdayNames = new String[]{"SUNDAY", "MONDAY", "TUESDAY",
            "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    private static final String[] monthNames = new String[]{"JANUARY", "FEBRUARY", "MARCH", "APRIL",
            "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};

    public TimeStampItemFactory(Context context) {
        this.context = context;
    }

    /**
     * Values below 10 get a leading zero: 7 gives "07", 42 gives "42".
     */
    private String padTwoDigits(int val) {
        if (val < 10) {
            return "0" + val;
        }

        return val + "";
    }

    /**
     * Puts a delete icon at the top-left corner and a rotate icon at the bottom-right; both icons
     * are decoded again for each widget.
     */
    protected void addControlButtons(StickWidget stickWidget) {
        Bitmap delBtn = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_delete);
        Bitmap rotateBtn = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_rotate);

        stickWidget.addButton(new EnhanceMenu(5, StickEnhance.Locations.TOP_LEFT,
                delBtn));
        stickWidget.addButton(new EnhanceMenu(2, StickEnhance.Locations.BOTTOM_RIGHT,
                rotateBtn));
    }

    public StickWidget buildStampItem(Context context, TimeStamp stamp, RectF area) {

        if (stamp == null) {
            return null;
        }

        // A cached widget for the same tag is returned as it is, without reformatting its text for
        // a newer time.
        if (itemsByTag.get(stamp.getTagKey()) != null) {
            return itemsByTag.get(stamp.getTagKey());
        }

        String configPath = stamp.getConfigPath();
        if (TextUtils.isEmpty(configPath)) {
            return null;
        }

        // Drops any widget built for another tag, so the cache keeps only the one built now.
        itemsByTag.clear();
        this.area = area;

        String content = "";
        int size = 0;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(stamp.getCurrentTimes());
        // Index picks the format; for 09:05 on Tuesday 7 March: 0 gives "09:05", 1 "9:05am", 2
        // "0905", 3 "TUESDAY", 4 "MARCH 7". Formats 3 and 4 also set a 30dp text size, and any
        // other index leaves the content empty.
        switch (stamp.getIndex()) {
            case 0:
                content = padTwoDigits(date.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(date.get(Calendar.MINUTE));
                break;
            case 1:
                // Calendar.HOUR runs from 0 to 11, so hour 0 is shown as 12, e.g. "12:30pm".
                // The hour is not padded.
                content = (date.get(Calendar.HOUR) == 0 ? 12 : date.get(Calendar.HOUR)) + ":" + padTwoDigits((date.get(Calendar.MINUTE)));
                if (date.get(Calendar.AM_PM) == 0) {
                    content += "am";
                } else {
                    content += "pm";
                }
                break;
            case 2:
                content = padTwoDigits(date.get(Calendar.HOUR_OF_DAY)) + padTwoDigits(date.get(Calendar.MINUTE));
                break;
            case 3:
                // DAY_OF_WEEK is 1 for Sunday in every locale. The modulo keeps the index in
                // range.
                content = weekdayNames[(date.get(Calendar.DAY_OF_WEEK) - 1) % weekdayNames.length];
                size = DisplayUtil.dp2px(context, 30.0F);
                break;
            case 4:
                // MONTH counts from 0 for January, which matches monthNames; the day is not
                // padded.
                content = monthNames[date.get(Calendar.MONTH) % monthNames.length] + " " + date.get(Calendar.DATE);
                size = DisplayUtil.dp2px(context, 30.0F);
                break;
        }

        // The widget uses the factory's own context; the context argument serves only the dp
        // conversions above.
        StickWidget scw = new StickWidget(this.context);
        addControlButtons(scw);
        CtrlTransBean ctb = loadConfigBean(configPath);
        if (ctb != null) {
            // The root path is the config file's folder: "a/b/style.json" gives "a/b".
            String aboutPath = configPath.substring(0, configPath.lastIndexOf(File.separator));
            ctb.setRootPath(aboutPath);
        }
        if (ctb != null) {
            ctb.setText(content);
            EditorItem simpleTextView = ctb.createDisplay(this.context);
            scw.setEditView(simpleTextView);
        }

        // Falls back to an empty TextItem when there is no config bean or its display is null, so
        // the getEditView calls below always get a view.
        if (scw.getEditView() == null) {
            TextItem simpleTextView = new TextItem(this.context, "");
            scw.setEditView(simpleTextView);
        }
        scw.setDisplayRect(area);
        scw.setContainerRect(area);

        if (size != 0) {
            scw.getEditView().setTextSize((float) size);
        }
        scw.getEditView().setTransBean(ctb);
        itemsByTag.put(stamp.getTagKey(), scw);
        return scw;
    }

    public StickWidget getStampItem(Context context, TimeStamp stamp) {
        if (stamp == null) {
            return null;
        }
        // On a miss the cache is cleared and the widget rebuilt with the area from the last build.
        StickWidget scw = itemsByTag.get(stamp.getTagKey());
        if (scw == null) {
            itemsByTag.clear();
        }
        if (scw == null) {
            scw = buildStampItem(context, stamp, this.area);
        }
        return scw;
    }

    public Bitmap getStampBitmap(Context context, TimeStamp stamp) {

        // stamp must not be null, since its tag key is read here before any null check. Bitmaps
        // are cached apart from widgets, so a tag's bitmap stays cached after its widget leaves
        // itemsByTag.
        if (bitmapsByTag.get(stamp.getTagKey()) != null) {
            return bitmapsByTag.get(stamp.getTagKey());
        }

        StickWidget stickWidget = getStampItem(context, stamp);
        if (stickWidget == null || stickWidget.getEditView() == null) {
            return null;
        }
        // The rendered bitmap is scaled before caching, so the cache holds bitmaps already at the
        // target width.
        Bitmap bitmap = stickWidget.getEditView().toBitmap();

        if (bitmap != null) {
            bitmap = scaleBitmap(context, bitmap);
            bitmapsByTag.put(stamp.getTagKey(), bitmap);
        }

        return bitmap;
    }

    private Bitmap scaleBitmap(Context context, Bitmap originalBitmap) {
        // Target width is 60% of a third of the screen width, cut to an int: 1080px gives 360,
        // then 216. Height keeps the aspect ratio, so a 400x100 bitmap becomes 216x54.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;

        width *= 0.6;
        // A zero width would divide by zero below, so empty bitmaps come back unscaled.
        if (originalBitmap.getWidth() <= 0 || originalBitmap.getHeight() <= 0) {
            return originalBitmap;
        } else {
            return Bitmap.createScaledBitmap(originalBitmap, width,
                    originalBitmap.getHeight() * width / originalBitmap.getWidth(), false);
        }
    }

    private CtrlTransBean loadConfigBean(String configPath) {
        // Any exception while parsing is printed and turns into null, which sends buildStampItem
        // to its fallback view.
        String contxt = TextFileReader.readText(context, configPath);
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(contxt));
            reader.setLenient(true);// 设置宽容json模式
            return gson.fromJson(reader, CtrlTransBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recycles each cached bitmap not yet recycled and releases each widget, removing entries
     * through the iterators; afterwards both caches are empty and later calls rebuild. Bitmaps
     * handed out earlier are recycled here, so callers must stop using them.
     */
    public void release() {
        Iterator<Map.Entry<String, Bitmap>> bitmapItr = bitmapsByTag.entrySet().iterator();
        while (bitmapItr.hasNext()) {
            Map.Entry<String, Bitmap> entry = bitmapItr.next();
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmapItr.remove();
        }

        Iterator<Map.Entry<String, StickWidget>> itemsItr = itemsByTag.entrySet().iterator();
        while (itemsItr.hasNext()) {
            Map.Entry<String, StickWidget> entry = itemsItr.next();
            StickWidget item = entry.getValue();
            if (item != null) {
                item.release();
            }
            itemsItr.remove();
        }

    }
}
