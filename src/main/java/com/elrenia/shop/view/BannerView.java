/*
 * Shows a looping image carousel. setData pads the URL list at each end with a copy of the
 * opposite end's image, hands it to a ViewPager through ImageAdapter, and builds one indicator dot
 * per real image. MyViewPagerChangeListener maps the padding pages back to their real twins,
 * jumping there without animation once scrolling settles, and keeps the dots and currentPosition
 * in step. mHandler drives autoplay by alternating two message kinds, and touching the pager
 * pauses it on press and resumes it on release. The padded list is shared by all of these parts,
 * so destoryView, which nulls it, also ends autoplay.
 */
package com.elrenia.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BannerView  extends LinearLayout{
	private List<String> imgUrls;
	private LinearLayout indicatorLin;
	private ViewPager mViewPager;
	/**
	 * Index into the padded list, not into the caller's list; 1 is the first real image.
	 */
	int currentPosition = 1;
	OnItemClickListener onItemClickListener;
	public interface OnItemClickListener {
		void onItemClick(int position, String imgUrl);
	}
	
	private class ImageAdapter extends PagerAdapter {
		Context context;
		private List<String> imgUrls;
		public ImageAdapter(Context context, List<String> imgUrls) {
			this.context = context;
			this.imgUrls = imgUrls;
		}
		@Override
		public int getCount() {
			return imgUrls.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView talentImg = new ImageView(context);
			talentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The click reports this padded index: with [A,B,C] padded to [C,A,B,C,A], a tap on
			// A's main page reports 1, not 0.
			final String imgurl = imgUrls.get(position);
			ImageLoader.getInstance().displayImage(imgurl, talentImg, Globals.picOptions);
			ViewParent vp =talentImg.getParent();
			if (vp!=null){
				ViewGroup parent = (ViewGroup)vp;
				parent.removeView(talentImg);
			}
			talentImg.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(onItemClickListener != null) {
						onItemClickListener.onItemClick(position,imgurl);
					}
				}
			});
			container.addView(talentImg);
			return talentImg;
		}
	}
	
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener{
		private int pageIndex;
		/**
		 * Set when a padding page is selected, marking a jump to its real twin that is still
		 * pending.
		 */
		volatile boolean touchflag = false;
		@Override
		public void onPageScrollStateChanged(int status) {
			// Status 0 is the idle state, so the jump waits until the page has settled.
			if (status == 0 && touchflag ) {
				touchflag =false;
				mViewPager.setCurrentItem(pageIndex, false);
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			touchflag =false;
			pageIndex = position;
			// With the five padded pages [C,A,B,C,A], page 0 maps to 3 and page 4 maps to 1.
			if(position == 0){
				pageIndex = imgUrls.size()-2;
			}else if(position == imgUrls.size()-1){
				pageIndex = 1;
			}
			
			// Dot i belongs to padded page i+1, so only the dot at pageIndex-1 is lit.
			for(int i= 0; i< imgUrls.size()-2; i++){
				ImageView view = (ImageView) indicatorLin.getChildAt(i);
				if (i == pageIndex-1) {
					view.setImageResource(R.drawable.banner_point_selected);
				} else {
					view.setImageResource(R.drawable.banner_point_unselected);
				}
			}
			// The raw page is kept so the next autoplay step continues from where a swipe left
			// off.
			currentPosition = position;
			if(position != pageIndex){
				touchflag =true;
			}
			
		}
	}
	
	// what == 0: advance to the next page; any other: schedule the next advance
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				currentPosition++;
				if(imgUrls != null) {
					if(currentPosition >= imgUrls.size()) {
						currentPosition = 0;
					}
					
					System.out.println("mHandler");
					mViewPager.setCurrentItem(currentPosition);
					// Message 1 re-arms the timer, so each advance schedules the next one
					// DELAYE_TIME ms later.
					sendEmptyMessage(1);
				}
			}else{
				// Dropping any queued advance first keeps at most one advance pending.
				removeMessages(0);
				sendEmptyMessageDelayed(0, DELAYE_TIME);
			}
		}
	};
	
	/**
	 * Milliseconds between autoplay steps.
	 */
	public static final int DELAYE_TIME = 3000;
	boolean flag;
	/**
	 * This constructor does not inflate the layout; setData inflates it before the pager is used.
	 */
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBanner();
	}
	public BannerView(Context context) {
		super(context);
		initBanner();
	}
	
	private void initBanner(){
		// Each call discards the previous pager and dots and inflates a fresh layout.
		if(getChildCount() > 0) this.removeAllViews();
		View view = View.inflate(getContext(), R.layout.view_bannerview, null);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		indicatorLin = (LinearLayout) view.findViewById(R.id.indicatorLin);
		this.addView(view);
	}
	public void setData(List<String> imgurls,boolean flag){
		this.imgUrls = imgurls;
		this.flag =flag;
		initBanner();
		// A null or empty list leaves an empty carousel with no adapter and no autoplay.
		if (imgurls == null || imgurls.size() == 0) {
			return;
		} 
		currentPosition = 1;
		// pad both ends with the opposite end's image so paging can wrap around
		String lastUrls = imgurls.get(0);
		String firstUrls = imgUrls.get(imgUrls.size()-1);
		// The caller's list itself grows from n to n+2 entries, e.g. [A,B,C] becomes [C,A,B,C,A],
		// so it must be modifiable.
		imgUrls.add(lastUrls);
		imgUrls.add(0,firstUrls);
		ImageAdapter adapter = new ImageAdapter(getContext(), imgUrls);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyViewPagerChangeListener());
		// Returning false lets the pager still handle the gesture; this listener only pauses
		// autoplay on press and restarts it on release or cancel.
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
					startLooperImage();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					stopLooperImage();
					System.out.println("MotionEvent.ACTION_DOWN");
				}
				return false;
			}
		});
		if(indicatorLin.getChildCount() > 0)indicatorLin.removeAllViews();
		// One dot per real image (size minus the two padding pages), each 30 px square with 10 px
		// margins; the first starts lit to match page 1.
		for(int i = 0; i <  imgUrls.size()-2 ;i ++) {
			ImageView checkimg = new ImageView(getContext());
			checkimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams checkParams = new LayoutParams(30,30);
			checkParams.setMargins(10, 10, 10, 10);
			checkimg.setLayoutParams(checkParams);
			if(i == 0) {
				checkimg.setImageResource(R.drawable.banner_point_selected);
			} else {
				checkimg.setImageResource(R.drawable.banner_point_unselected);
			}
			indicatorLin.addView(checkimg);
		}
		mViewPager.setCurrentItem(currentPosition);
		if(flag){
			startLooperImage();
		}
		
	}
	public  void  startLooperImage(){
		// Clearing first avoids stacking a second timer; message 1 then schedules the first
		// advance.
		stopLooperImage();
		mHandler.sendEmptyMessage(1);
	}
	public void stopLooperImage(){
		// Both message kinds are removed, so neither a queued re-arm nor a pending advance can
		// restart the loop.
		mHandler.removeMessages(1);
		mHandler.removeMessages(0);
		mHandler.removeMessages(0,DELAYE_TIME);
	}
	public void destoryView() {
		if (mViewPager != null) {
			mViewPager.removeAllViews();
			mViewPager = null;
		}
		
		if (indicatorLin != null) {
			indicatorLin.removeAllViews();
			indicatorLin = null;
		}
		// With imgUrls null, an advance that is still queued does nothing and schedules nothing,
		// which ends autoplay.
		imgUrls =null;
		onItemClickListener = null;
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
