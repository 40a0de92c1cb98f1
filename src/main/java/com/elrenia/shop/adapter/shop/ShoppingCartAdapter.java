/*
 * Shows the cart as one row per shop (ShopCartBean, converted from the JSON array with fastjson),
 * each row holding a grid of that shop's goods through GoodsShoppingCartGridAdapter. Check state
 * lives on the beans: ticking a shop ticks or unticks all of its goods, and updateChecked lets a
 * goods change set the shop's state from its goods. shopCheckUpdate then works out whether every
 * shop is checked and reports that, with the checked total, to UpdateCheckStatusListener. The
 * shared size field holds the count from the last checkAll or getCheckPrice run, so getSize is
 * only current after one of those has run.
 */
package com.elrenia.shop.adapter.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.bean.customer.ShopCartBean;
import com.elrenia.shop.bean.customer.ShopCartChildBean;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.view.ForListGridView;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	
	private Context context;
	
	
	/**商家**/
	List<ShopCartBean> dataList;
	
	/**
	 * Gets the all-shops-checked flag and the checked total each time shopCheckUpdate runs; while
	 * it is null nothing is reported.
	 */
	UpdateCheckStatusListener updateCheckStatusListener;
	
	/**
	 * The array most recently passed in; dataList is rebuilt from it.
	 */
	JSONArray jsonArr ;
	
	/**
	 * Each JSON object becomes one ShopCartBean in array order; a null array leaves an empty list
	 * and zero rows.
	 */
	public ShoppingCartAdapter(Context context,JSONArray jsonArr) {
		super();
		this.jsonArr = jsonArr;
		this.context = context;
		dataList = new ArrayList<ShopCartBean>();
		
		if(jsonArr != null){
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				ShopCartBean bean = JSONObject.toJavaObject(obj,ShopCartBean.class);
				dataList.add(bean);
			}
			System.out.println(dataList.size());
		}
		
		
	}
	
	
	/**
	 * Clears and refills the same dataList instance, so a list already returned by getDataList
	 * sees the new contents, then redraws the rows.
	 */
	public void update(JSONArray jsonArr){
		
		this.jsonArr = jsonArr;
		dataList.clear();
		
		if(jsonArr != null){
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				ShopCartBean bean = JSONObject.toJavaObject(obj,ShopCartBean.class);
				dataList.add(bean);
			}
		}
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * Sets the shop checked only if every one of its goods is checked; with a null or empty goods
	 * list the shop state is left alone and nothing redraws.
	 */
	public void checkUpdate(int parentid){
		List<ShopCartChildBean> childlist = dataList.get(parentid).getDetailList();
		if(childlist != null && childlist.size() > 0){
			boolean flag = true;
			for (int i = 0; i < childlist.size(); i++){
				ShopCartChildBean bean = childlist.get(i);
				if(!bean.isChecked()){
					flag = false;
				}
			}
			if(flag){
				dataList.get(parentid).setChecked(true);
			}else{
				dataList.get(parentid).setChecked(false);
			}
			
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return  dataList == null ? 0 : dataList.size();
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
	public View getView(final int position, View view, final ViewGroup viewGroup) {
		ViewHodler viewHodler;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_shopping_cart, null);
			viewHodler = new ViewHodler();
			viewHodler.checkBox = (CheckBox)view.findViewById(R.id.checkBox);
			viewHodler.business = (TextView)view.findViewById(R.id.business);
			viewHodler.goodsGrid = (ForListGridView)view.findViewById(R.id.goodsGrid);
			view.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler)view.getTag();
		}
		
		ShopCartBean bean = dataList.get(position);
		// The listener is removed before setChecked, so restoring the saved state on a recycled
		// row does not fire the previous row's listener and cascade into that shop's goods.
		viewHodler.checkBox.setOnCheckedChangeListener(null);
		if(bean.isChecked()){
			viewHodler.checkBox.setChecked(true);
		}else{
			viewHodler.checkBox.setChecked(false);
		}
		
		
		
		String shopName = bean.getShopName();
		viewHodler.business.setText(shopName);
		final String merchantId = bean.getSupplierId();
		// Tapping the shop name opens ShopingActivity with the shop's supplier id under the
		// "merchantId" extra.
		viewHodler.business.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, ShopingActivity.class);
				intent.putExtra("merchantId", merchantId);
				context.startActivity(intent);
			}
		});
		
		
		// A new grid adapter is built on every bind and given this adapter plus the shop position,
		// so it can reach that shop's goods.
		GoodsShoppingCartGridAdapter goodsAdapter = new GoodsShoppingCartGridAdapter(this,position,context);
		
		viewHodler.goodsGrid.setAdapter(goodsAdapter);
		
		//商店勾选时同步勾选或取消其下所有商品
		viewHodler.checkBox.setOnCheckedChangeListener(new checkedChangeListener(position,goodsAdapter));
		return view;
	}

	public List<ShopCartChildBean> getShopCartChildBean(int position){
		return position <= dataList.size() ? dataList.get(position).getDetailList() : null;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ShopCartBean> getDataList() {
		return dataList;
	}

	/**
	 * Count of goods summed by the last checkAll or getCheckPrice; cancleAll sets it to 0.
	 */
	int size = 0;
	/**
	 * Checks each shop that has goods and each non-null good, and sums unit price × count with
	 * BigDecimalCompute; e.g. goods at 2.5 × 2 and 1.0 × 3 give 8.0 with size 2. Shops with a null
	 * or empty goods list keep their state.
	 */
	public double checkAll(){
		double sumPrice = 0d;
		size = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i) != null && dataList.get(i).getDetailList() != null && dataList.get(i).getDetailList().size() != 0){
				dataList.get(i).setChecked(true);
				for (int j = 0; j < dataList.get(i).getDetailList().size(); j++) {
					if(dataList.get(i).getDetailList().get(j) != null){
						dataList.get(i).getDetailList().get(j).setChecked(true);
						//计算价钱
						double unitprice = dataList.get(i).getDetailList().get(j).getUnitPrice();//单价
						int count = dataList.get(i).getDetailList().get(j).getCount();
						double childSum = BigDecimalCompute.mul(unitprice, count);//每个商品的总价
						sumPrice = BigDecimalCompute.add(sumPrice, childSum);
						size++;
					}
				}
			}
		}
		this.notifyDataSetChanged();
		return sumPrice;
	}
	
	
	/**
	 * Unchecks the same shops and goods that checkAll checks, without computing a total.
	 */
	public void cancleAll(){
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i) != null && dataList.get(i).getDetailList() != null && dataList.get(i).getDetailList().size() != 0){
				dataList.get(i).setChecked(false);
				for (int j = 0; j < dataList.get(i).getDetailList().size(); j++) {
					if(dataList.get(i).getDetailList().get(j) != null){
						dataList.get(i).getDetailList().get(j).setChecked(false);
					}
				}
			}
		}
		size = 0;
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * getView fills only checkBox, business and goodsGrid.
	 */
	class ViewHodler{
		CheckBox checkBox;
		TextView business;
		TextView yh;
		TextView yhDescribe;
		ForListGridView goodsGrid;
		LinearLayout yhLin;
	}
	
	
	/**
	 * Bound to one row's shop position and grid adapter when that row is drawn.
	 */
	private class checkedChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		int position;
		GoodsShoppingCartGridAdapter goodsAdapter;
		public checkedChangeListener(int position,GoodsShoppingCartGridAdapter goodsAdapter){
			
			this.position = position;
			this.goodsAdapter = goodsAdapter;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			
			// Stores the shop state first, then copies it to every good of the shop and redraws
			// the grid, and finally recomputes the whole-cart status.
			dataList.get(position).setChecked(isChecked);
			
			if(dataList.get(position).getDetailList() != null && dataList.get(position).getDetailList().size() != 0){
				if(isChecked){
				
					for (int i = 0; i < dataList.get(position).getDetailList().size(); i++) {
						dataList.get(position).getDetailList().get(i).setChecked(true);
					}
					
					goodsAdapter.notifyDataSetChanged();
					
				}else{
					for (int i = 0; i < dataList.get(position).getDetailList().size(); i++) {
						dataList.get(position).getDetailList().get(i).setChecked(false);
					}
					
					goodsAdapter.notifyDataSetChanged();
				
				}
			}
			
			shopCheckUpdate();
		}
		
	}
	
	
	/**
	 * Adds up only the checked goods across all shops and recounts size, without changing any
	 * check state or redrawing; e.g. checked 3.0 × 2 and unchecked 5.0 × 1 give 6.0 with size 1.
	 */
	public double getCheckPrice(){
		double sumPrice = 0d;
		size = 0;
		for (int i = 0; i < dataList.size(); i++) {
			ShopCartBean bean = dataList.get(i);
			if(bean != null && bean.getDetailList() != null && bean.getDetailList().size() != 0){
				for (int j = 0; j < bean.getDetailList().size(); j++) {
					ShopCartChildBean childBean = bean.getDetailList().get(j);
					if(childBean != null && childBean.isChecked()){
						//计算价钱
						double unitprice = childBean.getUnitPrice();//单价
						int count = childBean.getCount();
						double childSum = BigDecimalCompute.mul(unitprice, count);//每个商品的总价
						sumPrice = BigDecimalCompute.add(sumPrice, childSum);
						size++;
					
					}
				}
			}
		}
		return sumPrice;
	}
	
	/**得到所有选中数据明细ID**/
	public String getCheckListDetailIds(){
		// Ids are appended with a trailing comma in shop-then-goods order, and the last comma is
		// cut off below; e.g. checked ids 11 and 12 give "11,12". The result is "" when nothing is
		// checked.
		String str = "";
		String spite = ",";
		for (int i = 0; i < dataList.size(); i++) {
			ShopCartBean bean = dataList.get(i);
			if(bean != null && bean.getDetailList() != null && bean.getDetailList().size() != 0){
				for (int j = 0; j < bean.getDetailList().size(); j++) {
					ShopCartChildBean childBean = bean.getDetailList().get(j);
					if(childBean != null && childBean.isChecked()){
						str += childBean.getCartDetailId() + spite;
					}
				}
			}
		}
		if(!str.equals("")){
			str = str.trim().substring(0,str.length() - 1);
		}
		return str;
	}
	
	
	/**
	 * Only current after getCheckPrice or checkAll has run.
	 */
	public int getSize(){
		
		return size;
	}
	
	
	
	/**
	 * 动态更新每个商品的单选
	 * @param parentId,商店位置,用来判断对应商店下的全选按钮
	 */
	public void updateChecked(int parentId){
		// Stays true when the shop has no goods, so such a shop ends up checked.
		boolean checkFlag = true;
		if(getShopCartChildBean(parentId) != null && getShopCartChildBean(parentId).size() > 0){
			for (int i = 0; i < getShopCartChildBean(parentId).size(); i++) {
				ShopCartChildBean childbean = getShopCartChildBean(parentId).get(i);
				if(!childbean.isChecked()){
					checkFlag = false;
					break;
				}
			}
		}
		
		// After the shop flag is set, the whole-cart status is pushed to the listener and the rows
		// redraw.
		dataList.get(parentId).setChecked(checkFlag);
		shopCheckUpdate();
		this.notifyDataSetChanged();
	}
	
	/**
	 * 判断更新商铺选项是否全部选中
	 */
	public void shopCheckUpdate(){
		// True when every shop is checked, and also true for an empty list; getCheckPrice also
		// refreshes size.
		boolean flag = true;
		for (int i = 0; i < dataList.size(); i++) {
			ShopCartBean bean = dataList.get(i);
			if(!bean.isChecked()){
				flag = false;
				break;
			}
		}
		if(updateCheckStatusListener != null){
			
			double sumPrice = getCheckPrice();
			updateCheckStatusListener.updateCheckStatus(flag,sumPrice);
		}
	}
	
	public void setUpdateCheckStatusListener(
			UpdateCheckStatusListener updateCheckStatusListener) {
		this.updateCheckStatusListener = updateCheckStatusListener;
	}

	public interface UpdateCheckStatusListener{
		void updateCheckStatus(boolean flag,double sumPrice);
		
		void updateData();
	}

	
	
	
}
