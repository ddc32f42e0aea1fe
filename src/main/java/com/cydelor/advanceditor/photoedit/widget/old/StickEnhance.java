/*
 * Computes the on-screen positions of a sticker's handle icons. setSize stores unmapped reference
 * points for a w by h box (edge midpoints, corners, centre) and loads four scale icons from
 * resources. mapPoints runs the point sets through a Matrix into parallel mapped arrays.
 * updateBitmapOffsets does the same mapping and then places every icon so that its centre falls on
 * its mapped point. setSize must run before the mapping calls, because it both fills the source
 * points and loads the scale icons those calls read.
 */
package com.cydelor.advanceditor.photoedit.widget.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.advanceditor.photoedit.R;

/**
 * 辅助计算贴纸控制图标的位置<br>
 * 保存变换前后的点集, 并根据矩阵更新各个图标的绘制位置<br>
 */
public class StickEnhance {

	private float fullWidth; // 宽度的两倍
	private float halfWidth; // 宽度的一半
	private Context context; // 用于密度转换和加载资源

	// 四条边的中点、若干角点和中心点共11个点
	private float[] outlinePoints = new float[22]; // 贴片未变换前点的位置
	private float[] mappedOutline = new float[22]; // 贴片变换后的点的位置
	private float[] handlePoints = new float[4];
	private float[] centerPoints = new float[4];
	private float[] iconPoints = new float[8]; // 图片坐标位置
	private float[] mappedIconPoints = new float[8]; // 变换后的图片坐标位置
	private float[] matrixPoints = new float[16]; // 四个角点坐标
	private float[] mappedMatrixPoints = new float[16];

	private Matrix stickMatrix;
	private Matrix scaleMatrix;
	private Matrix translateMatrix;
	private Matrix rotateMatrix;
	private Matrix leftMatrix;
	private Matrix rightMatrix;
	private Matrix bottomMatrix;
	private Matrix topMatrix;

	private double rotation = 0;
	private double scaleFactor = 0;
	private double pivotAngle = 0;

	private boolean showTop = false;
	private boolean showBottom = false;
	private boolean showLeft = false;
	private boolean showRight = false;

	private boolean locked = false;
	private boolean visible = false;
	private boolean dragging = false;
	private boolean rotating = false;
	private boolean scaling = false;

	private Bitmap topBitmap = null;
	private float topBitmapX = 0;
	private float topBitmapY = 0;
	private Bitmap leftBitmap = null;
	private float leftBitmapX = 0;
	private float leftBitmapY = 0;
	private Bitmap bottomBitmap = null;
	private float bottomBitmapX = 0;
	private float bottomBitmapY = 0;
	private Bitmap rightBitmap = null;
	private float rightBitmapX = 0;
	private float rightBitmapY = 0;
	private Bitmap scaleUpIcon = null; // 向上缩放图标
	private Bitmap scaleLeftIcon = null; // 向左缩放图标
	private Bitmap scaleRightIcon = null; // 向右缩放图标
	private Bitmap scaleBottomIcon = null; // 向下缩放图标
	private float scaleBottomX = 0;
	private float scaleBottomY = 0;
	private boolean mirrored = false;

	private float scaleUpX = 0;
	private float scaleUpY = 0;
	private boolean flipped = false;
	private float scaleLeftX = 0;
	private float scaleLeftY = 0;
	private boolean enabled = false;
	private float scaleRightX = 0;
	private float scaleRightY = 0;
	private boolean ready = false;

	private Matrix workMatrix = new Matrix();
	private int paddingPx = 0; // 外边框padding
	private Paint borderPaint = null;
	private boolean active = false;
	private boolean dirty = false;

	/**
	 * 监听接口<br>
	 */
	public static interface Listener {
	}

	protected Listener listener = null;
	private float initialScale = 1.0f;
	private float currentScale = 1.0f; // 计算图标偏移时使用的缩放比例

	public StickEnhance(Context context) {
		this.context = context;
		// initPaint reads context, so the assignment above must come first.
		initPaint();
	}

	/**
	 * 设置四个控制图标<br>
	 */
	public void setBitmaps(Bitmap topIcon, Bitmap leftIcon, Bitmap bottomIcon,
			Bitmap rightIcon) {
		// The parameter order is top, left, bottom, right; positional callers have to follow it or
		// the left and bottom icons trade places.
		topBitmap = topIcon;
		leftBitmap = leftIcon;
		bottomBitmap = bottomIcon;
		rightBitmap = rightIcon;
	}

