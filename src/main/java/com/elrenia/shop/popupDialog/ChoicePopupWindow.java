/*
 * Shows a filter panel on the right side of the screen while dimming the activity behind it. A
 * three-page pager backs it: page 0 lists filter categories with their current values, page 1
 * lists brands from the "ppxx" array and page 2 lists price ranges from the "prices" array.
 * Tapping a category row moves to its page. Tapping a brand or price row writes that value into
 * the shared mDataList and returns to page 0. The commit button dismisses the panel and passes
 * mDataList to the registered callback. All views, adapters and listeners are created inside show.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.SimpleViewPagerAdapter;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.bean.customer.GoodsTypeBean;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.view.NoViewPager;

import java.util.ArrayList;
import java.util.List;

public class ChoicePopupWindow {
	
	/**
	 * Source JSON; initEvent reads its "ppxx" and "prices" arrays.
	 */
	JSONObject obj;
	PopupWindow pop;
	Activity mActivity;
	TextView backView;
	private TextView titleView;
	private TextView commitView;
	NoViewPager mViewPager;
	ListView mListView;
	Button choice_pop_clearbtn;
	View popView;
	ChoiceCheckCallback choiceCheckCallback;
	/**
	 * Shared filter state: ChildAdapter writes brand values to index 0 and price values to index
	 * 1. MenuListAdapter displays the same list object, so the order of entries and the in-place
	 * edits both matter.
	 */
	List<GoodsTypeBean> mDataList=new ArrayList<GoodsTypeBean>();
	MenuListAdapter menuAdapter;
	public ChoicePopupWindow(Activity mActivity) {
		this.mActivity=mActivity;
	}
	
	public void show(View container,JSONObject obj,List<GoodsTypeBean> mDataList){
		this.obj=obj;
		// The caller's items are appended to the held list rather than replacing it. If the list
		// is still empty, initView1 fills in default categories.
		this.mDataList.addAll(mDataList);
	    popView = View.inflate(mActivity, R.layout.popupwindow_choice_content, null);  
		// Width is 80% of the screen; height is the screen minus the status bar, e.g. 1920 - 72 =
		// 1848 px.
		int width= (int) (UnitTools.getScreenWidth(mActivity)*0.8);
		int height= UnitTools.getScreenHeight(mActivity) - getStatusBarHeight(mActivity);
		// Every close path (back, commit, touching above the content) goes through this override,
		// which restores full window brightness only while the popup is still showing.
		pop=new PopupWindow(popView, width,height,true){
			public void dismiss() {
				if (isShowing()) {
					// 使Activity变亮
					WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
	            	params.alpha =1.0f;
	            	mActivity.getWindow().setAttributes(params);
				}
				super.dismiss();
			};
		};
		
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        pop.setBackgroundDrawable(dw);
		pop.setAnimationStyle(R.style.AnimRight);
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift above the top of the content container dismisses; returning
				// true consumes every touch on the root view.
				int height = popView.findViewById(R.id.choice_popup_container).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						pop.dismiss();
					}
				}
				return true;
			}
		});
		// 使Activity变暗
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
    	params.alpha =0.7f;
    	mActivity.getWindow().setAttributes(params);
    	// Anchored to the right edge and pushed down by the status bar height so it starts just
    	// below the bar.
    	pop.showAtLocation(container, Gravity.RIGHT, 0, getStatusBarHeight(mActivity));
    	
		mViewPager=(NoViewPager) popView.findViewById(R.id.myviewpager);
		backView =(TextView) popView.findViewById(R.id.choice_popup_back);
		titleView=(TextView) popView.findViewById(R.id.choice_popup_title);
		commitView=(TextView) popView.findViewById(R.id.choice_popup_commit);
		initEvent();
	}
	private void initEvent() {
		// fastjson returns null for a missing key; initView1 then skips that category and
		// ChildAdapter shows no rows.
		JSONArray ppxxAry=obj.getJSONArray("ppxx");
		JSONArray pricesAry=obj.getJSONArray("prices");
		List<View> mlist=new ArrayList<View>();
		View view1=initView1(ppxxAry,pricesAry);
		mlist.add(view1);
		// The second argument selects both the row text format and the mDataList index: 0 for
		// brands (page 1), 1 for prices (page 2).
		View view2=initView2(ppxxAry,0);
		mlist.add(view2);
		View view3=initView2(pricesAry,1);
		mlist.add(view3);
		SimpleViewPagerAdapter adapter=new SimpleViewPagerAdapter(mlist);
        mViewPager.setAdapter(adapter);  
        
        mViewPager.setCurrentItem(0);  
        backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the menu page back closes the panel; on a child page it returns to the menu.
				if(mViewPager.getCurrentItem()==0){
					pop.dismiss();
				}else{
					mViewPager.setCurrentItem(0);  
				}
			}
		});
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The title follows the page, and commit is visible only on the menu page.
				if(position==0){
					titleView.setText("筛选");
					commitView.setVisibility(View.VISIBLE);
				}else if(position==1){
					titleView.setText("品牌");
					commitView.setVisibility(View.GONE);
				}else if(position==2){
					titleView.setText("价格");
					commitView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
        commitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				// The callback receives the live list object, including any values picked in the
				// child pages.
				if(choiceCheckCallback!=null){
					choiceCheckCallback.checkChoice(mDataList);
				}
			}
		});
        
	}
	private View initView1(final JSONArray ppxxAry,final JSONArray pricesAry) {
		View view1 = View.inflate(mActivity, R.layout.popupwindow_choice, null);
		mListView=(ListView) view1.findViewById(R.id.choice_pop_list);
		choice_pop_clearbtn=(Button) view1.findViewById(R.id.choice_pop_clearbtn);
		// Defaults are built only when the caller supplied no categories; an empty value means
		// nothing is chosen yet.
		if(mDataList==null || mDataList.size()==0){
			mDataList=new ArrayList<GoodsTypeBean>();
			if(ppxxAry!=null){
				GoodsTypeBean bean1=new GoodsTypeBean("ppxx", "品牌", "");
				mDataList.add(bean1);
			}
			if(pricesAry!=null){
				GoodsTypeBean bean2=new GoodsTypeBean("price", "价格", "");
				mDataList.add(bean2);
			}
		}
		menuAdapter = new MenuListAdapter(mActivity,mDataList);
		mListView.setAdapter(menuAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position + 1 gives the pager page, so row 0 opens page 1 (brands) and row 1
				// opens page 2 (prices).
				mViewPager.setCurrentItem(position+1);  
			}
		});
		choice_pop_clearbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is reset in place because menuAdapter holds this same list object;
				// notifyDataSetChanged then redraws it.
				mDataList.clear();
				if(ppxxAry!=null){
					GoodsTypeBean bean1=new GoodsTypeBean("ppxx", "品牌", "");
					mDataList.add(bean1);
				}
				if(pricesAry!=null){
					GoodsTypeBean bean2=new GoodsTypeBean("price", "价格", "");
					mDataList.add(bean2);
				}
				menuAdapter.notifyDataSetChanged();
			}
		});
		return view1;
	}
	private View initView2(JSONArray jsonAry,int parentid) {
		View view2 = View.inflate(mActivity, R.layout.popupwindow_price, null);
		ListView pop_list=(ListView) view2.findViewById(R.id.pop_list);
		ChildAdapter adapter = new ChildAdapter(jsonAry, parentid);
		pop_list.setAdapter(adapter);
		return view2;
	}
	
	public interface ChoiceCheckCallback{
		void checkChoice(List<GoodsTypeBean> choiceList);
	}
	public void setChoiceCheckCallback(ChoiceCheckCallback choiceCheckCallback) {
		this.choiceCheckCallback = choiceCheckCallback;
	}
	
	/**
     * 获取状态栏高度
     * @param context
     * @return
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        // The height is looked up through the system dimen name; if the resource is not found, 0
        // is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
	private class ChildAdapter extends BaseAdapter{
		JSONArray jsonAry;
		int parentId;
		public ChildAdapter(JSONArray jsonAry ,int parentId){
			this.jsonAry=jsonAry;
			this.parentId=parentId;
		}
		@Override
		public int getCount() {
			// A null array yields an empty list instead of failing.
			return jsonAry==null?0:jsonAry.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hodler = ViewHolder.get(mActivity, convertView,  parent, R.layout.adapter_popupchoice,position);
			TextView pop_showtxt=hodler.getView(R.id.pop_showtxt);
			final JSONObject obj=jsonAry.getJSONObject(position);
			// Brands display "ppmc". Prices display as "min-max", e.g. minprice 100 and maxprice
			// 200 give "100-200".
			if(parentId==0){
				pop_showtxt.setText(obj.getString("ppmc"));
			}else if(parentId==1){
				String minPrice = obj.getString("minprice");
				String maxPrice = obj.getString("maxprice");
				pop_showtxt.setText(minPrice+"-"+maxPrice);
			}
			View view = hodler.getConvertView();
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(parentId==0){
						// parentId also serves as the mDataList index, so the brand choice lands
						// in entry 0.
						mDataList.get(parentId).setTypeValue(obj.getString("ppmc"));
						mViewPager.setCurrentItem(0);
						menuAdapter.notifyDataSetChanged();
					}else if(parentId==1){
						String minPrice = obj.getString("minprice");
						String maxPrice = obj.getString("maxprice");
						// The stored value joins the bounds with an underscore, e.g. "100_200",
						// unlike the hyphen shown in the row.
						mDataList.get(parentId).setTypeValue(minPrice+"_"+maxPrice);
						mViewPager.setCurrentItem(0);
						menuAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
	
	
	private class MenuListAdapter extends BaseAdapter {

		int checkPosition = 0;

		Context mContext;
		List<GoodsTypeBean> mDataList;
		public MenuListAdapter(Context mContext,List<GoodsTypeBean> mDataList) {
			this.mContext = mContext;
			this.mDataList=mDataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
					R.layout.adapter_popup_choice_item, position);
			TextView price_txt = holder.getView(R.id.choice_itemname);
			TextView checkitem=holder.getView(R.id.choice_check);
			GoodsTypeBean typebean = mDataList.get(position);
			price_txt.setText(typebean.getTypeName());
			// A non-empty value is shown as is. An empty value shows "全部" (all) on row 0 and "无"
			// (none) on every other row.
			String typeValue="无";
			if(!typebean.getTypeValue().equals("")){
				typeValue = typebean.getTypeValue().toString();
			}else if(position==0){
				typeValue="全部";
			}
			checkitem.setText(typeValue);
			return holder.getConvertView();
		}

	}
}
