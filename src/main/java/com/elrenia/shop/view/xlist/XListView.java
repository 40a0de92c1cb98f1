/*
 * Adds a pull-down refresh header and a pull-up load-more footer, both built in code, to a
 * ListView. onTouchEvent turns finger movement into header height or footer bottom margin,
 * switches hint states as thresholds are crossed, and on release calls IXListViewListener and
 * animates the header or footer back through one shared Scroller and mScrollBack. mPullRefreshing,
 * mPullLoading and mNoMore block repeated callbacks until the caller ends a request with
 * stopRefresh or stopLoadMore and reports page sizes through setFooterText.
 */
package com.elrenia.shop.view.xlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（下拉刷新）和底部（加载更多）在代码中创建，头部总是第一个HeaderView，所以条目点击的position要减1。
 * setDefaultView()后头部下方还有一个空数据时显示的默认布局（xlist_default_layout），由reFrashDefaultView控制显示。
 */
public class XListView extends ListView {

	// 头部状态
	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;
	// 底部状态
	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_READY = 1;
	private static final int FOOTER_LOADING = 2;

	/**
	 * Example: a 90 px finger move opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 手指移动距离与头部/底部拉出距离之比
	private static final int SCROLL_DURATION = 300;
	private static final int PULL_LOAD_MORE_DELTA_DP = 50; // 上拉超过这个距离松手就加载更多

	private IXListViewListener mListViewListener;

	/**
	 * -1 means no drag is tracked; every release resets it.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Both spring-backs share mScroller, so starting one replaces any running one; this flag tells
	 * mScrollBack which of the two to write.
	 */
	private boolean mScrollHeader; // 回弹的是头部还是底部

