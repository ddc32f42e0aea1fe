/*
 * Turns the percentage layout constraints of static editor elements into pixel sizes, margins and
 * origins for a given container size. It also loads an element's bitmap, either as a decoded image
 * or as a frame taken from an MP4.
 */
package com.calnonex.component.staticedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.widget.FrameLayout;

import com.calnonex.component.base.component.static_edit.IStaticConstraint;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.base.utils.BitmapUtils;
import com.calnonex.component.base.utils.VideoFrameLoader;

import java.util.Objects;

public class StaticElementLayoutUtil {
  /**
   * Null inputs and elements of type text or dyText leave the layout params unchanged. For other
   * elements, each constraint percentage is a fraction of w or h.
   */
  public static void applyConstraints(IStaticElement iStaticElement, FrameLayout.LayoutParams layoutParams, int w, int h) {
    if (iStaticElement == null || layoutParams == null){
      return;
    }
    if (Objects.equals(iStaticElement.getType(), "text")
        || Objects.equals(iStaticElement.getType(), "dyText")) {
      Log.d("StaticModelUtil", "TEXT OR ANIMATION_TEXT");
      return;
    }

    if (iStaticElement.getConstraints() != null) {
      IStaticConstraint constraints = iStaticElement.getConstraints();
      if (constraints.getBottom() != null && constraints.getTop() != null) {
        // A size needs both opposite edges and is rounded to nearest: with h 1000, top 0.1 and
        // bottom 0.2, height is 0.7*1000+0.5 = 700. A non-positive result keeps the old height.
        float percent = 1 - constraints.getBottom().getPercentage() - constraints.getTop().getPercentage();
        int value = (int) (h * percent + 0.5f);
        if (value > 0) {
          layoutParams.height = value;
        }
      }
      if (constraints.getRight() != null && constraints.getLeft() != null) {
        float percent = 1 - constraints.getRight().getPercentage() - constraints.getLeft().getPercentage();
        int value = (int) (w * percent + 0.5f);
        if (value > 0) {
          layoutParams.width = value;
        }
      }

      // Margins are truncated, not rounded: top 0.1234 with h 1000 gives a topMargin of 123.
      if (constraints.getTop() != null) {
        layoutParams.topMargin = (int) (constraints.getTop().getPercentage() * h);
      }
      if (constraints.getLeft() != null) {
        layoutParams.leftMargin = (int) (constraints.getLeft().getPercentage() * w);
      }
    }
  }

  /**
   * A non-identity text matrix wins: its translation entries, indices 2 and 5 of the nine values,
   * give the origin. Otherwise the left and top constraint percentages of w and h give it. A null
   * config, plain text type or missing constraints give (0, 0).
   */
  public static Point getDyTextOriginPoint(IDynamicTextConfig dynamicConfig, int w, int h) {
    Log.d("StaticModelUtil", "getDyTextOriginPoint: viewWidth = " +w+ " viewHeight = " + h);
    if (dynamicConfig == null) {
      return new Point(0, 0);
    }
    if (Objects.equals(dynamicConfig.getType(), "text")) {
      Log.d("StaticModelUtil", "TEXT OR ANIMATION_TEXT");
      return new Point(0, 0);
    }

    int x = 0, y = 0;
    if (dynamicConfig.getConstraints() != null) {
      IStaticConstraint constraints = dynamicConfig.getConstraints();
      RectF rectF = new RectF();
      // Matrix.setValues reads nine values, so the config must supply at least that many.
      float[] values = dynamicConfig.getTextMatrixValue() ;
      Matrix matrix = new Matrix();
      matrix.setValues(values);
      if (!matrix.isIdentity()) {
        x = (int) values[2];
        y = (int) values[5];
      } else {
        if (constraints.getLeft() != null) {
          rectF.left = (int) (constraints.getLeft().getPercentage() * w);
        }
        if (constraints.getRight() != null) {
          rectF.right = (int) ((1 - constraints.getRight().getPercentage()) * w);
        }
        if (constraints.getTop() != null) {
          rectF.top = (int) (constraints.getTop().getPercentage() * h);
        }
        if (constraints.getBottom() != null) {
          rectF.bottom = (int) ((1 - constraints.getBottom().getPercentage()) * h);
        }
        x = (int) rectF.left;
        y = (int) rectF.top;
      }
    }
      return new Point(x, y);
  }

  /**
   * The extension test ignores case, so .MP4 files also go to the frame loader; path must not be
   * null.
   */
  public static Bitmap loadStaticBitmap(Context context, String path){
    if (!path.toLowerCase().endsWith(".mp4")) {
      return BitmapUtils.decodeSampled(context, path);
    }else {
      return VideoFrameLoader.Companion.loadFrame(context, path);
    }
  }


}
