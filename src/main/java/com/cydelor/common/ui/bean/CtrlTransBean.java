/*
 * Turns a type code, a text and a string-to-string parameter map into an EditorItem for a time
 * stamp. createDisplay picks the builder from the type. The hour-minute type loads one picture per
 * character of the text plus an am/pm suffix, joins them side by side, frames the result on a
 * background picture and can scale it. The week and month types become a RoundRectTextDisplay
 * coloured from the map. Picture keys in paramMap map to file names that getBitMapByPath resolves
 * against mRootPath, and numeric layout values are read from the map as strings with defaults as
 * fallback.
 */
package com.cydelor.common.ui.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.ui.editor.BitmapWidget;
import com.cydelor.common.ui.editor.EditorItem;
import com.cydelor.common.ui.editor.ImageTextDisplay;
import com.cydelor.common.ui.editor.RoundRectTextDisplay;
import com.cydelor.common.ui.util.BitmapLoader;
import com.cydelor.common.ui.util.BitmapUtil;
import com.cydelor.common.utils.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtrlTransBean {
    private static final String TAG = "CtrlTransBean";
    /**
     * 默认的边界padding
     */
    private static final int DEFAULT_BG_PADDING = 5;
    /**
     * 默认字符间隔
     */
    private static final int DEFAULT_STEP = 5;
    /**
     * 默认数字或者字符大小
     */
    private static final int DEFAULT_TARGET_SIZE = 175;
    /**
     * Directory put in front of picture file names from paramMap; when it is null the names go to
     * BitmapLoader unchanged.
     */
    private String mRootPath;
    private boolean localRes;
    /**
     * 时间时分格式
     */
    public static final int TYPE_TIME_HOUR_MINUTES = 0;
    /**
     * 时间星期格式
     */
    public static final int TYPE_TIME_WEEK = 1;
    /**
     * 时间月份格式
     */
    public static final int TYPE_TIME_MONTH = 2;
    /**
     * 时间年份格式
     */
    public static final int TYPE_TIME_YEAR = 3;
    /**
     * -1 means unset; createDisplay returns null while it stays -1.
     */
    private int type = -1;
    private String text;
    /**
     * 色彩控件的颜色默认不渐变
     */
    private boolean gradient = false;

    /**
     * Holds layout numbers (bgPadding, stepSpace, targetSize), colour strings (bgColor,
     * startColor, endColor) and picture file names keyed by single character, by the am/pm suffix
     * or by "bg".
     */
    private Map<String, String> paramMap;

    public void setRootPath(String localPath) {
        mRootPath = localPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLocalRes() {
        return localRes;
    }

    public void setLocalRes(boolean localRes) {
        this.localRes = localRes;
    }

    /**
     * A null map gives the default. A missing key makes parseInt throw on null and a non-numeric
     * value throws too; both are caught and also give DEFAULT_BG_PADDING, e.g. "12" gives 12 and
     * "abc" gives 5.
     */
    public int getBgPadding() {
        try {
            if (paramMap != null) {
                return Integer.parseInt(paramMap.get("bgPadding"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_BG_PADDING;
    }

    /**
     * Same fallback rule as getBgPadding, with DEFAULT_STEP.
     */
    public int getStep() {
        try {
            if (paramMap != null) {
                return Integer.parseInt(paramMap.get("stepSpace"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_STEP;
    }

    /**
     * Same fallback rule as getBgPadding, with DEFAULT_TARGET_SIZE.
     */
    public int getTargetSize() {
        try {
            if (paramMap != null) {
                return Integer.parseInt(paramMap.get("targetSize"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_TARGET_SIZE;
    }

    public EditorItem createDisplay(Context context) {
        // TYPE_TIME_YEAR has no case in the switch, so it and any unknown type yield null, as does
        // a null context.
        if (type == -1 || context == null) {
            return null;
        }
        switch (type) {
            case TYPE_TIME_HOUR_MINUTES:
                return createHourMinutes(context);
            case TYPE_TIME_WEEK:
            case TYPE_TIME_MONTH:
                return createTextBitmapWithColor(context);
            default:
                return null;
        }
    }

    /**
     * 格式化周、月
     *
     * @param context 上下文
     */
    private EditorItem createTextBitmapWithColor(Context context) {
        // bgColor may be null, which RoundRectTextDisplay turns into a transparent fill; the
        // background padding passed here also becomes its corner radius.
        String bgColor = paramMap != null ? paramMap.get("bgColor") : null;
        RoundRectTextDisplay roundRectTextDisplay = new RoundRectTextDisplay(context, text, bgColor,
                getBgPadding());
        roundRectTextDisplay.setGradient(gradient);
        if (paramMap != null) {
            roundRectTextDisplay.setColors(paramMap.get("startColor"), paramMap.get("endColor"));
        }
        return roundRectTextDisplay;
    }

    private EditorItem createTextBitmap(Context context) {
        Bitmap bg = null;
        if (paramMap != null) {
            bg = getBitMap(context, "bg");
        }
        ImageTextDisplay imageTextDisplay = new ImageTextDisplay(context, text, bg);
        imageTextDisplay.setGradient(gradient);
        if (paramMap != null) {
            imageTextDisplay.setColors(paramMap.get("startColor"), paramMap.get("endColor"));
        }
        return imageTextDisplay;
    }

    /**
     * 将12、6、am转成图片，与背景拼接在一起
     */
    private EditorItem createHourMinutes(Context context) {
        Bitmap bitmap = null;
        // Example: "12pm" gives digits "12" and suffix "pm", so the keys "1", "2" and "pm" are
        // looked up in paramMap, in that order.
        if (text != null && !"".equals(text)) {
            String digits = text;
            String suffix;
            // am is checked first, so a text holding both keeps "pm" in the digits, where it is
            // split into the keys "p" and "m".
            if (text.contains("am")) {
                digits = text.replaceAll("am", "");
                suffix = "am";
            } else if (text.contains("pm")) {
                digits = text.replaceAll("pm", "");
                suffix = "pm";
            } else {
                suffix = "";
            }
            List<String> chars = new ArrayList<>();
            for (int c = 0; c < digits.length(); c++) {
                chars.add(String.valueOf(digits.charAt(c)));
            }
            if (!"".equals(suffix)) {
                chars.add(suffix);
            }
            for (int i = 0; i < chars.size(); i++) {
                Bitmap temp = getBitMap(context, chars.get(i));
                // Missing pictures and pictures only one pixel wide are skipped, so they add
                // neither a slot nor a gap.
                if (temp != null && temp.getWidth() != 1) {
                    if (bitmap == null) {
                        // The first piece is copied into a mutable ARGB_8888 bitmap and the loaded
                        // one is recycled; later pieces are appended to its right with a gap of
                        // getStep converted through DisplayUtil.toPixels.
                        bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
                        if (temp != null && !temp.isRecycled()) {
                            temp.recycle();
                        }
                    } else {
                        Bitmap joined = BitmapUtil.concatHorizontal(bitmap, temp, true, false,
                                DisplayUtil.toPixels(context, getStep()));
                        // The joined result is copied and then recycled, so bitmap holds a fresh
                        // mutable copy after each step.
                        bitmap = joined.copy(Bitmap.Config.ARGB_8888, true);
                        if (joined != null && !joined.isRecycled()) {
                            joined.recycle();
                        }
                    }
                }
            }
        }
        if (bitmap == null) {
            // With no usable piece a 1x1 bitmap is used, so the background and scaling steps still
            // receive a non-null bitmap.
            Bitmap temp4 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap = temp4;
        }
        bitmap = setBackGround(context, bitmap);
        // Scaling runs only when targetSize is present: the width becomes targetSize in pixels and
        // the height keeps the aspect ratio by integer math, e.g. 200x100 with 350 px gives
        // 350x175.
        if (paramMap != null && paramMap.get("targetSize") != null) {
            int targetSize = DisplayUtil.toPixels(context, getTargetSize());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetSize, bitmap.getHeight() * targetSize / bitmap.getWidth(), false);
            bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
            BitmapUtil.recycleBitmap(scaled);
        }
        return new BitmapWidget(context, bitmap);
    }

    private Bitmap setBackGround(Context context, Bitmap src) {
        if (paramMap != null) {
            Bitmap bg = getBitMap(context, "bg");
            // Without a background picture the source is returned unchanged; otherwise it is
            // composed onto bg with getBgPadding, converted to pixels, as the margin.
            if (bg != null) {
                src = BitmapUtil.composeWithMargin(bg, src, DisplayUtil.toPixels(context, getBgPadding()));
            }
        }
        return src;
    }


    private Bitmap getBitMap(Context context, String key) {
        if (paramMap != null) {
            return getBitMapByPath(context, paramMap.get(key));
        }
        return null;
    }

    private Bitmap getBitMapByPath(Context context, String name) {
        String path = name;
        // Example: root "/data/res" and name "1.png" give "/data/res/1.png"; a root already ending
        // in the separator gets no second one, and a null name stays null.
        if (mRootPath != null && name != null) {
            if (mRootPath.endsWith(File.separator)) {
                path = mRootPath + name;
            } else {
                path = mRootPath + File.separator + name;
            }
        }
        return BitmapLoader.loadBitmap(context, path);
    }

}
