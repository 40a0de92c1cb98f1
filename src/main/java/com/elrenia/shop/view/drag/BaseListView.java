/*
 * Adds swipe gestures to a ListView by feeding every touch event to a GestureDetector before the
 * normal list handling. A fling that is long and mostly horizontal is mapped to the row it started
 * on and reported to the listener. Once that happens, the release is turned into a cancel so the
 * row does not also get a click.
 */
package com.elrenia.shop.view.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可以横向滑动删除条目的ListView：在某一条上向左滑动，若OnDeleteListioner.isCandelete允许，
 * 回调onDelete(条目位置)；向右滑动回调onBack()。滑动被识别后本次触摸不再当作条目点击。
 */
public class BaseListView extends ListView {

	private OnDeleteListioner mOnDeleteListioner;
	private GestureDetector mDetector;
	private int mMinSwipe;
	/**
	 * True from the recognised fling until the next ACTION_DOWN.
	 */
	private boolean mSwiped;

	public BaseListView(Context context) {
		super(context);
		init(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Minimum horizontal travel is four touch slops, so a 16px slop gives 64px. onFling also
		// needs |dx| to be at least twice |dy|, so dx -100 with dy 30 counts as a left swipe.
		mMinSwipe = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// 横向滑动距离够长且大于纵向距离才算滑动删除
				if (Math.abs(dx) < mMinSwipe || Math.abs(dx) < Math.abs(dy) * 2) {
					return false;
				}
				// Points off any row give INVALID_POSITION, and header rows give a negative index
				// after the headers are subtracted; both cases are ignored.
				int position = pointToPosition((int) e1.getX(), (int) e1.getY()) - getHeaderViewsCount();
				if (position < 0 || mOnDeleteListioner == null) {
					return false;
				}
				// Set even when isCandelete refuses, so the touch still produces no click.
				mSwiped = true;
				if (dx < 0) {
					if (mOnDeleteListioner.isCandelete(position)) {
						mOnDeleteListioner.onDelete(position);
					}
				} else {
					mOnDeleteListioner.onBack();
				}
				return true;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner listioner) {
		mOnDeleteListioner = listioner;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mSwiped = false;
		}
		// Flings are recognised on ACTION_UP, so the detector must see the event before mSwiped is
		// checked below.
		mDetector.onTouchEvent(ev);
		if (mSwiped && ev.getAction() == MotionEvent.ACTION_UP) {
			// 已经当作滑动处理，取消这次点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
