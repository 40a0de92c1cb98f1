/*
 * Builds a horizontally scrolling row of tabs, one RadioButton per channel string, inside a single
 * RadioGroup that replaces the scroll view's child. Each tab is screenWidth / screenNum wide and
 * gets id ID_CHNEAL plus its index. That lets the group's checked-change callback turn an id back
 * into a position, scroll that tab into view and report it to OnTypeCheckChangeListener. checkitem
 * selects a tab from code and goes through the same callback. currentPosition survives rebuilds,
 * so a new list starts on the tab that was selected before.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrenia.shop.R;
import com.elrenia.shop.utils.UnitTools;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollViewGroup extends HorizontalScrollView{
	List<String> channelList;
	private OnTypeCheckChangeListener onTypeCheckChangeListener;// 菜单改变监听器
	private RadioGroup group; // 菜单项容器
	private int screenWidth; // 屏幕宽度
	private int rbWidth; // 菜单项宽度
	private static final int ID_CHNEAL = 0x11; // button的起始ID，每个button的ID依次递增
	int screenNum = 5;
	/**
	 * Index of the checked tab and the tab checked first on a rebuild, so a new list must be
	 * non-empty and longer than this index.
	 */
	int currentPosition  = 0;
	public HorizontalScrollViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewGroup(Context context) {
		super(context);
	}

	/**
	 * Builds a new RadioGroup on each call, in place of the one before. setScreenNum must be
	 * called before this to affect tab width.
	 */
	public void setChannelList(List<String> channelList) {
		this.channelList = channelList;
		initView();
	}

	public void setScreenNum(int screenNum) {
		this.screenNum = screenNum;
	}

	List<RadioButton> mRadioList;
	private void initView(){
		// 创建一个RadioGroup，里面放置RadioButton
		group = new RadioGroup(getContext());		
		// 设置RadioGroup的参数，宽度填满父容器，高度自适应
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(params);
		group.setHorizontalFadingEdgeEnabled(false);
		group.setFadingEdgeLength(0);
		group.setOrientation(LinearLayout.HORIZONTAL);
		group.setBackgroundResource(R.color.white);
		group.setPadding(10, 10, 10, 10);
		if(channelList != null) {
			// 获取屏幕的宽度
			screenWidth = UnitTools.getScreenWidth(getContext());
			// With a 1080 px screen and screenNum 5, each tab is 216 px wide.
			rbWidth = screenWidth / screenNum;
			mRadioList  = new ArrayList<RadioButton>();
			for (int i = 0; i < channelList.size() ;i++ ) {
				String tips = channelList.get(i);
				RadioButton radio = new RadioButton(getContext());
				//设置RadioButton的params，宽度为屏幕宽度按screenNum平分，高度自适应
				radio.setLayoutParams(new FrameLayout.LayoutParams(rbWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
				// An empty BitmapDrawable hides the radio circle, leaving the text and the
				// selector background.
				radio.setButtonDrawable(new BitmapDrawable());
				radio.setPadding(0, 10, 0, 10);
				// Sequential ids from ID_CHNEAL let onCheckedChanged recover the index by
				// subtraction.
				radio.setId(ID_CHNEAL + i);
				radio.setGravity(Gravity.CENTER);
				radio.setTextColor(getContext().getResources().getColorStateList(R.color.selector_radio_white));
				radio.setBackgroundResource(R.drawable.selector_radio_check);
				radio.setTextSize(15);
				radio.setText(tips);
				group.addView(radio);
				mRadioList.add(radio);
			}
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int rbid) {
					// The scroll puts the checked tab two tab widths from the left edge: with 216
					// px tabs, position 4 scrolls to 864 - 432 = 432. For positions 0 and 1 the
					// target is negative, and the scroll view clamps it to 0.
					int position = rbid - ID_CHNEAL;
					//当前选中项的最左到ScrollView左边的距离 - offset
					float mCurrentCheckedRadioLeft =   position * rbWidth;
					//使用smoothScrolTo来滚动ScrollView的显示区域
					smoothScrollTo((int)mCurrentCheckedRadioLeft - rbWidth * 2 ,0);
					currentPosition = position;
					System.out.println(currentPosition+"呵呵呵呵呵呵");
					if(onTypeCheckChangeListener != null) {
						onTypeCheckChangeListener.checkChangeListener(currentPosition);
					}
				}
			});
			// The button is checked after the listener is attached, so the initial selection goes
			// through onCheckedChanged and any registered listener hears it.
			mRadioList.get(currentPosition).setChecked(true);
			// A HorizontalScrollView holds a single child, so the old group is removed before the
			// new one is added.
			removeAllViews();
			addView(group);
		}
	}
	
	/**
	 * 选中某项
	 * position  0   1   2   3   4
	 * @param position
	 */
	public void checkitem(int position) {
		// Needs setChannelList first, because channelList and group are read here. The listener is
		// called directly and again through onCheckedChanged when the check actually changes, so
		// it can see the same position twice.
		if(onTypeCheckChangeListener != null && channelList.size() > position) {
			onTypeCheckChangeListener.checkChangeListener(position);
		}
		float mCurrentCheckedRadioLeft =   position * rbWidth;
		smoothScrollTo((int)mCurrentCheckedRadioLeft - rbWidth * 2 ,0);
		// The id is offset by ID_CHNEAL to match the ids assigned in initView.
		group.check(position+ ID_CHNEAL);
	}
	
	/**
	 * 设置类型改变监听器
	 * 
	 * @param onTypeCheckChangeListener
	 */
	public void setOnTypeCheckChangeListener(
			OnTypeCheckChangeListener onTypeCheckChangeListener) {
		this.onTypeCheckChangeListener = onTypeCheckChangeListener;
	}

	/**
	 * 类型改变监听器
	 * 
	 */
	public interface OnTypeCheckChangeListener {
		void checkChangeListener(int position);
	}
	
}
