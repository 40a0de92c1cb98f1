/*
 * Lists the items of one order and adds an action button whose mode depends on the order state
 * passed in. For state 0 the button cancels the order: a confirm dialog leads to cancleOrder,
 * which posts to the server and closes the hosting activity on success. For state 9 the button is
 * hidden. Any other state opens ReturnGoodsActivity with the item's detail id and price. Tapping
 * an image opens ShopInfoActivity for that product. Context is cast to Activity in several places,
 * so it must be one.
 */
package com.elrenia.shop.adapter.shop.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.activity.shop.order.ReturnGoodsActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.WebserviceUtil.ErrorCode;
import com.elrenia.shop.utils.WebserviceUtil.ResponeseListener;
import com.elrenia.shop.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 订单详情
 */
public class OrderDetailGridAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArr;
	/**
	 * Fixed for the whole adapter, so every row gets the same button mode.
	 */
	int orderstate;

	public OrderDetailGridAdapter(Context context, JSONArray jsonArr, int orderstate) {
		this.context = context;
		this.jsonArr = jsonArr;
		this.orderstate = orderstate;
	}

	public int getCount() {
		return jsonArr == null ? 0 : jsonArr.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_orderdetail_griditem, position);
		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView priceNow = (TextView) viewHodler.getView(R.id.priceNow);
		TextView priceOld = (TextView) viewHodler.getView(R.id.priceOld);
		TextView count = (TextView) viewHodler.getView(R.id.total_num); //总数
		TextView attru = (TextView) viewHodler.getView(R.id.total_attru); //商品属性
		TextView tuihuo = (TextView) viewHodler.getView(R.id.tuihuo);// 申请退货
		
		JSONObject obj = jsonArr.getJSONObject(position);
		//商品图片
		String imgUrl = obj.getString("defaultpicurl");
		if(imgUrl!=null && !imgUrl.trim().equals("")){
			String relUrl = "http://203.0.113.1:8080/" + GlobalUtil.getImgUrl100_100(imgUrl);
			ImageLoader.getInstance().displayImage(relUrl, goodsImg,Globals.picOptions);
		}
		//商品名称
		String titlestr = obj.getString("customproname");
		title.setText(titlestr);

		//实际总价
		String price = obj.getString("price");
		// A missing price becomes "0"; this normalised value is also what the return screen
		// receives.
		price = price==null?"0":obj.getString("price");
		priceNow.setText("¥"+BigDecimalCompute.priceDoubleString(price));
		
		
		//显示商品总数
		String countStr = obj.getString("count");
		countStr = countStr==null?"0":obj.getString("count");
		// For example, a count of "3" shows "x 3"; text that is not an integer makes parseInt
		// throw.
		count.setText("x "+Integer.parseInt(countStr));
		//商品属性
		String productattrs  = obj.getString("productattrs");
		productattrs = productattrs==null?"":obj.getString("productattrs");
		if(!productattrs.equals("")){//不为空的情况下
			JSONArray attrs =JSONArray.parseArray(productattrs); //属性集合
	    	if(attrs!=null && attrs.size()>0){
	    		String str = "";
		    	for(int i = 0;i<attrs.size();i++){ //循环
		    	 JSONObject attrobj = attrs.getJSONObject(i);
		    	 String ggxhzbName = attrobj.getString("ggxhzbName"); //获取属性名称
		    	 // Unlike the list adapter, only the values are joined, with "-". For example,
		    	 // values 红 and L give "红-L".
		    	 if(i == attrs.size()-1){
		    		 str = str+ggxhzbName;
		    	 }else{
		    		 str = str+ggxhzbName+"-";
		    	 }
		    	}
		    	attru.setText(str);
		    }
	    }
		//设定 取消订单
		if(orderstate==0){
			tuihuo.setVisibility(View.VISIBLE);
			tuihuo.setText("取消订单");
			// Reads the row's orderid field, which is then sent as the orderId parameter by
			// cancleOrder.
			final String orderid = obj.getString("orderid");
			tuihuo.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The cast needs context to be an Activity; any other Context throws
					// ClassCastException here.
					ConfirmRelDialog dialog = new ConfirmRelDialog((Activity) context);
					dialog.showDialog("确定取消订单?", new ConfirmRelDialog.DialogCallback() {
						@Override
						public void onPositiveClick() {
							// The cancel request is sent only after the user confirms in the
							// dialog.
							cancleOrder(orderid);
						}
					});
				}
				
			});
		}else if(orderstate==9){
			tuihuo.setVisibility(View.GONE);
		}else{
			tuihuo.setText("退货");
			final String orderDetailId = obj.getString("orderdetailid");
			tuihuo.setVisibility(View.VISIBLE);
			// Captured as a final so the listener passes the price this row was bound with.
			final String returnPrice = price;
			tuihuo.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bd = new Bundle();
					bd.putString("orderDetailId", orderDetailId);
					bd.putString("price",returnPrice);
					// ReturnGoodsActivity receives the extras under the keys orderDetailId and
					// price.
					HelpUtils.gotoActivity(context, ReturnGoodsActivity.class, bd);
				}
				
			});
		}
		// ownerproductid is handed to the product page under the key spid.
		final String spid = obj.getString("ownerproductid");
		goodsImg.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
                Bundle bd = new Bundle();
				bd.putString("spid", spid);
				HelpUtils.gotoActivity(context, ShopInfoActivity.class, bd);
			}
			
		});
        return viewHodler.getConvertView();
	}

	//取消订单的方法
	public void cancleOrder(String orderDetailId){
		WebserviceUtil utils = WebserviceUtil.getInstance(context);
		// Called with the activity so the utility can tie its dialog to this screen.
		utils.setDialogEnable(true, (Activity)context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderDetailId);
           // Despite the parameter name, the value sent is whatever the caller passes in, here the
           // row's orderid.
           String url = "http://203.0.113.1/shop/customer/app/order/delete.shtml";
		utils.sendQequest(url,url, params, new ResponeseListener() {
			@Override
			public void onResultResponese(String strResponse, boolean success) {
				// On success the hosting activity is finished, closing the order detail screen; on
				// failure only a toast is shown and the screen stays open.
				if(success)
				{
					CustomerToast.showToast(context, "取消订单成功！");
					((Activity) context).finish();
				}else{
					CustomerToast.showToast(context, "取消订单失败！");
				}
			}

			// Error callbacks do nothing here, so transport errors produce no message from this
			// adapter.
			@Override
			public void onErrorResponese(ErrorCode errorFlag) {

			}

			@Override
			public void onRemoveListener() {
			}

		});
	}
}
