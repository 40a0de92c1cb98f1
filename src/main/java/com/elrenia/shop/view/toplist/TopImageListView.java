/*
 * A list view whose inflated header holds a background image that stretches when the user drags
 * past the top and springs back on release, with a loading image that turns as the header grows.
 * overScrollBy passes each vertical overscroll delta to resizeOverScrollBy, which changes the
 * image's layout height, and onScrollChanged shrinks the image again when the header scrolls up.
 * On release, onTouchEvent starts a back animation and, if the image was pulled more than the
 * extra height beyond its default, notifies the refresh listener once. stopLoadingRefrash ends a
 * refresh by hiding the loading image and re-arming both the callback and the spin. initView must
 * have run before any of these, since they all use the header views it finds.
 */
package com.elrenia.shop.view.toplist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopImageListView extends ListView {

	private ViewGroup viewLayout;
	private ImageView backgroundImageView;
	private ImageView loadingImageView;
	private ImageView userImageView;
	private Animation loaddingAnim;
	/**
	 * Resting height of the background image, -1 until setViewsBounds measures it on the first
	 * pre-draw.
	 */
	private int mImageViewDefaultHeight = -1;
	/**
	 * Pixels beyond the default height that a release must exceed to fire the refresh callback;
	 * with a default of 300, only a release above 400 refreshes.
	 */
	private int mImageViewExtraHeight = 100;
	/**
	 * Upper bound on the stretched height; -1 means no bound.
	 */
	private int mImageViewMaxHeight = -1;
	private OnLoaddingRefrashListener onLoaddingListener;
	/**
	 * Set false once the refresh callback fires, so it fires only once until stopLoadingRefrash
	 * sets it true again.
	 */
	boolean loadingFlag = true;
	/**
	 * True between ACTION_DOWN and ACTION_UP; a downward overscroll grows the image only while a
	 * finger is down.
	 */
	boolean touchflag = false;
	/**
	 * Lets the back animation start the looping spin only once per refresh.
	 */
	boolean animationSatrt = true;

	public TopImageListView(Context context) {
		super(context);
	}

	public TopImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TopImageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs on the first pre-draw, when the image has been measured; a negative height falls back
	 * to a dimension resource.
	 */
	private void setViewsBounds() {
		if (mImageViewDefaultHeight == -1) {
			mImageViewDefaultHeight = backgroundImageView.getHeight();
			if (mImageViewDefaultHeight < 0) {
				mImageViewDefaultHeight = getContext().getResources()
						.getDimensionPixelSize(R.dimen.size_default_height);
			}
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// resizeOverScrollBy returns false in every branch, so the normal overscroll handling
		// always runs after the resize.
		boolean isCollape = resizeOverScrollBy(deltaY);

		return isCollape ? true : super.overScrollBy(deltaX, deltaY, scrollX,
				scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	private boolean resizeOverScrollBy(int deltaY) {

		// A negative deltaY means the pull goes on past the top, so the height grows by the delta:
		// height 300 with deltaY -20 gives 320, capped at the maximum when one is set.
		if (deltaY < 0) {
			if(touchflag){
			int height = backgroundImageView.getHeight() - deltaY;
			if (mImageViewMaxHeight != -1) {
				height = Math.min(backgroundImageView.getHeight() - deltaY,
						mImageViewMaxHeight);
			}
			backgroundImageView.getLayoutParams().height = height;
			backgroundImageView.requestLayout();
			martinImage(height);
			}
		} else {
			// A positive delta while stretched shrinks the image by the delta, never below the
			// default height.
			if (backgroundImageView.getHeight() > mImageViewDefaultHeight) {
				int height = Math.max(backgroundImageView.getHeight() - deltaY,
						mImageViewDefaultHeight);
				if (mImageViewMaxHeight != -1) {
					height = Math.max(backgroundImageView.getHeight() - deltaY,
							mImageViewMaxHeight);
				}
				backgroundImageView.getLayoutParams().height = height;
				backgroundImageView.requestLayout();
				// Within 10 pixels of the default height the loading image is hidden instead of
				// turned.
				if(backgroundImageView.getHeight()> mImageViewDefaultHeight+10){
					martinImage(height);
				}else{
					if(loadingImageView!=null){
						loadingImageView.setVisibility(View.GONE);
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// whether the listview should response its scroll state change,which is
		// decided by the distance between the backgroudImageView's top and the
		// listview's top
		View headerView = (View) backgroundImageView.getParent();
		// When the header has scrolled above the list top while the image is still stretched, the
		// overlap comes off the image height and the header is laid out back at top 0; height 400
		// with top -30 gives 370, so the list shrinks the image before it scrolls.
		if (headerView.getTop() < 0
				&& backgroundImageView.getHeight() > mImageViewDefaultHeight) {
			int height = Math.max(backgroundImageView.getHeight()
					+ headerView.getTop(), mImageViewDefaultHeight);
			backgroundImageView.getLayoutParams().height = height;
			headerView.layout(headerView.getLeft(), 0, headerView.getRight(),
					headerView.getHeight());
			backgroundImageView.requestLayout();
			martinImage(height);
		} else if (headerView.getTop() < 0
				&& backgroundImageView.getHeight() == mImageViewDefaultHeight) {
			// At the default height, a loading image that is still visible is hidden.
			if(loadingImageView!=null&& loadingImageView.getVisibility()==View.VISIBLE){
				loadingImageView.setVisibility(View.GONE);
			}
			
		} else if (getCount() > 0) {
			getLastVisiblePosition();
			getCount();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchflag = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchflag = false;
			// Releasing a stretched image always runs the back animation; RefrashFlag records
			// whether the pull passed the threshold, which makes the animation spin the loader
			// instead of turning it.
			if (backgroundImageView.getHeight() > mImageViewDefaultHeight) {
				boolean RefrashFlag = false;
				if (backgroundImageView.getHeight() > mImageViewDefaultHeight
						+ mImageViewExtraHeight) {
					RefrashFlag = true;
					// loadingFlag keeps repeated releases from calling the listener again before
					// stopLoadingRefrash.
					if (onLoaddingListener != null && loadingFlag) {
						onLoaddingListener.onLoaddingRefrash();
						loadingFlag = false;
					}
				}
				mBackAnimation anim = new mBackAnimation(backgroundImageView,
						RefrashFlag);
				anim.setDuration(500);
				backgroundImageView.startAnimation(anim);
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Inflates the header and adds it as a list header, then finds the three images. Reading the
	 * default height waits for a pre-draw, because a view reports height 0 before layout.
	 */
	public void initView() {
		View headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.topimagelist_header, null);
		viewLayout = (ViewGroup)headerView.findViewById(R.id.header_layout_content);
		
		addHeaderView(headerView);
		
		backgroundImageView = (ImageView) headerView
				.findViewById(R.id.header_header_img);
		loadingImageView = (ImageView) headerView
				.findViewById(R.id.header_loading_img);
		userImageView = (ImageView) headerView
				.findViewById(R.id.header_user_img);

		backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		final ViewTreeObserver observer = backgroundImageView
				.getViewTreeObserver();
		// The flag limits the measuring to the first pre-draw; the listener stays registered and
		// returns true so that drawing goes ahead.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			private boolean isMeasured = false;

			@Override
			public boolean onPreDraw() {
				if (!isMeasured) {
					setViewsBounds();
					isMeasured = true;
				}
				return true;
			}

		});

		initAnimation();
	}

	/**
	 * Puts content into the header's content layout; null is ignored.
	 */
	public void addChildeView(View view){
		if(view!=null){
			viewLayout.addView(view);
		}
	}
	
	public void removeAllChildView(){
		viewLayout.removeAllViews();
	}
	
	
	public void setTopImageViewBitmap(Bitmap bitmap){
		if(bitmap!=null){
			backgroundImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * The relative path is appended to a fixed base URL and loaded asynchronously with the shared
	 * display options from Globals; a null path is ignored.
	 */
	public void setTopImageViewBitmap(String imgUrl){
		if(imgUrl!=null){
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+imgUrl, backgroundImageView,Globals.picOptions);
		}
	}
	
	public void setUserImageViewBitmap(Bitmap bitmap){
		if(bitmap!=null){
			userImageView.setImageBitmap(bitmap);;
		}
	}
	
	public void setUserImageViewBitmap(String imgUrl){
		if(imgUrl!=null){
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+imgUrl, userImageView,Globals.picOptions);
		}
	}
	
	public ImageView getBackgroundImageView() {
		return backgroundImageView;
	}

	public ImageView getLoadingImageView() {
		return loadingImageView;
	}

	public ImageView getUserImageView() {
		return userImageView;
	}

	/**
	 * Animation that brings the background image back down to its default height.
	 */
	private class mBackAnimation extends Animation {
		private ImageView mImage;
		private boolean RefrashFlag = false;

		public mBackAnimation(ImageView image, boolean flag) {
			mImage = image;
			RefrashFlag = flag;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// Each frame works from the current height: height 400 and default 300 at time 0.5
			// give 350, and at time 1 the height reaches exactly the default.
			int extraHeight = mImage.getHeight() - mImageViewDefaultHeight;
			int mImageHeight = (int) (mImage.getHeight() - extraHeight
					* interpolatedTime);
			mImage.getLayoutParams().height = mImageHeight;
			backgroundImageView.requestLayout();

			// A refresh pull starts the endless spin once; otherwise the loader turns with the
			// remaining extra height and is hidden once that is at most 1 pixel.
			if (RefrashFlag) {
				if (loaddingAnim == null) {
					initAnimation();
				}
				if (loadingImageView != null && animationSatrt) {
					loadingImageView.startAnimation(loaddingAnim);
					animationSatrt = false;
				}
			} else {
				martinImage(extraHeight);
				if (extraHeight <= 1) {
					if (loadingImageView != null) {
						loadingImageView.setVisibility(View.GONE);
					}
				}
			}
			super.applyTransformation(interpolatedTime, t);
		}

	}

	/**
	 * Receives the pull-to-refresh notification, which fires at most once until
	 * stopLoadingRefrash.
	 */
	public static interface OnLoaddingRefrashListener {

		public void onLoaddingRefrash();

	}

	public void setOnLoaddingListener(OnLoaddingRefrashListener onLoaddingListener) {
		this.onLoaddingListener = onLoaddingListener;
	}

	/**
	 * The host calls this when refresh work finishes, which re-arms the callback and the spin for
	 * the next pull; it does nothing if the loading image was not found.
	 */
	public void stopLoadingRefrash() {
		if (loadingImageView != null) {
			loadingImageView.clearAnimation();
			loadingImageView.setVisibility(View.GONE);
			loadingFlag = true;
			animationSatrt = true;
		}
	}
	
	/**
	 * Rotates the loading image by three degrees per pixel of the given height about its centre,
	 * so 120 gives a full turn; a hidden loader is made visible first.
	 */
	public void martinImage(int height){
		if(loadingImageView!=null){
			if(loadingImageView.getVisibility()==View.GONE){
				loadingImageView.setVisibility(View.VISIBLE);
			}
			Matrix matrix = new Matrix();
			loadingImageView.setScaleType(ImageView.ScaleType.MATRIX);
			matrix.postRotate(height * 3, (loadingImageView.getWidth()) / 2,
					(loadingImageView.getHeight()) / 2);
			loadingImageView.setImageMatrix(matrix);
		}
	}

	/**
	 * Endless linear spin of one full turn per second about the view's centre; fillAfter keeps the
	 * last angle.
	 */
	private void initAnimation() {
		loaddingAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		loaddingAnim.setInterpolator(lir);
		loaddingAnim.setRepeatCount(-1);
		loaddingAnim.setDuration(1000);
		loaddingAnim.setFillAfter(true);
	}

}
