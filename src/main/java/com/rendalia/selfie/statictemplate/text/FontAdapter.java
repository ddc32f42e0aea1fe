/*
 * Lists font providers in a RecyclerView, shows a "Sweet" sample in each loaded typeface, marks
 * one selected row and reports picks to an OnFontClickListener. Row 0 is the default entry and is
 * always drawn in the default typeface. Other rows whose typeface is missing show a progress bar
 * and ignore clicks. An EventBus handler reacts to category 12 shop resource events, either
 * selecting a named font or inserting a newly arrived font package built by FontFactory. A name
 * requested before setFonts supplies the list is held in pendingFontName and applied once the list
 * arrives.
 */
package com.rendalia.selfie.statictemplate.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.rendalia.selfie.mv.utils.reshelper.font.TypefaceProvider;
import com.rendalia.selfie.statictemplate.R;
import com.cydelor.advanceditor.editbase.util.ThreadUtils;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.shop.extension.model.ResourcePackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FontAdapter extends RecyclerView.Adapter {

    private List<TypefaceProvider> fonts = new ArrayList<>();
    /**
     * Index of the highlighted row; 0 is the default font.
     */
    private int selectedIndex = 0;
    private Context context = null ;
    private boolean clickable = false ;

    // 初始化后才设置字体时，用来延迟执行
    private String pendingFontName = "";
    private OnFontClickListener listener ;
    public FontAdapter(Context context,OnFontClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    private Activity activity;
    public void setActivity(Activity activity){
        this.activity = activity;
    }
    private boolean proTemplate;
    public void setProTemplate(boolean proTemplate) {
        this.proTemplate = proTemplate;
    }
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text_font, parent, false);
        return new FontViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder uholder, final int position) {
        FontViewHolder holder = (FontViewHolder)uholder;
        final TypefaceProvider  provider = fonts.get(position);
        Typeface tface = provider.getTypeface();
        // A null typeface becomes DEFAULT, which below marks a font that is not loaded yet.
        final Typeface typeface = tface==null ? Typeface.DEFAULT:tface ;
        if (position == 0) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.titleView.setText("Sweet");
            holder.titleView.setTypeface(Typeface.DEFAULT);
        } else {
            if (typeface != null && typeface != Typeface.DEFAULT) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.titleView.setText("Sweet");
                holder.titleView.setTypeface(typeface);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.titleView.setText("");
                holder.titleView.setTypeface(Typeface.DEFAULT);
            }
        }
        if (selectedIndex != position) {
            holder.coverView.setVisibility(View.INVISIBLE);
        } else {
            holder.coverView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reselecting the current row does nothing, and a not-yet-loaded font other than
                // row 0 cannot be chosen.
                if(selectedIndex == position){
                    return;
                }
                if(position!=0 && typeface == Typeface.DEFAULT){
                    return;
                }
                selectedIndex = position;
                // A full refresh is used because the previously selected row also needs its cover
                // hidden.
                notifyDataSetChanged();
                if(listener!=null){
                    listener.onClick(provider.getFontName(),position,typeface);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        if (event == null) {
            return;
        }
        // Only category 12 events are handled; action 2 selects a font, and action 1 adds or
        // replaces one.
        if (event.getCategory() != 12) {
            return;
        }
        if(CommonUtil.DEBUG)
            Log.e("FontAdapter","onShopResourceInfoEventAttached  resourceName = "+event.getResourceName());
        switch (event.getAction()) {
            case 2: {
                if(CommonUtil.DEBUG)
                    Log.e("FontAdapter","onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                String resourceName = event.getResourceName();
                int index = indexOfFont(resourceName);
                // An unknown name keeps the previous selection, and the listener still fires with
                // that font. fonts.get below needs a non-empty list.
                if (index != -1) {
                    selectedIndex = index;
                }
                refresh();
                TypefaceProvider provider = fonts.get(selectedIndex);
                if (listener != null && provider!=null) {
                    listener.onClick(provider.getFontName(),selectedIndex,provider.getTypeface());
                }
                break;
            }
            case 1: {
                if(CommonUtil.DEBUG)
                    Log.e("FontAdapter","onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                String id = event.getEventname();
                String resourcePath = ResourcePackageUtils.getPackageDirFromInfo(event);
                File thumbFile = new File(resourcePath + File.separator + "thumb.png");
                // The package counts as ready only once its thumb.png exists; otherwise the event
                // is ignored.
                if (thumbFile.exists()) {
                    int index = indexOfFont(id);
                    if (index != -1) {
                        // An existing entry is replaced at the same index with a fresh provider,
                        // which reloads its typeface file.
                        fonts.remove(index);
                    } else {
                        // A new font is inserted right after the default entry; a selection at or
                        // after that slot moves down by one.
                        index = Math.min(1, fonts.size());
                        // For example, with 5 fonts and row 3 selected, the new font goes to index
                        // 1 and the selection becomes 4; with an empty list it goes to index 0 and
                        // nothing shifts.
                        if (index > 0 && selectedIndex >= index) {
                            selectedIndex += 1;
                        }
                    }
                    TypefaceProvider fontProvider = FontFactory.create(context, false, id);
                    fonts.add(index, fontProvider);
                    refresh();
                }
                break;
            }
        }
    }

    public void selectFontByName(String fontName){
        // Fewer than two fonts means the real list has not arrived, so the name is kept for
        // setFonts; a selection is still made now.
        if(fonts.size()<=1){
            pendingFontName = fontName;
        }
        int index = 0;

        // A null or unmatched name falls back to row 0, the default font.
        for(int i = 0 ; i < fonts.size()&&fontName!=null ; i++){
            if(fontName.equals(fonts.get(i).getFontName())){
                index = i;
                break;
            }
        }
        selectPosition(index);
    }

    public void selectPosition(int position){
        int old = selectedIndex;
        this.selectedIndex = position;
        // Both the old and the new row are rebound so that only the new one shows the cover; a
        // position of -1 leaves no row selected.
        notifyItemChanged(old);
        if(selectedIndex!=-1){
            notifyItemChanged(selectedIndex);
        }

    }
    void setFonts(List<TypefaceProvider> fonts){
        // The caller's list becomes the adapter's backing list, so the event handler's adds and
        // removes change it.
        this.fonts = fonts;
        notifyDataSetChanged();
        if(pendingFontName!=null&&!pendingFontName.isEmpty()){
            // The pending name is applied once and then cleared; selectFontByName moves the
            // selection by notifying the affected rows.
            selectFontByName(pendingFontName);
            pendingFontName = "";
        }
    }
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View coverView;
        ProgressBar progressBar;
        public FontViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_font);
            coverView = itemView.findViewById(R.id.select_cover);
            progressBar = itemView.findViewById(R.id.progress_download);
        }
    }

    public interface OnFontClickListener {
        void onClick(String fontName,int position,Typeface typeface);
    }


    /**
     * Returns the first entry whose font name equals the argument, or -1; every provider must
     * return a non-null name here.
     */
    private int indexOfFont(String fontName) {
        int index = -1;
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).getFontName().equals(fontName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void refresh() {
        // Off the main thread, the refresh is posted through the activity; without setActivity it
        // is skipped.
        if (ThreadUtils.isMainThread()) {
            notifyDataSetChanged();
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
