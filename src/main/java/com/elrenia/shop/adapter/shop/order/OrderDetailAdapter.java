package com.elrenia.shop.adapter.shop.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lists the line items of an order from a JSON array. Each row shows the image, name, a price
 * formatted by BigDecimalCompute, the count, and an attribute summary parsed from a nested JSON
 * string.
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArr;

	public OrderDetailAdapter(Context context, JSONArray jsonArr) {
		this.context = context;
		this.jsonArr = jsonArr;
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

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHodler = ViewHolder.get(context, convertView, viewGroup, R.layout.adapter_orderdetail, position);
		ImageView goodsImg = (ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title = (TextView) viewHodler.getView(R.id.title);
		TextView priceNow = (TextView) viewHodler.getView(R.id.priceNow);
		TextView priceOld = (TextView) viewHodler.getView(R.id.priceOld);
		TextView count = (TextView) viewHodler.getView(R.id.total_num); //总数
		TextView attru = (TextView) viewHodler.getView(R.id.total_attru); //商品属性
		
		// Each array element is read as a JSON object keyed by field names such as defaultpicurl,
		// customproname, price and count.
		JSONObject obj = jsonArr.getJSONObject(position);
		//商品图片
		String imgUrl = obj.getString("defaultpicurl");
		// The check is made on the trimmed value, so a URL made only of spaces loads no image.
		if(imgUrl!=null &&!imgUrl.trim().equals("")){
			imgUrl = "http://203.0.113.1:8080/"+imgUrl;
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8080/"+GlobalUtil.getImgUrl100_100(imgUrl), goodsImg,Globals.picOptions);
		}
		//商品名称
		String titlestr = obj.getString("customproname");
		title.setText(titlestr);

		//实际总价
		String price = obj.getString("price");
		// A missing price becomes "0" so the formatter always receives text.
		price = price==null?"0":obj.getString("price");
		priceNow.setText("¥"+BigDecimalCompute.priceDoubleString(price));
		
		//显示商品总数
		String countStr = obj.getString("count");
		countStr = countStr==null?"0":obj.getString("count");
		// The count must be integer text or parseInt throws; for example, "3" displays as "3".
		count.setText(Integer.parseInt(countStr)+"");
		//商品属性
		String productattrs  = obj.getString("productattrs");
		productattrs = productattrs==null?"":obj.getString("productattrs");
		if(!productattrs.equals("")){//不为空的情况下
			// productattrs is itself JSON text holding an array of objects with ggxhName
			// (category) and ggxhzbName (value).
			JSONArray attrs =JSONArray.parseArray(productattrs); //属性集合
			// When the array is empty or fails to yield a list, no attribute text is set for this
			// row.
			if(attrs!=null && attrs.size()>0){
				String str = "";
				for(int i = 0;i<attrs.size();i++){ //循环
					JSONObject attrobj = attrs.getJSONObject(i);
					String ggxhName = attrobj.getString("ggxhName"); //获取属性类别
					String ggxhzbName = attrobj.getString("ggxhzbName"); //获取属性名称
					// The separator goes only between entries. For example, two entries give
					// "颜色:红; 尺码:L" with no trailing "; ".
					if(i == attrs.size()-1){
						str = str+ggxhName+":"+ggxhzbName;
					}else{
						str = str+ggxhName+":"+ggxhzbName+"; ";
					}
				}
				attru.setText(str);
			}
		}
		return viewHodler.getConvertView();
	}
}
