/*
 * Turns a WidgetBean into a StickWidget that shows the bean's time as text, styled by a JSON
 * config that Gson reads from the bean's config path. The bean type picks the text format. The
 * widget gets delete and rotate menus plus the rectangle passed to buildWidget as both its frame
 * and its content. At most one widget is cached, keyed by bean id, while a scaled preview bitmap
 * is cached per id and kept until releaseAll recycles it. getWidget reuses the rectangle stored by
 * the last build.
 */
package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.cydelor.advanceditor.bean.WidgetBean;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.ui.bean.CtrlTransBean;
import com.cydelor.common.ui.editor.Sticker;
import com.cydelor.common.ui.util.FileUtil;
import com.cydelor.common.utils.DensityUtils;

import java.io.File;
import java.io.StringReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TimeWidgetManager {
    private Context context;
    /**
     * Saved by buildWidget and reused by getWidget; null until the first build.
     */
    private RectF rect;
    /**
     * Cleared before every new build, so it holds at most one entry.
     */
    private Map<String, StickWidget> widgetCache = new HashMap<>();
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * In the Sunday-start branch it is indexed by Calendar.DAY_OF_WEEK minus one, since
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    private static final String[] WEEKDAY_NAMES = new String[]{
            "SUNDAY",
            "MONDAY",
            "TUESDAY",
            "WEDNESDAY",
            "THURSDAY",
            "FRIDAY",
            "SATURDAY"
    };

    /**
     * Indexed directly by Calendar.MONTH, which is 0 for January.
     */
    private static final String[] MONTH_NAMES = new String[]{
            "JANUARY",
            "FEBRUARY",
            "MARCH",
            "APRIL",
            "MAY",
            "JUNE",
            "JULY",
            "AUGUST",
            "SEPTEMBER",
            "OCTOBER",
            "NOVEMBER",
            "DECEMBER"
    };

    public TimeWidgetManager(Context context) {
        this.context = context;
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", while 12 gives "12".
     */
    private String twoDigits(int n) {
        return (n >= 10) ? ("" + n) : ("0" + n);
    }

    /**
     * Time widgets get only delete and rotate menus, with the same types and anchors the sticker
     * manager uses.
     */
    protected void addActionButtons(StickWidget widget) {
        Bitmap deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_delete);
        Bitmap rotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_rotate);
        widget.addMenu(new EnhanceMenu(5, StickEnhance.Anchor.DELETE, deleteBitmap));
        widget.addMenu(new EnhanceMenu(2, StickEnhance.Anchor.ROTATE, rotateBitmap));
    }

    /**
     * Returns the cached widget when the id matches, and null for a null bean or an empty config
     * path. Otherwise the text is formatted from the bean's time according to its type, and an
     * unknown type leaves the text empty. Types 3 and 4 also force a 30dp font size.
     */
    public StickWidget buildWidget(Context context, WidgetBean widgetBean, RectF rect) {
        if (widgetBean == null) {
            return null;
        }
        // A cache hit returns without storing the new rect.
        if (widgetCache.get(widgetBean.getId()) != null) {
            return widgetCache.get(widgetBean.getId());
        }
        String path = widgetBean.getConfigPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        widgetCache.clear();
        this.rect = rect;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(widgetBean.getTime());
        int type = widgetBean.getType();
        int fontSize = 0;
        String time = "";
        switch (type) {
            case 0:
                // HH:mm
                time = twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
                break;
            case 1:
                // h:mm with am/pm suffix
                time = (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                    time += "am";
                } else {
                    time += "pm";
                }
                break;
            case 2:
                // HHmm
                time = twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + twoDigits(calendar.get(Calendar.MINUTE));
                break;
            case 3:
                // weekday name; DAY_OF_WEEK is 1 for Sunday in every locale
                time = WEEKDAY_NAMES[(calendar.get(Calendar.DAY_OF_WEEK) - 1) % WEEKDAY_NAMES.length];
                fontSize = DensityUtils.dp2px(context, 30.0f);
                break;
            case 4:
                // month name and day of month
                time = MONTH_NAMES[(calendar.get(Calendar.MONTH)) % MONTH_NAMES.length] + " " + calendar.get(Calendar.DAY_OF_MONTH);
                fontSize = DensityUtils.dp2px(context, 30.0f);
                break;
        }
        StickWidget widget = new StickWidget(this.context);
        addActionButtons(widget);
        CtrlTransBean transBean = parseTransBean(path);
        if (transBean != null) {
            // The root path is the config file's directory: for "/a/b/config.json" it is "/a/b".
            transBean.setRootPath(path.substring(0, path.lastIndexOf(File.separator)));
        }
        if (transBean != null) {
            // The formatted text replaces the config's text before the display sticker is created.
            transBean.setText(time);
            widget.setSticker(transBean.createDisplay(this.context));
        }
        // Falls back to an empty-text Sticker when the config failed to parse or produced no
        // sticker, so the calls below have a sticker to work on.
        if (widget.getSticker() == null) {
            Sticker sticker = new Sticker(this.context, "");
            widget.setSticker(sticker);
        }
        widget.setFrameRect(rect);
        widget.setContentRect(rect);
        // Zero keeps the config's own size; only types 3 and 4 set a value.
        if (fontSize != 0) {
            widget.getSticker().setTextSize(fontSize);
        }
        // Also runs when transBean is null, in the fallback case.
        widget.getSticker().setTransBean(transBean);
        widgetCache.put(widgetBean.getId(), widget);
        return widget;
    }

    /**
     * On a miss the cache is emptied and a fresh widget is built with the rectangle from the
     * previous build.
     */
    public StickWidget getWidget(Context context, WidgetBean widgetBean) {
        if (widgetBean == null) {
            return null;
        }
        StickWidget widget = widgetCache.get(widgetBean.getId());
        if (widget == null) {
            widgetCache.clear();
        }
        return (widget == null) ? buildWidget(context, widgetBean, rect) : widget;
    }

    /**
     * Returns the cached bitmap for the id, or scales the widget sticker's bitmap and caches it.
     * Returns null when no widget or sticker bitmap is available, and a null result is not cached.
     */
    public Bitmap getBitmap(Context context, WidgetBean widgetBean) {
        if (bitmapCache.get(widgetBean.getId()) != null) {
            return bitmapCache.get(widgetBean.getId());
        }
        StickWidget widget = getWidget(context, widgetBean);
        if (widget != null && widget.getSticker() != null) {
            Bitmap bitmap = widget.getSticker().getBitmap();
            if (bitmap != null) {
                bitmap = scaleBitmap(context, bitmap);
                bitmapCache.put(widgetBean.getId(), bitmap);
                return bitmap;
            }
        }
        return null;
    }

    private Bitmap scaleBitmap(Context context, Bitmap originBitmap) {
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // The target width is 60% of a third of the screen width, with the integer division done
        // first. Example: 1080 pixels gives 360, then 216.
        int minSize = (int) (widthPixels / 3 * 0.60);
        // A zero width would break the height division below, so such bitmaps are returned
        // unscaled.
        if (originBitmap.getWidth() <= 0 || originBitmap.getHeight() <= 0) {
            return originBitmap;
        }
        // The height keeps the aspect ratio: a 200 by 100 source at width 216 becomes 216 by 108.
        return Bitmap.createScaledBitmap(originBitmap, minSize, minSize * originBitmap.getHeight() / originBitmap.getWidth(), false);
    }

    private CtrlTransBean parseTransBean(String path) {
        String json = FileUtil.readText(context, path);
        CtrlTransBean ctrlTransBean = null;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(json));
            // Lenient parsing accepts slightly malformed JSON; any failure in reading or parsing
            // is printed and yields null.
            reader.setLenient(true);
            ctrlTransBean = gson.fromJson(reader, CtrlTransBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctrlTransBean;
    }

    /**
     * Recycles every cached bitmap and releases every cached widget, removing each entry through
     * its iterator so both maps end empty.
     */
    public void releaseAll() {
        Iterator<Map.Entry<String, Bitmap>> bitmapIt = bitmapCache.entrySet().iterator();
        while (bitmapIt.hasNext()) {
            Bitmap bitmap = bitmapIt.next().getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmapIt.remove();
        }
        Iterator<Map.Entry<String, StickWidget>> widgetIt = widgetCache.entrySet().iterator();
        while (widgetIt.hasNext()) {
            StickWidget widget = widgetIt.next().getValue();
            if (widget != null) {
                widget.release();
            }
            widgetIt.remove();
        }
    }
}