	// 头部
	private LinearLayout mHeaderView;
	/**
	 * Starts at height 0, which hides the header; with BOTTOM gravity the fixed-height content
	 * appears from its bottom edge as the container grows.
	 */
	private LinearLayout mHeaderContainer; // 高度随下拉变化
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * 60 dp: the height past which release starts a refresh, and the height the header rests at
	 * while refreshing.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 空数据时的默认布局
	private View mDefaultView;

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mNoMore = false; // 最后一页已加载，没有更多数据

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private int dp(float value) {
		// Rounds to nearest: e.g. 10 dp at density 1.75 is 17.5, plus 0.5 gives 18.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		mHeaderContentHeight = dp(60);
		mPullLoadDelta = dp(PULL_LOAD_MORE_DELTA_DP);

		// 头部：一行进度圈 + 提示文字 + 更新时间，放在高度可变的容器底部
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));

		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(10), 0, 0, 0);
		mHeaderContent.addView(texts);

		mHeaderHint = new TextView(context);
		mHeaderHint.setTextSize(14);
		mHeaderHint.setTextColor(getResources().getColor(R.color.font_lightblack));
		mHeaderHint.setText("下拉刷新");
		texts.addView(mHeaderHint);

		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setTextColor(getResources().getColor(R.color.font_gray));
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderTime);

		addHeaderView(mHeaderView, null, false);

		// 底部：进度圈 + 提示文字，点击也可以加载更多
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, dp(12), 0, dp(12));
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(20), dp(20));
		progressParams.rightMargin = dp(8);
		mFooterContent.addView(mFooterProgress, progressParams);

		mFooterHint = new TextView(context);
		mFooterHint.setTextSize(14);
		mFooterHint.setTextColor(getResources().getColor(R.color.font_gray));
		mFooterHint.setText("查看更多");
		mFooterContent.addView(mFooterHint);
		mFooterContent.setBackgroundColor(Color.TRANSPARENT);
		// Tapping the footer goes through the same gates as pulling it.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		addFooterView(mFooterView, null, false);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides hint and spinner but keeps the content's height inside the container.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以上拉加载更多；不可以时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears mPullLoading, so a load still marked as running does not block
			// startLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(FOOTER_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据本次返回的条数设置底部文字：不满一页（Globals.pageSize）说明已经是最后一页，不再加载更多。
	 */
	public void setFooterText(int count) {
		// A reply with fewer rows than Globals.pageSize, an empty one included, sets mNoMore,
		// which blocks loading more and switches the normal footer text to the all-loaded message;
		// a full page clears it.
		mNoMore = count < Globals.pageSize;
		setFooterState(mPullLoading ? FOOTER_LOADING : FOOTER_NORMAL);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 结束刷新，头部收起
	 */
	public void stopRefresh() {
		// Only acts while refreshing, so repeat calls do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText("最近更新：" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			mHeaderTime.setVisibility(View.VISIBLE);
			setHeaderState(HEADER_NORMAL);
			// mPullRefreshing is cleared first so this collapses the header to 0 instead of
			// holding it at content height.
			resetHeaderHeight();
		}
	}

	/**
	 * 结束刷新，并按返回的条数显示或隐藏默认布局
	 */
	public void stopRefresh(int size) {
		stopRefresh();
		reFrashDefaultView(size);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(FOOTER_NORMAL);
		}
	}

	/**
	 * 在头部下方加入空数据时显示的默认布局（图片 + 两行文字），开始时隐藏。
	 */
	public void setDefaultView() {
		if (mDefaultView == null) {
			// Added once, into the header below the pull container, so it scrolls with the list
			// head and stays hidden until reFrashDefaultView gets a size of 0 or less.
			mDefaultView = View.inflate(getContext(), R.layout.xlist_default_layout, null);
			mDefaultView.setVisibility(View.GONE);
			mHeaderView.addView(mDefaultView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public View getDefaultView() {
		return mDefaultView;
	}

	/**
	 * 没有数据（size为0）时显示默认布局，有数据时隐藏
	 */
	public void reFrashDefaultView(int size) {
		if (mDefaultView != null) {
			mDefaultView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 不用手指下拉，由代码直接开始刷新（头部展开并回调onRefresh）
	 */
	public void refrashbymine() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		// Jumps to the top and opens the header to its resting height at once, without animation,
		// before starting the refresh.
		setSelection(0);
		setHeaderHeight(mHeaderContentHeight);
		startRefresh();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(HEADER_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Disabled, already loading or no more pages: the tap or pull is ignored.
		if (!mEnablePullLoad || mPullLoading || mNoMore) {
			return;
		}
		mPullLoading = true;
		setFooterState(FOOTER_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		switch (state) {
		case HEADER_NORMAL:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			break;
		case HEADER_READY:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("松开刷新数据");
			break;
		case HEADER_REFRESHING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
			break;
		}
	}

	private void setFooterState(int state) {
		switch (state) {
		case FOOTER_NORMAL:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(mNoMore ? "已经全部加载完毕" : "查看更多");
			break;
		case FOOTER_READY:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("松开载入更多");
			break;
		case FOOTER_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			break;
		}
	}

	private int getHeaderHeight() {
		// Reads the requested height from the layout params, not the measured one, so it is
		// current right after setHeaderHeight.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		if (margin < 0) margin = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example at mdpi: content height is 60 px, so a header at 61 px shows the release hint
		// and 60 px or less the pull hint.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderContentHeight ? HEADER_READY : HEADER_NORMAL);
		}
		setSelection(0); // 下拉时列表保持在顶部
	}

	private void updateFooterMargin(float delta) {
		// The state uses the sum before setFooterMargin clamps negatives to 0.
		int margin = getFooterMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading && !mNoMore) {
			setFooterState(margin > mPullLoadDelta ? FOOTER_READY : FOOTER_NORMAL);
		}
		setFooterMargin(margin);
	}

	/**
	 * 头部回弹：刷新中停在头部内容的高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Example: refreshing with the header at 90 px animates by -30 to 60; otherwise it
		// animates to 0.
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		if (height == finalHeight) return;
		mScrollHeader = true;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		post(mScrollBack);
	}

	private void resetFooterMargin() {
		int margin = getFooterMargin();
		if (margin > 0) {
			mScrollHeader = false;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			post(mScrollBack);
		}
	}

	private final Runnable mScrollBack = new Runnable() {
		@Override
		public void run() {
			// The step that reaches the end still applies the final value; the next call returns
			// false and stops reposting.
			if (mScroller.computeScrollOffset()) {
				if (mScrollHeader) {
					setHeaderHeight(mScroller.getCurrY());
				} else {
					setFooterMargin(mScroller.getCurrY());
				}
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// With the header row visible, the header follows the finger when already open or when
			// the finger moves down, so pushing up also shrinks an open header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Consuming the move keeps ListView from scrolling while the header is pulled;
				// footer moves fall through to super.
				return true;
			} else if (mEnablePullLoad && !mNoMore && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉：拉出底部
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than DOWN and MOVE, CANCEL included, counts as a release.
		default:
			// 松手
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// startRefresh runs before resetHeaderHeight so mPullRefreshing is set and the
				// header rests at content height rather than closing.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1 && getFooterMargin() > 0) {
				// The footer springs back whether or not a load starts; startLoadMore still
				// applies its own gates.
				if (mEnablePullLoad && getFooterMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterMargin();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、上拉加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from startRefresh; until stopRefresh the refresh flag stays set and no second
		 * refresh starts.
		 */
		public void onRefresh();

		/**
		 * Called from startLoadMore; stopLoadMore clears the loading flag so the next load can
		 * start.
		 */
		public void onLoadMore();
	}
}
