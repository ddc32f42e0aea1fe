/*
 * Builds a share overlay from an inflated layout: a grid of share targets backed by
 * ShareItemAdapter, two fixed share buttons and a return button. Every share path first checks the
 * network and shows a toast when offline. Otherwise it hands an id to the ShareHelper set by
 * setShareInfo, and with no helper it does nothing past restyling the button. The return button
 * instead posts a message to the Handler set by setReturnHandler and logs an analytics event.
 * Clicked buttons keep a pressed background until resetButtonBackgrounds runs, and release drops
 * the handler and helper.
 */
package com.cydelor.share.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.cydelor.share.R;
import com.cydelor.share.core.ShareHelper;
import com.cydelor.share.core.ShareUtil;
import com.cydelor.share.core.ToastUtil;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.ShareItemAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ShareOverlayView extends RelativeLayout {
    GridView gridView = null;
    TextView goToCameraButton = null;
    LinearLayout instagramButton;
    LinearLayout facebookButton;
    ShareHelper shareHelper;
    ShareItemAdapter adapter;
    /**
     * Receives the return button's message; while null, a tap on that button only logs an error.
     */
    Handler returnHandler;
    /**
     * Kept from the constructor; setShareInfo casts it to Activity, so that call needs the view to
     * have been built with an Activity context.
     */
    Context context;

    public ShareOverlayView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public ShareOverlayView(Context context){
        super(context);
        init(context);
    }

    /**
     * Inflates the layout into this view with attach set to true, so every findViewById lookup
     * below depends on running after the inflate; both constructors call this.
     */
    private void init(Context context){
        this.context=context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.overlay_share_scroll_recy, this, true);

        gridView=findViewById(R.id.share_overlay_grid);
        adapter=new ShareItemAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        goToCameraButton=findViewById(R.id.share_overlay_go_to_camera);
        goToCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed background is set before the handler check, so it changes even when
                // no handler is set.
                goToCameraButton.setBackgroundResource(R.drawable.shape_takeanother_pressed);
                if(returnHandler==null)
                {
                    Log.e("ShareOverlayView","Please set return handler.");
                }else{
                    Message msg=new Message();
                    // The message carries nothing but this code; the receiving Handler decides
                    // what it means.
                    msg.what=2;
                    returnHandler.sendMessage(msg);
                    Map<String, String> shareClickEventParams = new HashMap<String, String>();
                    shareClickEventParams.put("button_name", "goToCamera");
                    Analytics.logEventWithParams(getContext(), "share_click_button", shareClickEventParams);
                }
            }
        });

        instagramButton=findViewById(R.id.share_overlay_button_instagram);
        instagramButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener set next
                // still fires.
                return false;
            }
        });
        instagramButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                instagramButton.setBackgroundResource(R.drawable.shape_ins_pressed);
                if(!ShareUtil.isNetworkConnected(context)){
                    ToastUtil.showToastRes(context, R.string.common_network_error);
                }else {
                    if (null != shareHelper) {
                        // The fixed buttons pass a constant id, while grid taps pass the tapped
                        // item's id; both go through the same shareTo call.
                        shareHelper.shareTo(65554);
                    }
                }
            }
        });

        //FaceBook button click distribute
        facebookButton=findViewById(R.id.share_overlay_button_facebook);
        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookButton.setBackgroundResource(R.drawable.shape_fb_pressed);
                if(!ShareUtil.isNetworkConnected(context)){
                    ToastUtil.showToastRes(context, R.string.common_network_error);
                }else {
                    if (null != shareHelper) {
                        shareHelper.shareTo(65544);
                    }
                }
            }
        });
    }

    /**
     * Looks up the ShareItem at the tapped position in the adapter and forwards its id to shareTo,
     * under the same network and null-helper checks as the fixed buttons.
     */
    AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if(!ShareUtil.isNetworkConnected(context)){
                ToastUtil.showToastRes(context, R.string.common_network_error);
            }else{
                if(null != shareHelper) {
                    ShareItem shareItem = (ShareItem) adapter.getItem(position);
                    int flag = shareItem.getId();
                    shareHelper.shareTo(flag);
                }
            }
        }
    };

    /**
     * Only 0 changes anything, relabelling the return button; any other value keeps the layout's
     * text.
     */
    public void setFromActivity(int from){
        switch(from){
            case 0:
                goToCameraButton.setText(R.string.share_overlay_go_to_gallery);
                break;
            default:
                break;
        }
    }

    public void setReturnHandler(Handler h){
        this.returnHandler=h;
    }

    public void setShareInfo(String shareInfo, Uri uri){
        // Replaces any earlier helper; a context that is not an Activity makes the cast throw
        // ClassCastException.
        shareHelper =ShareHelper.getInstance((Activity)context, shareInfo, uri);
    }

    public void resetButtonBackgrounds(){
        instagramButton.setBackgroundResource(R.drawable.shape_ins_normal);
        facebookButton.setBackgroundResource(R.drawable.shape_fb_normal);
        goToCameraButton.setBackgroundResource(R.drawable.shape_takeanother_normal);
    }

    /** The uri is read when the info is set; the caller works it out from the saved path. */
    public void setShareInfo(String shareInfo, Supplier<Uri> uri){
        // The supplier is called once, right away, and its result is passed to the Uri overload.
        setShareInfo(shareInfo, uri.get());
    }

    /** The container that a banner ad is shown in. */
    public View getAdRootView(){
        return findViewById(R.id.share_overlay_ad_root);
    }

    /** Shows or hides the quick share buttons (Instagram, Facebook); the target grid stays. */
    public void setShareOptionsEnabled(boolean enabled){
        // GONE rather than INVISIBLE, so the hidden row gives up its space in the layout.
        findViewById(R.id.share_overlay_buttons).setVisibility(enabled ? VISIBLE : GONE);
    }

    /** Drops the screen's handler and share helper when the screen closes. */
    public void release(){
        // Afterwards the return button only logs an error and share taps stop at the null check,
        // until the setters are called again.
        returnHandler = null;
        shareHelper = null;
    }
}
