/*
 * Lists browsing-history entries and has an optional multi-select edit mode. checkflag shows or
 * hides each row's checkbox. checkList holds the selected beans and is shared by the checkbox
 * listener, row taps, checkAll, clearCheckList and getCheckList. Outside edit mode, tapping a row
 * opens ShopInfoActivity with the entry's shop id passed as "spid".
 */
package com.elrenia.shop.adapter.shop.tab4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.bean.customer.HistoryBean;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HistoryBean> historys;
	
	/**
	 * When true, rows show checkboxes and a row tap toggles selection instead of opening the
	 * product.
	 */
	boolean checkflag = false;
	/**
	 * Membership is tested with List.contains and List.remove, so selection depends on
	 * HistoryBean.equals.
	 */
	List<HistoryBean> checkList = new ArrayList<HistoryBean>(); 
	
	public HistoryAdapter(Activity mContext, List<HistoryBean> historys) {
		super();
		this.mContext = mContext;
		this.historys = historys;
		checkflag = false;
	}
	
	public void update(List<HistoryBean> historys){
		this.historys = historys;
		// Leaving edit mode on new data does not empty checkList. Callers clear it with
		// clearCheckList if needed.
		checkflag = false;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return historys == null ? 0 : historys.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCheckflag(boolean checkflag) {
		this.checkflag = checkflag;
		notifyDataSetChanged();
	}

	public void clearCheckList(){
		checkList.clear();
		notifyDataSetChanged();
	}
	
	public void checkAll(){
		// The list is cleared first so that calling checkAll twice does not add each bean twice.
		// historys must not be null here.
		checkList.clear();
		for(int i =0;i<historys.size();i++)
		{
			HistoryBean bean = historys.get(i);
			checkList.add(bean);
		}	
		notifyDataSetChanged();
	}
	
	public List<HistoryBean> getCheckList() {
		// Returns the live list, not a copy, so later taps, checkAll and clearCheckList change
		// what the caller holds.
		return checkList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_history, position);
		
		final CheckBox hisCheck = hodler.getView(R.id.his_checkbox);
		
		ImageView goodsImg = hodler.getView(R.id.goodsImg);
		TextView priceOld = hodler.getView(R.id.priceOld);
		TextView priceNow = hodler.getView(R.id.priceNow);
		TextView title = hodler.getView(R.id.title);
		TextView create_date = hodler.getView(R.id.create_date);
		
		final HistoryBean bean = historys.get(position);
		
		if(checkflag){
			hisCheck.setVisibility(View.VISIBLE);
			// The old listener is removed before setChecked. Otherwise syncing a recycled checkbox
			// would fire the previous row's listener and add or remove that row's bean.
			hisCheck.setOnCheckedChangeListener(null);
			if(checkList.contains(bean)){
				hisCheck.setChecked(true);
			}else{
				hisCheck.setChecked(false);
			}
		}else{
			// Outside edit mode the checkbox is only hidden, and its checked state and checkList
			// stay as they are.
			hisCheck.setVisibility(View.GONE);
		}
		
		String customproname = bean.getShopName();
		title.setText(customproname);
		
		String imgUrl = bean.getImgUrl();
		
		if(imgUrl != null && !imgUrl.equals("")){
			String realUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgUrl);
			ImageLoader.getInstance().displayImage(realUrl, goodsImg, Globals.picOptions);
		}
		
		String price = bean.getPrice();
		priceNow.setText(price);
		
		String retailprice = bean.getOldprice();
		priceOld.setText(retailprice);
		
		String createtime = bean.getCreateDate();
		create_date.setText(createtime);
		
		final String prdouctid = bean.getShopid();
		
		View view = hodler.getConvertView();
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In edit mode a row tap only flips the checkbox. The checkbox listener below then
				// updates checkList, so checkList changes in one place.
				if(checkflag){
					if(!checkList.contains(bean)){
						hisCheck.setChecked(true);
					}else{
						hisCheck.setChecked(false);
					}
				}else{
					Bundle bd = new Bundle();
					bd.putString("spid",prdouctid);
					HelpUtils.gotoActivity(mContext, ShopInfoActivity.class, bd);
				}
			}
		});
		
		// Attached after the checked state is set, so setting that state does not fire it. The
		// contains guards prevent duplicate entries and removal of a bean that is not there.
		hisCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(!checkList.contains(bean))
						checkList.add(bean);
				}else{
					if(checkList.contains(bean))
						checkList.remove(bean);
				}
			}
		});
		return view;
	}

}
