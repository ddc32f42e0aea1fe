/*
 * Shows one makeup entry in a list: a thumbnail, a scrolling name, a tinted selection cover, a
 * download icon and a progress bar. The thumbnail can come from a resource, a bitmap or a URL
 * loaded through Glide, and each of the three setters also gives the cover the same translucent
 * tint without showing it. setSelCover makes the cover visible, and isPressed reports that
 * visibility.
 */
package com.cydelor.advanceeditor.view.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.advanceeditor.R;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * 美妆列表control
 *
 * */
public class MakeListItemView extends RelativeLayout {
    /**
     * Kept from the constructor because initViews and the URL loader need a Context.
     */
    private Context context = null;
    private ImageView thumbView = null;
    private TextView nameView = null;
    protected ImageView coverView = null;

    private ImageView downIcon;
    private ProgressBar progressBar;
    protected int makeupId;

    public MakeListItemView(Context c) {
        super(c);
        context = c;
        initViews();
    }

    public MakeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        inflate(context, R.layout.editor_item_makeup_list, this);
        thumbView = findViewById(R.id.iv_img_show);
        nameView = findViewById(R.id.tv_img_name);
        // A repeat limit of -1 makes the marquee scroll without end once it runs.
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameView.setMarqueeRepeatLimit(-1);

        progressBar = findViewById(R.id.progress_download);
        downIcon = findViewById(R.id.iv_download);
        coverView = findViewById(R.id.iv_img_cover);
    }

    public void setMakeupThumb(int res) {
        thumbView.setImageResource(res);

        String colorStr = "#f65c78";
        // Keeps the color's RGB and replaces its alpha with 0xcc: parseColor gives 0xFFF65C78,
        // masking leaves 0x00F65C78, and OR with 0xCC000000 yields 0xCCF65C78, about 80% opaque.
        int alpha = Color.parseColor(colorStr);
        alpha = alpha & 0x00ffffff;
        int result = 0xcc << 24 & 0xff000000;
        result = result | alpha;
        coverView.setBackgroundColor(result);
    }

    public void setMakeUpThumb(Bitmap bitmap) {
        // A null bitmap returns before the tint is set, leaving the previous thumbnail and cover
        // color in place.
        if (bitmap == null) {
            return;
        }
        thumbView.setImageBitmap(bitmap);

        String colorStr = "#f65c78";
        int alpha = Color.parseColor(colorStr);
        alpha = alpha & 0x00ffffff;
        int result = 0xcc << 24 & 0xff000000;
        result = result | alpha;
        coverView.setBackgroundColor(result);
    }

    /**
     * set make up thumb by url
     */
    public void setMakeUpThumb(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The URL is rewritten by BitmapServerUtil before loading, and the placeholder shows until
        // Glide delivers the image.
        String newUrl = BitmapServerUtil.getResizedUrl(url, context);
        String imgUrl = newUrl;
        Glide.with(context)
                .load(imgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_loadbmp_default))
                .into(thumbView);

        String colorStr = "#f65c78";
        int alpha = Color.parseColor(colorStr);
        alpha = alpha & 0x00ffffff;
        int result = 0xcc << 24 & 0xff000000;
        result = result | alpha;
        coverView.setBackgroundColor(result);
    }

    public void setImgTag(String uri) {
        thumbView.setTag(R.id.img_uri, uri);
    }

    public void setMakeUpName(String name) {
        nameView.setText(name);
    }

    public void setMakeUp(int makeupId) {
        this.makeupId = makeupId;
    }

    public void setSelCover() {
        coverView.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean isPressed() {
        // The view counts as pressed exactly while the cover is visible, whatever the touch state.
        return coverView.getVisibility() == View.VISIBLE ? true : false;
    }

    public void setTagImageResource(int id) {
        downIcon.setImageResource(id);
    }

    public void setDownIconVisible(int visibility) {
        // Any int other than the three visibility constants falls back to GONE, so a bad value
        // hides the icon.
        if (visibility == View.GONE || visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            downIcon.setVisibility(visibility);
        } else {
            downIcon.setVisibility(View.GONE);
        }

    }

    public void setProgressDownloadVisible(int visibility) {
        // Same fallback as setDownIconVisible, applied to the progress bar.
        if (visibility == View.GONE || visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            progressBar.setVisibility(visibility);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }
}
