/*
 * Renders the items of one shop group inside a shopping cart. It holds no item list of its own and
 * reads the items through the parent ShoppingCartAdapter by the group index parentid. Each row
 * shows an image, the name, spec text, the unit price, the quantity and a checkbox; ticking the
 * box writes the checked flag into the parent's bean and asks the parent to refresh. The minus and
 * plus buttons keep the quantity between 1 and 9 and send each new count to the server, updating
 * the local bean only on success. Delete asks for confirmation, posts a delete request, and then
 * asks the parent's listener to reload.
 */
package com.elrenia.shop.adapter.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.bean.customer.ShopCartBean;
import com.elrenia.shop.bean.customer.ShopCartChildBean;
import com.elrenia.shop.popupDialog.dialog.ConfirmDialogPup;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class GoodsShoppingCartGridAdapter extends BaseAdapter {
	private Context context;
	int parentid;
	ShoppingCartAdapter parentAdapter;

	public GoodsShoppingCartGridAdapter(ShoppingCartAdapter parentAdapter,
											int parentid, Context context) {
		this.parentAdapter = parentAdapter;
		this.parentid = parentid;
		this.context = context;

	}

	/**
	 * Both methods only redraw; the checked state lives in the parent's beans, and each row reads
	 * it from there on bind.
	 */
	public void checkAll() {
		notifyDataSetChanged();
	}

	public void removeAllCheck() {
		notifyDataSetChanged();
	}
	

	class ViewHodler {
		CheckBox checkBox;
		ImageView goodsImg;
		TextView title,guige;
		TextView priceNow;
		TextView priceOld;
		TextView num;
		ImageView sub;
		ImageView add;
		ImageView delete;
	}


	@Override
	public int getCount() {
		// The count is the size of the parent's child list for this group; a null list gives 0
		// rows.
		return parentAdapter.getShopCartChildBean(parentid) == null ? 0:parentAdapter.getShopCartChildBean(parentid).size();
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHodler viewHodler = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_goods_shopping_cart_grid, null);
			viewHodler = new ViewHodler();
			viewHodler.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			viewHodler.goodsImg = (ImageView) view.findViewById(R.id.goodsImg);
			viewHodler.title = (TextView) view.findViewById(R.id.shopingcart_adapter_title);
			viewHodler.guige = (TextView) view.findViewById(R.id.shopingcart_adapter_guige);
			viewHodler.priceNow = (TextView) view.findViewById(R.id.priceNow);
			viewHodler.priceOld = (TextView) view.findViewById(R.id.priceOld);
			// The strike-through flag is added to the paint once, when the row view is first
			// created.
			viewHodler.priceOld.getPaint().setFlags(viewHodler.priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHodler.num = (TextView) view.findViewById(R.id.shopcart_num);
			viewHodler.sub = (ImageView) view.findViewById(R.id.sub);
			viewHodler.add = (ImageView) view.findViewById(R.id.add);
			viewHodler.delete = (ImageView) view.findViewById(R.id.delete);
			view.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) view.getTag();
		}
		// The old price is hidden on every bind, so the strike-through styling is never visible in
		// the shown code.
		viewHodler.priceOld.setVisibility(View.GONE);

		final ShopCartChildBean bean = parentAdapter.getShopCartChildBean(parentid).get(position);
		String imgUrl;
		// A null picture url becomes an empty string, and the image load below is skipped.
		if(bean.getDefaultPicUrl()==null){
			imgUrl="";
		}else{
			imgUrl=bean.getDefaultPicUrl();
		}
		if(imgUrl!=null && !imgUrl.equals("")){
			imgUrl= "http://203.0.113.10:8080/"+ GlobalUtil.getImgUrl50_50(imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl, viewHodler.goodsImg, Globals.picOptions);
		}
		String titleStr=bean.getCustomProName();
		viewHodler.title.setText(titleStr);

		String productAttrs;
		if(bean.getProductAttrs()==null){
			productAttrs="";
		}else{
			productAttrs=bean.getProductAttrs();
		}
		// The spec text is cleared first, so a recycled row with no attributes for its new item
		// shows no spec text left from an earlier item.
		if(viewHodler.guige!=null){
			viewHodler.guige.setText("");
		}
		if(viewHodler.guige!=null&&!productAttrs.equals("")){
			// productAttrs is a JSON array of objects, and only each object's ggxhzbName is shown,
			// joined by a full-width dash; e.g. Red then XL gives Red－XL.
			JSONArray attrs = JSONArray.parseArray(productAttrs);
			if(attrs!=null&&attrs.size()>0){
				String str = "";
				for(int i=0;i<attrs.size();i++){
					JSONObject attrobj=attrs.getJSONObject(i);
					String ggxhName = attrobj.getString("ggxhName");
					String ggxhzbName = attrobj.getString("ggxhzbName");
					if(i==attrs.size()-1){
						str+=ggxhzbName;
					}else{
						str+=ggxhzbName+"－";
					}
				}
				viewHodler.guige.setText(str);
			}
		}

		int num=bean.getCount();
		// The buttons are styled from the stored count before their listeners are attached.
		updateClickable(num,viewHodler.sub,viewHodler.add);
		viewHodler.num.setText(num+"");
		// One listener serves both buttons and tells them apart by view id.
		updateShopCartListener clickListener=new updateShopCartListener(position,bean,viewHodler.sub,viewHodler.add);
		viewHodler.sub.setOnClickListener(clickListener);
		viewHodler.add.setOnClickListener(clickListener);
		double unitPrice = bean.getUnitPrice();
		viewHodler.priceNow.setText("¥"+unitPrice);

		double sumMoney=bean.getSumMoney();
		final String productId=bean.getOwnerProductId();
		
		// Only the picture opens the product detail screen, keyed by the owner product id.
		viewHodler.goodsImg.setOnClickListener(new myOnclickListener(productId));

		viewHodler.sub.setTag(viewHodler.num);
		viewHodler.add.setTag(viewHodler.num);
		viewHodler.checkBox.setTag(viewHodler.num);
			// The listener is removed before the bean's flag is restored, so restoring the box
			// does not write back into the parent or call updateChecked.
			viewHodler.checkBox.setOnCheckedChangeListener(null);
			if (bean.isChecked()) {
				viewHodler.checkBox.setChecked(true);
			} else {
				viewHodler.checkBox.setChecked(false);
			}

		viewHodler.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// The bean is looked up again by group and position when the box is clicked,
					// so the write goes into the parent's current list.
					parentAdapter.getShopCartChildBean(parentid).get(position).setChecked(true);
				}else{
					parentAdapter.getShopCartChildBean(parentid).get(position).setChecked(false);
				}
				// 更新ui信息
				parentAdapter.updateChecked(parentid);
			}

		});
		viewHodler.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context is cast to Activity here and in both requests, so this adapter needs
				// an Activity context.
				ConfirmDialogPup pup = new ConfirmDialogPup((Activity) context);
				pup.showDialog("确定要删除该商品吗?");

				pup.setOnPositiveClickListener(new ConfirmDialogPup.OnPositiveClickListener() {
					@Override
					public void onPositiveClick() {
						// The delete request is sent only after the user confirms in the dialog.
						deleteGoods(bean.getCartId(),bean.getCartDetailId());
					}
				});
			}
		});

		return view;
	}


	/**
	 * Holds the bean and both buttons of one row, so a click can work out the next count and
	 * restyle the buttons without looking them up.
	 */
	private class updateShopCartListener implements View.OnClickListener{
		int position;
		private ShopCartChildBean bean;
		ImageView sub;
		ImageView add;
		public updateShopCartListener(int position,ShopCartChildBean bean,ImageView sub,ImageView add){
			this.position=position;
			this.bean=bean;
			this.sub=sub;
			this.add=add;
		}
		@Override
		public void onClick(View v) {
			// The count is read from the bean, not from the text view. For example, minus at count
			// 1 gives 0 and returns early, and plus at count 9 gives 10 and also returns.
			int currCount = bean.getCount();
			if(v.getId()==R.id.sub){
				currCount--;
				if(currCount<1){
					return;
				}
			}else{
				if(v.getId()==R.id.add){
					currCount++;
					if(currCount>9){
						return;
					}
				}
			}
			// The buttons are restyled for the requested count before the server replies.
			updateClickable(currCount,sub,add);
			sendRequstSub(bean, currCount, position);
		}
	}

	/**
	 * Only counts 1 to 9 change the buttons: 1 disables minus, 9 disables plus, and a count
	 * outside that range leaves both buttons as they were.
	 */
	private void updateClickable(final int currentNum,ImageView sub,ImageView add){
		if (currentNum == 1) {
			sub.setClickable(false);
			sub.setFocusable(false);
			sub.setImageResource(R.drawable.num_picker_decrement_dis);

			add.setClickable(true);
			add.setFocusable(true);
			add.setImageResource(R.drawable.num_picker_increment);
		} else if (currentNum == 9) {

			add.setClickable(false);
			add.setFocusable(false);
			add.setImageResource(R.drawable.num_picker_increment_dis);

			sub.setClickable(true);
			sub.setFocusable(true);
			sub.setImageResource(R.drawable.num_picker_decrement);
		} else if (currentNum> 1 && currentNum < 9) {
			add.setClickable(true);
			add.setFocusable(true);
			add.setImageResource(R.drawable.num_picker_increment);

			sub.setClickable(true);
			sub.setFocusable(true);
			sub.setImageResource(R.drawable.num_picker_decrement);
		}
	}

	private void sendRequstSub(final ShopCartChildBean bean,final int currCount,final int position){
		String strUrl ="http://203.0.113.10/shop/customer/app/cart/updateCount.shtml";
		 final WebserviceUtil utils = WebserviceUtil.getInstance(context);
		utils.setDialogEnable(true, (Activity) context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", bean.getCartDetailId());
		params.put("num", currCount);
		utils.sendQequest(strUrl, strUrl, params, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean nornal) {
				if(nornal){
					System.out.println(strResponse);
					CustomerToast.showToast(context,"数量更新成功!");
					// On success, the new count is written through getDataList by group and
					// position, and shopCheckUpdate lets the parent recompute from it.
					parentAdapter.getDataList().get(parentid).getDetailList().get(position).setCount(currCount);
					parentAdapter.shopCheckUpdate();
				}
				// The list is redrawn on every normal reply, so the row always shows what the bean
				// now holds.
				notifyDataSetChanged();
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				// On error the bean keeps its old count, so redrawing puts the buttons back to
				// match it.
				notifyDataSetChanged();
			}

			@Override
			public void onRemoveListener() {

			}
		});
	}


	private class myOnclickListener implements View.OnClickListener
	{
		String productId;
		public myOnclickListener(String productId){
			this.productId=productId;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.goodsImg:
					Bundle bd = new Bundle();
					bd.putString("spid", productId);
					HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
					break;

			}
		}
	}

	/**
	 * Removes one cart line, found by both the cart id and the detail id. On success, the parent's
	 * updateCheckStatusListener reloads the data; this adapter does not remove the row itself. An
	 * error reply or a reply that is not normal leaves the list as it was.
	 */
	private void deleteGoods(String cartId,final String cartDetailId){
		String strUrl ="http://203.0.113.10/shop/customer/app/cart/delete.shtml";
		final WebserviceUtil utils = WebserviceUtil.getInstance(context);
		utils.setDialogEnable(true, (Activity) context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cartId",  cartId);
		params.put("cartDetailId", cartDetailId);
		utils.sendQequest(strUrl, strUrl, params, new WebserviceUtil.ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean nornal) {
				if(nornal){
					CustomerToast.showToast(context,"删除商品成功!");
					parentAdapter.updateCheckStatusListener.updateData();
				}
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {

			}

			@Override
			public void onRemoveListener() {

			}
		});
	}
}
