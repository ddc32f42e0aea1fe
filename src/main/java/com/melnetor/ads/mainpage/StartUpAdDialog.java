/*
 * A full-screen dialog that cannot be cancelled and, when created, binds placement 300 into its
 * constraint layout through NativeAdManager (loading it unless it is loaded). The callback body checks the icon one second later and
 * shows a fallback icon when the icon has no drawable; it also sends a "show_splash_native_ad"
 * event. The skip button dismisses the dialog and then loads the placement's next ad.
 */
package com.melnetor.ads.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.melnetor.filter.R;
import com.melnetor.stat.StatApi;
import com.cydelor.ad.nativead.NativeAdViewBinder;
import com.melnetor.ads.NativeAdManager;

import java.util.HashMap;
import java.util.Map;

public class StartUpAdDialog extends Dialog {

	private int adPlacementId = 300;

	public StartUpAdDialog(Context context) {
		this(context, R.style.CleanView_Fullscreen);
	}

	public StartUpAdDialog(Context context, int themeResId) {
		super(context, themeResId);
		// With setCancelable(false), back presses do not close the dialog, so the skip button is
		// the way out.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melnetor.selfie.R.layout.layout_start_up_ad_dialog);

		setupAd();
	}

	private void setupAd(){
		Window window = getWindow();
		if(window != null) {
			// The window background is made transparent, so only the layout's own drawing shows.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

		final ConstraintLayout adLayout = findViewById(com.melnetor.selfie.R.id.cl_ad_layout);
		// All view ids come from the selfie R except the ad-choices root, which comes from the
		// filter R import. The layout must contain both kinds of id.
		NativeAdViewBinder builder = new NativeAdViewBinder.Builder(adLayout)
				.titleId(com.melnetor.selfie.R.id.tv_ad_title)
				.adRootLayoutId(com.melnetor.selfie.R.id.native_view_startup)
				.iconImageId(com.melnetor.selfie.R.id.iv_ad_icon)
				.coverImageId(com.melnetor.selfie.R.id.fl_native_img)
				.descriptionId(com.melnetor.selfie.R.id.tv_ad_desc)
				.buttonTextId(com.melnetor.selfie.R.id.tv_ad_button)
				.adChoicesLayoutId(R.id.fb_adchoicesrootview)
				.build();
		if (!NativeAdManager.isLoaded(adPlacementId) || NativeAdManager.hasFailed(adPlacementId)) {
			NativeAdManager.load(getContext(), adPlacementId);
		}
		NativeAdManager.bind(adPlacementId, builder.toSlot(), new NativeAdManager.NativeAdCallback() {
			@Override
			public void onBound() {
				final ImageView iconView = findViewById(com.melnetor.selfie.R.id.iv_ad_icon);
				// The icon is checked 1000 ms after the callback body runs. If its drawable is
				// still null, iv_ad_icon_2 is shown; otherwise iv_ad_icon_2 is set INVISIBLE and
				// keeps its space.
				adLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						Drawable icon = iconView.getDrawable();
						if (icon == null) {
							findViewById(com.melnetor.selfie.R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
						} else {
							findViewById(com.melnetor.selfie.R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
						}
					}
				}, 1000);
				Map<String,String> map = new HashMap<>(1);
				map.put("request_channel", "start_app_dialog_channel");
				StatApi.onEvent(getContext(), "show_splash_native_ad", map);
			}

			@Override
			public void onClicked() {

			}
		});

		adLayout.findViewById(com.melnetor.selfie.R.id.iv_ad_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the next ad of the placement is loaded.
				dismiss();
				NativeAdManager.load(getContext(), adPlacementId);
			}
		});
	}
}
