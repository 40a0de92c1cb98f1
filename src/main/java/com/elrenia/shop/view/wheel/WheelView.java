/*
 * Shows the adapter's items in a column around a center row, moves them by drags and flings, and
 * settles on the nearest item. Touches go to a GestureDetector: drags call doScroll directly,
 * while flings and the settle animation run a Scroller that scrollRunnable steps once per frame,
 * passing pixel differences to doScroll. doScroll shifts currentItem one step each time
 * scrollingOffset passes half an item, so listeners hear every item passed. onDraw places rows
 * from currentItem plus scrollingOffset.
 */
package com.elrenia.shop.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.elrenia.shop.R;
import com.elrenia.shop.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列若干条目，中间一行为当前条目；上下拖动或快速滑动切换条目，松手后停在最近的条目上。
 * 当前条目每改变一次都通知OnWheelChangedListener（旧位置、新位置）。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
	private static final int SCROLL_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/**
	 * Zero means not measured yet; getItemHeight fills it on first use and setViewAdapter clears
	 * it.
	 */
	private int itemHeight = 0;
	// 条目整体的偏移（像素），向下为正；绝对值不超过半个条目高度（两端不循环时可以多拉一些）
	private int scrollingOffset = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	/**
	 * Set while a fling runs, so scrollRunnable settles afterwards and onTouchEvent skips its own
	 * settle on the ACTION_UP that started the fling.
	 */
	private boolean isFling;

	// 绘制时复用的条目视图
	private List<View> itemViews = new ArrayList<View>();
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		linePaint.setColor(context.getResources().getColor(R.color.red));
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so negating it gives a
				// downward-positive delta like scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				isFling = true;
				// Starts from 0 with near-unbounded limits; the item bounds are enforced in
				// doScroll, which stops the fling when a non-cyclic end is overrun.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postOnAnimation(scrollRunnable);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Cleared so the height is measured again from the new adapter's item 0, and views from
		// the old adapter are not handed back as convertView.
		itemHeight = 0;
		itemViews.clear();
		scrollingOffset = 0;
		int count = getItemsCount();
		// 新数据条数变少时，当前条目移到最后一条
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目；循环时越界的位置按条数取模，不循环时越界的位置忽略
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Example with 5 items: -1 gives (-1 % 5 + 5) % 5 = 4, the last item, and 7 gives
				// 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * 可见条目数（控件高度为条目高度乘以这个数）
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	/**
	 * 是否循环滚动（最后一条之后接第一条）
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			if (getItemsCount() > 0) {
				View view = getItemView(0, 0);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				// Fallback when there are no items or item 0 measures 0: 36 dp, e.g. 72 px at
				// density 2.
				itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	/**
	 * 第slot个绘制位置上显示第index个条目的视图
	 */
	private View getItemView(int slot, int index) {
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		View view = viewAdapter.getItem(index, itemViews.get(slot), null);
		itemViews.set(slot, view);
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (100 * getResources().getDisplayMetrics().density);
		}
		// Example: 36 px items, 5 visible and no padding give 180 px, which resolveSize caps by an
		// AT_MOST limit or replaces with an EXACTLY size.
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * 按像素移动条目：每移过半个条目，当前条目变为相邻的一条并通知监听
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// 向下拖：前一条移到中间
		while (scrollingOffset > h / 2) {
			if (!isCyclic && currentItem == 0) break;
			// Example with h = 72: offset 40 passes 36, becomes -32, and the previous item is
			// centered.
			scrollingOffset -= h;
			changeCurrent(currentItem - 1, count);
		}
		// 向上拖：后一条移到中间
		while (scrollingOffset < -h / 2) {
			if (!isCyclic && currentItem == count - 1) break;
			scrollingOffset += h;
			changeCurrent(currentItem + 1, count);
		}
		// 不循环时两端最多多拉出一个条目的高度
		if (!isCyclic && Math.abs(scrollingOffset) > h) {
			// Stopping the fling here makes scrollRunnable see a finished Scroller and, since
			// isFling is still set, call justify to spring back.
			scrollingOffset = scrollingOffset > 0 ? h : -h;
			if (isFling) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	private void changeCurrent(int index, int count) {
		index = ((index % count) + count) % count;
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
	}

	/**
	 * 松手或惯性滚动结束后，回到最近的条目上
	 */
	private void justify() {
		isFling = false;
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates the offset back to 0; e.g. offset 20 scrolls by -20 over 300 ms, fed to
			// doScroll as per-frame deltas.
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			postOnAnimation(scrollRunnable);
		}
	}

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean running = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A finished fling hands over to justify; justify clears isFling, so its own animation
			// ends without another settle.
			if (running && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (isFling) {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running animation, and the parent is asked not to intercept so
			// its own scrolling does not take the drag.
			scroller.forceFinished(true);
			isFling = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// Checked after the detector so a fling detected on this ACTION_UP has already set
		// isFling.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isFling) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int width = getWidth();
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		if (count > 0) {
			// One extra row beyond each visible edge keeps rows that slide in drawn; e.g. 5
			// visible gives half 3 and offsets -3 to 3, seven rows.
			int half = visibleItems / 2 + 1;
			int slot = 0;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				int top = centerTop + i * h + scrollingOffset;
				View view = getItemView(slot++, index);
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, h);
				// 离中间越远越淡
				float distance = Math.abs(top - centerTop) / (float) h;
				// Example: a row one item from center gives 255 x 0.7 = 178; three items away 1 -
				// 0.9 = 0.1 is raised to 0.2, giving 51.
				int alpha = (int) (255 * Math.max(0.2f, 1f - distance * 0.3f));
				canvas.save();
				canvas.translate(0, top);
				canvas.saveLayerAlpha(0, 0, width, h, alpha);
				view.draw(canvas);
				canvas.restore();
				canvas.restore();
			}
		}
		// 中间当前条目的上下两条线
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
	}
}
