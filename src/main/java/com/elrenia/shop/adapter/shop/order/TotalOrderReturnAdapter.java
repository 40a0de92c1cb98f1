/*
 * Lists refund and return requests, one row per JSON object: counterparty name, product picture,
 * unit price, returned quantity, total amount, attribute values and a status label. Each row's
 * button opens ReturnDetailActivity with that row's pkid as the "id" extra. The status text
 * depends on two fields together: refundtype picks which set of rebackstate codes is recognised,
 * and a code outside that set leaves the label unchanged.
 */
package com.elrenia.shop.adapter.shop.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.order.ReturnDetailActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TotalOrderReturnAdapter extends BaseAdapter{

	
	Context mContext;
	JSONArray jsonAry;
	public TotalOrderReturnAdapter(Context mContext,JSONArray jsonAry){
		this.mContext=mContext;
		this.jsonAry=jsonAry;
		
	}

	@Override
	public int getCount() {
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.adapter_totalreturn , position);  
		
		TextView order_businessName=(TextView) holder.getView(R.id.order_businessName);
		
		TextView priceNow=(TextView) holder.getView(R.id.priceNow);
		
		ImageView goodsImg=(ImageView) holder.getView(R.id.goodsImg);
		
		TextView total_num=(TextView) holder.getView(R.id.total_num);
		
		TextView title=(TextView) holder.getView(R.id.title);
		
		TextView total_attru=(TextView) holder.getView(R.id.total_attru);
		
		TextView total_price=(TextView) holder.getView(R.id.total_price);
		
		TextView order_submit=(TextView) holder.getView(R.id.order_submit);
		
		TextView total_state=(TextView) holder.getView(R.id.total_state);
		
		JSONObject obj=jsonAry.getJSONObject(position);
		String receivemername=null;
		// Optional text fields are defaulted first ("" for labels, "0" for amounts), so setText
		// and the price formatter receive text instead of null.
		if(obj.getString("receivemername")==null){
			receivemername="";
		}else{
			receivemername=obj.getString("receivemername");
		}
		order_businessName.setText(receivemername); 
		
		String imgUrl=null;
		if(obj.getString("defaultpicurl")==null){
			imgUrl="";
		}else{
			imgUrl=obj.getString("defaultpicurl");
		}
		// An empty path means no image request; otherwise the 100x100 variant is loaded from the
		// fixed server base.
		if(!imgUrl.equals("")){
			String realUrl= "http://203.0.113.10:8080/"+GlobalUtil.getImgUrl100_100(imgUrl);
			ImageLoader.getInstance().displayImage(realUrl, goodsImg, Globals.picOptions);
		}
		String price=null;
		if(obj.getString("price")==null){
			price="0";
		}else{
			price=obj.getString("price");
		}
		priceNow.setText("¥"+BigDecimalCompute.priceDoubleString(price));
		
		String customproname=null;
		if(obj.getString("customproname")==null){
			customproname="";
		}else{
			customproname=obj.getString("customproname");
		}
		title.setText(customproname);
		String rebackcount=obj.getString("rebackcount");
		// rebackcount is used as it comes, so a missing value renders as "xnull".
		total_num.setText("x"+rebackcount);
		
		
		String totalmoney=null;
		if(obj.getString("totalmoney")==null){
			totalmoney="0";
		}else{
			totalmoney=obj.getString("totalmoney");
		}
		total_price.setText("¥"+BigDecimalCompute.priceDoubleString(totalmoney));
		
		String productattrs=null;
		if(obj.getString("productattrs")==null){
			productattrs="";
		}else{
			productattrs=obj.getString("productattrs");
		}
		if(!productattrs.equals("")){
			
            // Only the ggxhzbName values are shown, joined by "-", e.g. entries with "Red" and
            // "XL" give "Red-XL"; an empty or missing attribute string shows the fixed placeholder
            // "暂缺" instead.
            JSONArray attrs = JSONArray.parseArray(productattrs);
			
			if(attrs!=null&&attrs.size()>0){
				String str="";
				for(int i=0;i<attrs.size();i++){
					JSONObject attrobj=attrs.getJSONObject(i);
					String ggxhName=attrobj.getString("ggxhName");
					String ggxhzbName=attrobj.getString("ggxhzbName");
					if(i==attrs.size()-1)
					{
						str+=ggxhzbName;   
					}else{
						str+=ggxhzbName+"-";
					}
				}
				total_attru.setText(str);
			}
		}
		else{
			total_attru.setText("暂缺");
		}
		order_submit.setText("退款详情");
		// pkid is captured as final so the anonymous listener keeps this row's value; each getView
		// call sets a new listener, replacing the one left from an earlier position.
		final String pkid=obj.getString("pkid");
		order_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bd=new Bundle();
				bd.putString("id", pkid);
				HelpUtils.gotoActivity(mContext, ReturnDetailActivity.class,bd);
			}
		});
		// getIntValue gives 0 for a missing field, so an absent refundtype takes the refund branch
		// and an absent rebackstate reads as 0, shown as "审核中".
		int type=obj.getIntValue("refundtype");//1:退货 0:退款
		int rebackstate=obj.getIntValue("rebackstate");
		// With refundtype 1, states 1 and 2 add the return-shipping steps; the other branch
		// recognises only 0, 3 and 9.
		if(type==1){
			switch (rebackstate) {
			case 0:
				total_state.setText("审核中");
				break;
			case 1:
				total_state.setText("请退货");
				break;
			case 2:
				total_state.setText("待商家收货");
				break;
			case 3:
				total_state.setText("退款已完成");
				break;
			case 9:
				total_state.setText("退款申请已关闭");
				break;
			default:
				break;
			}
		}
		else{
			switch (rebackstate) {
			case 0:
				total_state.setText("审核中");
				break;
			case 3:
				total_state.setText("退款已完成");
				break;
			case 9:
				total_state.setText("退款申请已关闭");
				break;
			default:
				break;
			}
		}
		return holder.getConvertView(); 
	}
}