	/**
	 * 初始化画笔<br>
	 */
	private void initPaint() {
		paddingPx = DisplayUtil.dp2px(context, 10f);
		borderPaint = new Paint();
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE); // 空心矩形结构
		borderPaint.setStrokeWidth(3f);
		borderPaint.setAntiAlias(true); // 设置抗锯齿
	}

	/**
	 * 设置尺寸<br>
	 * 
	 * @param w
	 * @param h
	 */
	public void setSize(float w, float h) {
		// 四条边的中点, 从上边开始顺时针
		outlinePoints[0] = (w / 2);
		outlinePoints[1] = 0;
		outlinePoints[2] = w;
		outlinePoints[3] = h / 2;
		outlinePoints[4] = w / 2;
		outlinePoints[5] = h;
		outlinePoints[6] = 0;
		outlinePoints[7] = h / 2;
		// Pairs 0–7 are the top, right, bottom and left edge midpoints. Pairs 8–13 are three
		// points left at the origin. Pairs 14–21 are bottom-left, bottom-right, top-right and the
		// centre. For w = 200 and h = 100 the right midpoint is (200, 50) and the centre (100,
		// 50).
		outlinePoints[8] = 0;
		outlinePoints[9] = 0;
		outlinePoints[10] = 0;
		outlinePoints[11] = 0;
		outlinePoints[12] = 0;
		outlinePoints[13] = 0;
		outlinePoints[14] = 0;
		outlinePoints[15] = h;
		outlinePoints[16] = w;
		outlinePoints[17] = h;
		outlinePoints[18] = w;
		outlinePoints[19] = 0;
		outlinePoints[20] = w / 2;
		outlinePoints[21] = h / 2;

		// Every call decodes the four scale icons from resources again and replaces the previous
		// bitmaps and matrices, so repeated setSize calls allocate new objects each time.
		scaleBottomIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.adedit_icon_sticks_scale_bottom);
		scaleUpIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.adedit_icon_sticks_scale_up);
		scaleLeftIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.adedit_icon_sticks_scale_left);
		scaleRightIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.adedit_icon_sticks_scale_right);

		// 初始化所有的矩阵
		stickMatrix = new Matrix();
		scaleMatrix = new Matrix();
		translateMatrix = new Matrix();
		rotateMatrix = new Matrix();
		leftMatrix = new Matrix();
		rightMatrix = new Matrix();
		bottomMatrix = new Matrix();
		topMatrix = new Matrix();

		halfWidth = w / 2;
		fullWidth = 2 * w;

		// 图片位置以左上角为准, 需要偏移图标的一半
		if (topBitmap != null) {
			// Unmapped starting offsets: the top icon is centred on the bottom-right corner (w, h)
			// and the other three on the origin. updateBitmapOffsets overwrites all of them once a
			// matrix is applied. Example: a 48px top icon in a 200 by 100 box starts at (176, 76).
			topBitmapX = w - topBitmap.getWidth() / 2f;
			topBitmapY = h - topBitmap.getHeight() / 2f;
		}
		if (leftBitmap != null) {
			leftBitmapX = -leftBitmap.getWidth() / 2f;
			leftBitmapY = -leftBitmap.getHeight() / 2f;
		}
		if (bottomBitmap != null) {
			bottomBitmapX = -bottomBitmap.getWidth() / 2f;
			bottomBitmapY = -bottomBitmap.getHeight() / 2f;
		}
		if (rightBitmap != null) {
			rightBitmapX = -rightBitmap.getWidth() / 2f;
			rightBitmapY = -rightBitmap.getHeight() / 2f;
		}

		// 四个角点: 右下, 右上, 左上, 左下
		iconPoints[0] = w;
		iconPoints[1] = h;
		iconPoints[2] = w;
		iconPoints[3] = 0;
		iconPoints[4] = 0;
		iconPoints[5] = 0;
		iconPoints[6] = 0;
		iconPoints[7] = h;
		// matrixPoints holds the four corners twice. The first eight values follow iconPoints
		// order (bottom-right, top-right, top-left, bottom-left); the last eight run bottom-right,
		// bottom-left, top-left, top-right, which is the opposite winding.
		matrixPoints[0] = matrixPoints[8] = iconPoints[0];
		matrixPoints[1] = matrixPoints[9] = iconPoints[1];
		matrixPoints[2] = matrixPoints[14] = iconPoints[2];
		matrixPoints[3] = matrixPoints[15] = iconPoints[3];
		matrixPoints[4] = matrixPoints[12] = iconPoints[4];
		matrixPoints[5] = matrixPoints[13] = iconPoints[5];
		matrixPoints[6] = matrixPoints[10] = iconPoints[6];
		matrixPoints[7] = matrixPoints[11] = iconPoints[7];
	}

	/**
	 * 用矩阵变换所有点集, 结果写入变换后的数组<br>
	 * 
	 * @param matrix
	 */
	public void mapPoints(Matrix matrix) {
		// Matrix.mapPoints(dst, src) writes the transformed points into dst and leaves src
		// unchanged, so the unmapped arrays stay the base for every new matrix.
		matrix.mapPoints(mappedOutline, outlinePoints);
		matrix.mapPoints(mappedIconPoints, iconPoints);
		matrix.mapPoints(mappedMatrixPoints, matrixPoints);
	}

	/**
	 * 变换点集同时更新各个控制图标的位置信息<br>
	 * 
	 * @param matrix
	 */
	public void updateBitmapOffsets(Matrix matrix) {
		mapPoints(matrix);

		// Each scale icon is centred on a mapped edge midpoint: bottom uses pair 4–5, up uses 0–1,
		// left uses 6–7 and right uses 2–3. The half size is divided by currentScale; at 1.0, a 40
		// by 40 icon on a midpoint mapped to (300, 120) is drawn from (280, 100).
		if (scaleBottomIcon != null) {
			float w2 = (scaleBottomIcon.getWidth() / currentScale / 2);
			float h2 = (scaleBottomIcon.getHeight() / currentScale / 2);
			scaleBottomX = mappedOutline[4] - w2;
			scaleBottomY = mappedOutline[5] - h2;
		}

		if (scaleUpIcon != null) {
			float w2 = (scaleUpIcon.getWidth() / currentScale / 2);
			float h2 = (scaleUpIcon.getHeight() / currentScale / 2);
			scaleUpX = mappedOutline[0] - w2;
			scaleUpY = mappedOutline[1] - h2;
		}

		if (scaleLeftIcon != null) {
			float w2 = (scaleLeftIcon.getWidth() / currentScale / 2);
			float h2 = (scaleLeftIcon.getHeight() / currentScale / 2);
			scaleLeftX = mappedOutline[6] - w2;
			scaleLeftY = mappedOutline[7] - h2;
		}

		if (scaleRightIcon != null) {
			float w2 = (scaleRightIcon.getWidth() / currentScale / 2);
			float h2 = (scaleRightIcon.getHeight() / currentScale / 2);
			scaleRightX = mappedOutline[2] - w2;
			scaleRightY = mappedOutline[3] - h2;
		}

		// 更新角上图标的位置
		topBitmapX = mappedIconPoints[0];
		topBitmapY = mappedIconPoints[1];
		if (topBitmap != null) {
			float w = (topBitmap.getWidth() / currentScale / 2);
			float h = (topBitmap.getHeight() / currentScale / 2);
			topBitmapX -= w;
			topBitmapY -= h;
		}
		if (leftBitmap != null) {
			leftBitmapX = mappedIconPoints[4];
			leftBitmapY = mappedIconPoints[5];
			// 减一半的图标宽度
			float w = (leftBitmap.getWidth() / currentScale / 2);
			float h = (leftBitmap.getHeight() / currentScale / 2);
			leftBitmapX -= w;
			leftBitmapY -= h;
		}
		if (bottomBitmap != null) {
			bottomBitmapX = mappedIconPoints[2];
			bottomBitmapY = mappedIconPoints[3];
			// 减一半的图标宽度
			float w = (bottomBitmap.getWidth() / currentScale / 2);
			float h = (bottomBitmap.getHeight() / currentScale / 2);
			bottomBitmapX -= w;
			bottomBitmapY -= h;
		}
		// rightBitmap is placed on the mapped bottom-left corner.
		if (rightBitmap != null) {
			rightBitmapX = mappedIconPoints[6];
			rightBitmapY = mappedIconPoints[7];
			// 减一半的图标宽度
			float w = (rightBitmap.getWidth() / currentScale / 2);
			float h = (rightBitmap.getHeight() / currentScale / 2);
			rightBitmapX -= w;
			rightBitmapY -= h;
		}
	}

	/** 获取顶部点的位图 */
	public Bitmap getTopBitmap() {
		return topBitmap;
	}

	/** 获取左边点的位图 */
	public Bitmap getLeftBitmap() {
		return leftBitmap;
	}

	/** 获取底部点的位图 */
	public Bitmap getBottomBitmap() {
		return bottomBitmap;
	}

	/** 获取右边点的位图 */
	public Bitmap getRightBitmap() {
		return rightBitmap;
	}

}
