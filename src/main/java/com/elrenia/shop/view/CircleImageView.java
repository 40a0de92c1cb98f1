/*
 * Circular ImageView that paints its drawable through a BitmapShader inside a circle and adds up
 * to two concentric border rings. The three-argument constructor reads thickness and the two
 * colors from the roundedimageview styleable; the one-argument constructor reads no attributes, so
 * such a view has no border. onDraw shrinks the image radius by one thickness per configured
 * color, centre-crops the bitmap into that circle via mShaderMatrix, then strokes the inner ring
 * and then the outer ring. A color value of 0, fully transparent, counts as unset.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrenia.shop.R;

/**
 * 圆形头像。可在布局中设置边框：border_thickness 边框宽度，border_inside_color 内圈颜色，
 * border_outside_color 外圈颜色；只设一种颜色时画一圈，两种都设时内外各画一圈，都不设时没有边框。
 */
public class CircleImageView extends ImageView {

	private static final int NO_COLOR = 0;

	private int mBorderThickness = 0;
	private int mBorderInsideColor = NO_COLOR;
	private int mBorderOutsideColor = NO_COLOR;

	/**
	 * These paints and the matrix are reused on every draw; only the BitmapShader is created anew
	 * each time.
	 */
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, NO_COLOR);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, NO_COLOR);
		a.recycle();
		// A stroke is centred on the circle's radius, so a ring of thickness t extends t/2 on each
		// side of it.
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		if (bitmap == null) {
			return;
		}

		// 边框占用的宽度：两圈颜色时两倍
		int borderCount = 0;
		if (mBorderInsideColor != NO_COLOR) borderCount++;
		if (mBorderOutsideColor != NO_COLOR) borderCount++;
		float diameter = Math.min(width, height);
		float cx = width / 2f;
		float cy = height / 2f;
		// Example: a 100x100 view with thickness 4 and both colors set gives radius 50 - 8 = 42.
		float radius = diameter / 2f - borderCount * mBorderThickness;

		// 图片按中心裁剪铺满圆形
		float scale = Math.max((2 * radius) / bitmap.getWidth(), (2 * radius) / bitmap.getHeight());
		// The larger ratio makes the shorter side fill the diameter. A 200x100 bitmap in a
		// diameter of 84 gets scale max(0.42, 0.84) = 0.84, i.e. 168x84 centred, so the left and
		// right are cut off.
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);

		// 内圈紧贴图片，外圈在内圈之外
		float ringRadius = radius + mBorderThickness / 2f;
		// With radius 42 and t 4, the inner ring centred at 44 covers 42 to 46 and the outer ring
		// centred at 48 covers 46 to 50, ending exactly at half the view.
		if (mBorderInsideColor != NO_COLOR) {
			mBorderPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
			ringRadius += mBorderThickness;
		}
		if (mBorderOutsideColor != NO_COLOR) {
			mBorderPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1 and take the view's size instead. Any
		// non-bitmap drawable is rasterised into a new bitmap on every draw.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
