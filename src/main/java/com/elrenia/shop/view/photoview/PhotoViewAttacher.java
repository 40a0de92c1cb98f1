/*
 * Draws the image through two matrices. mBaseMatrix fits the whole drawable centred in the view,
 * and mSuppMatrix holds the user's zoom and pan on top; their product is set on the ImageView.
 * Touches come in through onTouch, which feeds ScaleDragDetector for drag, fling and pinch, and a
 * platform GestureDetector for single and double taps. Their callbacks change mSuppMatrix and then
 * pass through checkAndDisplayMatrix, which clamps the image to the view and records which
 * horizontal edge is reached. That edge state decides when a drag hands the touch back to the
 * parent so an outer pager can turn pages. Zoom animations and flings run as runnables posted to
 * the view.
 */
package com.elrenia.shop.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.elrenia.shop.view.photoview.gestures.GestureDetector;
import com.elrenia.shop.view.photoview.gestures.OnGestureListener;
import com.elrenia.shop.view.photoview.log.Logger;

/**
 * 给ImageView加上缩放查看：双指缩放、拖动、惯性滑动、双击放大/还原，单击回调OnViewTapListener。
 * 图片先按控件大小居中完整显示（基础矩阵），手势改变的是叠加在上面的矩阵；拖到图片左右边缘时把横向滑动交还给外层ViewPager。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	private static final String LOG_TAG = "PhotoViewAttacher";

	/**
	 * Scale limits are relative to the fitted size, because getScale reads only mSuppMatrix; 1.0
	 * means fit to view.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;
	private static final int ZOOM_DURATION = 200;

	// 图片横向是否已到边缘
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	/**
	 * Logger that forwards each level straight to android.util.Log.
	 */
	private static final Logger LOG = new Logger() {
		public int v(String tag, String msg) { return Log.v(tag, msg); }
		public int v(String tag, String msg, Throwable tr) { return Log.v(tag, msg, tr); }
		public int d(String tag, String msg) { return Log.d(tag, msg); }
		public int d(String tag, String msg, Throwable tr) { return Log.d(tag, msg, tr); }
		public int i(String tag, String msg) { return Log.i(tag, msg); }
		public int i(String tag, String msg, Throwable tr) { return Log.i(tag, msg, tr); }
		public int w(String tag, String msg) { return Log.w(tag, msg); }
		public int w(String tag, String msg, Throwable tr) { return Log.w(tag, msg, tr); }
		public int e(String tag, String msg) { return Log.e(tag, msg); }
		public int e(String tag, String msg, Throwable tr) { return Log.e(tag, msg, tr); }
	};

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Zoom and pan layered on mBaseMatrix; update resets it.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused buffer. getDrawMatrix and getDisplayRect return shared objects that the next call
	 * overwrites, so callers must use them at once.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	/**
	 * Rewritten by checkMatrixBounds whenever a drawable is present, and read by onDrag.
	 */
	private int mScrollEdge = EDGE_BOTH;

	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;
	private FlingRunnable mCurrentFlingRunnable;

	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		Context context = imageView.getContext();
		imageView.setOnTouchListener(this);
		// The MATRIX scale type is needed for setImageMatrix to control drawing.
		imageView.setScaleType(ScaleType.MATRIX);

		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);

		mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				// Taps are consumed even when no listener is set.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击：未放大时放大到中等倍数，否则还原
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoomTo(target, e.getX(), e.getY());
				return true;
			}
		});
		// Runs once now; if the view has no size yet, the base matrix stays identity until a later
		// update.
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * 图片或控件大小变了：重新计算基础矩阵并还原缩放
	 */
	public void update() {
		updateBaseMatrix(mImageView.getDrawable());
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Scale is the length of the first column of mSuppMatrix, so MSCALE_X 2 with MSKEW_Y 0
		// gives 2; the base-fit scale is not included.
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	void cleanup() {
		cancelFling();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is not consumed, so the view's normal handling applies.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先不让外层拦截，拖到边缘时再交还
			if (parent != null) {
				// Keeps the parent from taking the gesture until onDrag finds the image at an
				// edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops any fling that is still running.
			cancelFling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 缩得比原图还小时弹回
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					// Zooms back around the image centre, so after a pinch to 0.6 the image grows
					// back to 1.0.
					zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
				}
			}
			break;
		}
		// Both detectors see every event, and returning true keeps the whole gesture coming to
		// this listener.
		mScaleDragDetector.onTouchEvent(ev);
		mTapDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Two-finger moves are left to onScale, so pinching does not also pan.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();

		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			// 图片已到左/右边缘且继续往那边拖：让ViewPager翻页
			if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
					|| (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
				// EDGE_BOTH means the image fits the width, so any drag lets the pager take over.
				// EDGE_LEFT with dx >= 1 means the finger moves right while the image's left edge
				// is already shown.
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		LOG.d(LOG_TAG, "onFling: vX " + velocityX + ", vY " + velocityY);
		// Each fling gets a new runnable; the previous one is stopped by cancelFling on the next
		// ACTION_DOWN or on cleanup.
		mCurrentFlingRunnable = new FlingRunnable(mImageView.getContext());
		mCurrentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
		mImageView.post(mCurrentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		LOG.d(LOG_TAG, "onScale: " + scaleFactor + " at " + focusX + "," + focusY);
		// Growth is allowed while the scale is below MAX_SCALE, so the last step can pass it: at
		// 2.9 a factor of 1.1 gives 3.19, and after that only shrinking is applied. Shrinking
		// below MIN_SCALE is allowed here and undone on release.
		if (getScale() < MAX_SCALE || scaleFactor < 1f) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void cancelFling() {
		if (mCurrentFlingRunnable != null) {
			mCurrentFlingRunnable.cancel();
			mCurrentFlingRunnable = null;
		}
	}

	/**
	 * 以(focusX, focusY)为中心平滑缩放到scale倍
	 */
	private void zoomTo(final float scale, final float focusX, final float focusY) {
		// Captures the start time and start scale so each frame computes an absolute target
		// instead of stacking increments.
		final long start = System.currentTimeMillis();
		final float from = getScale();
		mImageView.post(new Runnable() {
			@Override
			public void run() {
				// t runs from 0 to 1 over ZOOM_DURATION. Going from 1.0 to 1.75, at 100ms t is 0.5
				// and the target is 1.375. Dividing by the current scale gives the factor that
				// lands exactly there, so 1.375 / 1.2 ≈ 1.146.
				float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) ZOOM_DURATION);
				float target = from + (scale - from) * t;
				float factor = target / getScale();
				mSuppMatrix.postScale(factor, factor, focusX, focusY);
				checkAndDisplayMatrix();
				if (t < 1f) {
					// Repeats on each animation frame until t reaches 1; the first frame went
					// through post.
					mImageView.postOnAnimation(this);
				}
			}
		});
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the base fit first and the user matrix after it, so user pans are in
		// view pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The intrinsic bounds mapped through the draw matrix give the image's rectangle in the
		// view's content coordinates.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		// Bounds are corrected on mSuppMatrix before the combined matrix is pushed to the view.
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * 图片比控件小时居中，比控件大时不留空白边
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;

		int viewHeight = getImageViewHeight();
		if (height <= viewHeight) {
			// Example: a view 800 tall and an image 400 tall with top 100 give deltaY
			// (800-400)/2-100 = 100, which moves the top to 200.
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			// A taller image may not leave a gap: a gap at the top or bottom is closed by shifting
			// that edge to the view border.
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = getImageViewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else if (rect.left == 0) {
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right == viewWidth) {
			mScrollEdge = EDGE_RIGHT;
		} else {
			// Both edges are off-screen, so drags stay with the image.
			mScrollEdge = EDGE_NONE;
		}
		// Applied right after the scale or pan that caused it, so each displayed frame stays
		// within bounds.
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 基础矩阵：图片完整居中显示在控件内
	 */
	private void updateBaseMatrix(Drawable d) {
		mBaseMatrix.reset();
		if (d == null) {
			return;
		}
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		// CENTER keeps the aspect ratio: a 1000x500 image in a 500x800 view is scaled by 0.5 to
		// 500x250 and moved down 275.
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	private int getImageViewWidth() {
		// Content size without padding, which is the area the image is fitted and clamped to.
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * 单击图片的回调，x、y为点击位置
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * 放大后松手的惯性滑动
	 */
	private class FlingRunnable implements Runnable {

		private final OverScroller mScroller;
		private int mCurrentX, mCurrentY;

		public FlingRunnable(Context context) {
			mScroller = new OverScroller(context);
		}

		public void cancel() {
			mScroller.forceFinished(true);
		}

		public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			// 以图片左上角为起点，可滑动的范围是图片超出控件的部分
			final int startX = Math.round(-rect.left);
			final int minX, maxX, minY, maxY;
			// The scroll position is the view's offset into the image: an image 1500 wide with
			// left -300 in a 500 view gives start 300 in the range 0..1000. An image no wider than
			// the view stays pinned at its start.
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				minX = maxX = startX;
			}
			final int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}
			mCurrentX = startX;
			mCurrentY = startY;
			if (startX != maxX || startY != maxY) {
				// 手指向右滑，图片左边向右移，偏移量变小：速度取反
				mScroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run() {
			if (mScroller.isFinished()) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				final int newX = mScroller.getCurrX();
				final int newY = mScroller.getCurrY();
				// Scroller offsets grow as the image moves left, so the translation is old minus
				// new.
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				checkAndDisplayMatrix();
				mCurrentX = newX;
				mCurrentY = newY;
				// Reposts on each frame until the scroller stops or cancel force-finishes it.
				mImageView.postOnAnimation(this);
			}
		}
	}

	/**
	 * 把触摸事件识别为拖动、惯性滑动和双指缩放
	 */
	private static class ScaleDragDetector implements GestureDetector {

		private static final int INVALID_POINTER_ID = -1;

		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mIsDragging;
		private float mLastTouchX, mLastTouchY;
		/**
		 * The pointer whose movement drives drags; switched on ACTION_POINTER_UP.
		 */
		private int mActivePointerId = INVALID_POINTER_ID;

		ScaleDragDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlop = configuration.getScaledTouchSlop();
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float scaleFactor = detector.getScaleFactor();
					// Drops factors that are NaN or infinite so they never reach mSuppMatrix.
					if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
						return false;
					}
					if (mListener != null) {
						mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
					}
					return true;
				}
			});
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		@Override
		public boolean isDragging() {
			return mIsDragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so isScaling is current when onDrag is
			// called.
			mScaleDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = ev.getX();
				mLastTouchY = ev.getY();
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				int index = ev.findPointerIndex(mActivePointerId);
				if (index < 0) {
					// If the tracked pointer is not in this event, the first pointer is used.
					index = 0;
				}
				final float x = ev.getX(index);
				final float y = ev.getY(index);
				final float dx = x - mLastTouchX, dy = y - mLastTouchY;
				if (!mIsDragging) {
					// A drag starts once movement from the down point reaches the touch slop, and
					// the last position does not move until then. With a 16px slop, moves of 10px
					// and then 20px start a drag with one onDrag of 20px.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					if (mListener != null) {
						mListener.onDrag(dx, dy);
					}
					// After that, deltas are measured per event.
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				// 抬起的是当前跟踪的手指：换成另一根手指，避免图片跳动
				final int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == mActivePointerId) {
					// Picks the first pointer that stays down.
					final int newIndex = pointerIndex == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newIndex);
					mLastTouchX = ev.getX(newIndex);
					mLastTouchY = ev.getY(newIndex);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					mLastTouchX = ev.getX();
					mLastTouchY = ev.getY();
					mVelocityTracker.addMovement(ev);
					// Velocity is in pixels per second; a fling is sent only if the faster axis
					// reaches the system minimum fling velocity.
					mVelocityTracker.computeCurrentVelocity(1000);
					final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
						mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				if (mVelocityTracker != null) {
					// Both up and cancel end here, and the tracker goes back to its pool.
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			return true;
		}
	}
}
