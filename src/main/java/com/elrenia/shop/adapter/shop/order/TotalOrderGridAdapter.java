/*
 * Fills each cell of an order's product grid from one JSON object in the supplied array: picture,
 * product name, unit price, quantity and a joined list of attribute pairs. getCount sets how many
 * times getView runs, and getView reads the object at the same position, so the array must not
 * change size unless the adapter is told. Views are reused through the shared ViewHolder helper,
 * keyed by the grid-item layout.
 */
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

public class TotalOrderGridAdapter extends BaseAdapter{

	private Context context;
	
	private JSONArray jsonArr;
	int parentID;
	public TotalOrderGridAdapter(Context context,JSONArray jsonArr,int parentID) {
		this.context=context;
		this.jsonArr=jsonArr;
	}
	
	@Override
	public int getCount() {
		// A null array yields an empty grid, so getView is not called while the array is null.
		return jsonArr==null?0:jsonArr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler=ViewHolder.get(context, convertView, parent, R.layout.adapter_totalorder_griditem , position);  
	   
		ImageView goodsImg=(ImageView) viewHodler.getView(R.id.goodsImg);
		TextView title=(TextView) viewHodler.getView(R.id.title);
		TextView priceNow=(TextView) viewHodler.getView(R.id.priceNow);
		TextView view=(TextView) viewHodler.getView(R.id.priceOld);
		TextView count=(TextView)viewHodler.getView(R.id.total_num);
		TextView attru=(TextView)viewHodler.getView(R.id.total_attru);
		JSONObject obj=jsonArr.getJSONObject(position);
		String imgUrl=obj.getString("defaultpicurl");
		if(imgUrl!=null&&!imgUrl.trim().equals("")){
			// The stored picture path is turned into its 100x100 variant by GlobalUtil and put
			// after a fixed server base; null or blank paths skip loading.
			String relUrl= "http://203.0.113.10:8080/"+GlobalUtil.getImgUrl100_100(imgUrl);
			ImageLoader.getInstance().displayImage(relUrl, goodsImg, Globals.picOptions);
			
		}
	
		String titlestr=obj.getString("customproname");
		title.setText(titlestr); 
		
		String price=null;
		// A missing price falls back to "0", so BigDecimalCompute gets text instead of null.
		if(obj.getString("price")==null){
			price="0";
		}else{
			price=obj.getString("price");
		}
		priceNow.setText("¥"+BigDecimalCompute.priceDoubleString(price));
		
		String countStr=null;
		if(obj.getString("count")==null){
			countStr="0";
		}else{
			countStr=obj.getString("count");
		}
		// parseInt normalises the quantity, e.g. "02" shows as "x 2"; non-numeric text throws
		// NumberFormatException.
		count.setText("x "+Integer.parseInt(countStr));
		
		String productattrs=null;
		if(obj.getString("productattrs")==null){
			productattrs="";
		}else{
			productattrs=obj.getString("productattrs");
		}
		if(productattrs.equals("")){}
		else{
			
                // productattrs holds a JSON array as a string; each element adds
                // "ggxhName:ggxhzbName", joined by "; " with none after the last, e.g. two entries
                // give "A:B; C:D".
                JSONArray attrs = JSONArray.parseArray(productattrs);
			if(attrs!=null&&attrs.size()>0){
				String str="";
				for(int i=0;i<attrs.size();i++){
					JSONObject attrobj=attrs.getJSONObject(i);
					String ggxhName=attrobj.getString("ggxhName");
					String ggxhzbName=attrobj.getString("ggxhzbName");
					if(i==attrs.size()-1)
					{
						str+=ggxhName+":"+ggxhzbName;   
					}else{
						str+=ggxhName+":"+ggxhzbName+"; ";
					}
				}
				attru.setText(str);
			}
		}
		
		return viewHodler.getConvertView(); 
	}

}
