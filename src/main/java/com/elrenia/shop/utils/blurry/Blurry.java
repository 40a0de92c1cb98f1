/*
 * Frosted-glass effect built with a fluent chain. with creates a Composer that fills one
 * BlurFactor with radius, sampling and color; capture hands that same factor to an ImageComposer,
 * and into records the view's measured size in it before calling blur. blur draws the view into a
 * bitmap shrunk by the sampling factor and tints it. It then runs a separable box blur twice in
 * each direction over the pixel array, and into sets the result on the ImageView.
 */
package com.elrenia.shop.utils.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 毛玻璃效果：把一个View当前的画面截下来，缩小（sampling倍）后叠一层颜色，再做模糊（radius像素），设置到ImageView上。
 * 用法：Blurry.with(context).radius(10).sampling(5).color(c).capture(view).into(imageView);
 */
public class Blurry {

	public static Composer with(Context context) {
		return new Composer(context);
	}

	public static class Composer {

		private final Context context;
		/**
		 * capture passes this factor by reference, so ImageComposer objects from the same Composer
		 * share it, and each into overwrites its width and height.
		 */
		private final BlurFactor factor = new BlurFactor();

		public Composer(Context context) {
			this.context = context;
		}

		/**
		 * 模糊半径（按缩小后的像素计）
		 */
		public Composer radius(int radius) {
			factor.radius = radius;
			return this;
		}

		/**
		 * 缩小倍数，越大越快也越模糊
		 */
		public Composer sampling(int sampling) {
			factor.sampling = sampling;
			return this;
		}

		/**
		 * 叠加在画面上的颜色（带透明度）
		 */
		public Composer color(int color) {
			factor.color = color;
			return this;
		}

		public ImageComposer capture(View capture) {
			return new ImageComposer(context, capture, factor);
		}
	}

	public static class ImageComposer {

		private final Context context;
		private final View capture;
		private final BlurFactor factor;

		public ImageComposer(Context context, View capture, BlurFactor factor) {
			this.context = context;
			this.capture = capture;
			this.factor = factor;
		}

		/**
		 * 截取capture的画面，模糊后显示在target上。capture还没有大小时不做处理。
		 */
		public void into(ImageView target) {
			// Measured size is used; before the view has been measured both values are 0 and
			// nothing is drawn.
			factor.width = capture.getMeasuredWidth();
			factor.height = capture.getMeasuredHeight();
			if (factor.width == 0 || factor.height == 0) {
				return;
			}
			Bitmap bitmap = blur(capture, factor);
			target.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static Bitmap blur(View view, BlurFactor factor) {
		// Sampling and the scaled sizes are floored at 1, so sampling 0 does not divide by zero
		// and a tiny view still gets a 1x1 bitmap. Example: a 1080x400 view with sampling 5 gives
		// a 216x80 bitmap.
		int sampling = Math.max(1, factor.sampling);
		int width = Math.max(1, factor.width / sampling);
		int height = Math.max(1, factor.height / sampling);

		// 缩小后的截图
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / sampling, 1f / sampling);
		// The shrunken canvas makes the whole view fit the smaller bitmap. The SRC_ATOP tint that
		// follows keeps the bitmap's alpha, so transparent areas stay transparent.
		view.draw(canvas);
		// 叠加颜色，只盖在有画面的地方
		canvas.drawColor(factor.color, PorterDuff.Mode.SRC_ATOP);

		if (factor.radius > 0) {
			int[] pixels = new int[width * height];
			int[] temp = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// 横竖各做两遍均值模糊，效果接近高斯模糊
			for (int i = 0; i < 2; i++) {
				// Each call blurs rows and writes them transposed. The second call, with width and
				// height swapped, therefore blurs the original columns and transposes back,
				// leaving pixels in row order again.
				boxBlurTranspose(pixels, temp, width, height, factor.radius);
				boxBlurTranspose(temp, pixels, height, width, factor.radius);
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return bitmap;
	}

	/**
	 * 对in的每一行（宽width，共height行）做半径radius的均值模糊，结果转置写入out（宽height，共width行），
	 * 这样连做两次就是横向加纵向的模糊。
	 */
	private static void boxBlurTranspose(int[] in, int[] out, int width, int height, int radius) {
		// window is the number of samples averaged, e.g. radius 2 averages 5 pixels. clamp repeats
		// the edge pixels, so every sum holds exactly window samples.
		int window = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Primes the running sums with the window centred on x = 0.
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + clamp(i, width)];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel is averaged on its own by integer division; alpha is read with >>>
				// so it stays non-negative.
				out[x * height + y] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
				// 窗口右移一格
				int pOut = in[row + clamp(x - radius, width)];
				// Sliding sum: the pixel at x - radius drops out and the one at x + radius + 1
				// comes in, so each output costs the same work whatever the radius.
				int pIn = in[row + clamp(x + radius + 1, width)];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}
