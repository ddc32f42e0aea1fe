/*
 * Shows a photo, has the segment component cut its subject out, and lets the user keep the
 * cut-out. onCreate decodes the photo scaled down, shows it and starts the segmentation. The
 * callback passes the reply through cutOut, which turns the mask into transparency, and then
 * onCut, which shows the cut-out and enables confirm. onClick writes the held cut-out to a PNG
 * under the app's files folder and hands back its path.
 */
package com.melnetor.selfie.editor.cut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.segment.KSizeLevel;
import com.calnonex.component.base.component.segment.SegmentComponent;
import com.melnetor.selfie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;

/**
 * The cut editor, opened by GallerySingleActivity on the picked photo ("file_path"). The subject
 * is cut out of the photo by the segment component; confirm saves the cut-out as a PNG and hands
 * its path ("file_path") back to the screen that asked for it, cancel hands back nothing.
 */
public class CutActivity extends Activity implements View.OnClickListener {
	/** The photo is read at most this large on its longer side. */
	private static final int MAX_SIDE = 1280;

	private ImageView imageView;
	private View confirmButton;
	/**
	 * Set only by a successful cut. While it is null, confirm just closes the screen.
	 */
	private Bitmap cutBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut);
		imageView = findViewById(R.id.iv_cut_image);
		confirmButton = findViewById(R.id.btn_cut_confirm);
		confirmButton.setOnClickListener(this);
		// Confirm stays off until onCut has a cut-out to save.
		confirmButton.setEnabled(false);
		findViewById(R.id.btn_cut_cancel).setOnClickListener(this);

		Bitmap photo = decode(getIntent().getStringExtra("file_path"));
		if (photo == null) {
			Toast.makeText(this, R.string.cut_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageView.setImageBitmap(photo);
		SegmentComponent segment = ComponentFactory.getInstance().getSegmentComponent();
		// The cut fails when the reply is missing any piece or the cloud result is not a success;
		// it is then passed on as null so onCut reports it. The lambda returns Unit because the
		// callback is a Kotlin function.
		segment.simpleSegmentWithoutUI(this, photo, Color.WHITE, KSizeLevel.NONE, (result, mask, orgMask, cloudResult) -> {
			onCut(result == null || mask == null || cloudResult == null || !cloudResult.isSuccess() ? null : cutOut(result, mask));
			return Unit.INSTANCE;
		});
	}

	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so the sample can be chosen before any pixels are
		// loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits MAX_SIDE. A 4000 by 3000 photo gives 4000,
		// then 2000, then 1000 at a sample of 4, so it is read as 1000 by 750. An unreadable file
		// reports no size, so the sample stays 1 and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The photo where the mask is white (the subject); the rest, where it is black, turns clear. */
	private static Bitmap cutOut(Bitmap photo, Bitmap mask) {
		Bitmap cut = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cut);
		canvas.drawBitmap(photo, 0, 0, null);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The matrix blanks the colour channels and puts the mask's brightness in alpha (0.299 R +
		// 0.587 G + 0.114 B, which sums to 1 for white). DST_IN then keeps the photo only as
		// opaque as that alpha: white keeps it whole, black clears it, and grey 128 leaves it
		// about half clear.
		paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
				0, 0, 0, 0, 0,
				0, 0, 0, 0, 0,
				0, 0, 0, 0, 0,
				0.299f, 0.587f, 0.114f, 0, 0}));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The mask is stretched over the whole cut-out, so a mask of another size still lines up
		// with the photo.
		canvas.drawBitmap(mask, null, new Rect(0, 0, cut.getWidth(), cut.getHeight()), paint);
		return cut;
	}

	private void onCut(Bitmap result) {
		// The segmentation can answer after the screen has closed, and its result is then dropped.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		if (result == null) {
			// On failure the original photo stays shown and confirm stays off.
			Toast.makeText(this, R.string.cut_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		cutBitmap = result;
		imageView.setImageBitmap(result);
		confirmButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cut_confirm && cutBitmap != null) {
			// Each save gets a new file named by the current time, in a cut folder that mkdirs
			// creates when it is missing.
			File file = new File(getFilesDir(), "cut/cut_" + System.currentTimeMillis() + ".png");
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				// PNG keeps the clear background, and the quality of 100 has no effect on this
				// lossless format.
				cutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Toast.makeText(this, R.string.cut_failed, Toast.LENGTH_SHORT).show();
				// A failed write keeps the screen open so the user can try again.
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
		}
		// Cancel, or confirm with no cut-out, closes with no result set, so the caller gets
		// RESULT_CANCELED.
		finish();
	}
}
