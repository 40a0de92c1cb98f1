/*
 * Pages through images taken from a JSON array, one new ImageView per page. instantiateItem loads
 * the object's "imgurl" value through ImageLoader, adds the view to the container and returns the
 * view itself as the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package com.elrenia.shop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerAdapter extends PagerAdapter{

	private Context context;
	private JSONArray jsonArr;
	
	public ViewPagerAdapter(Context context,JSONArray jsonArr){
		this.context =context;
		this.jsonArr = jsonArr;
	}
	
	@Override
	public int getCount() {
		// A null array gives no pages.
		return jsonArr == null ? 0 :jsonArr.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	//显示
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView talentImg = new ImageView(context);
		talentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The "imgurl" value is passed to ImageLoader as it is, with no server base prepended.
		ImageLoader.getInstance().displayImage(jsonArr.getJSONObject(position).getString("imgurl"), talentImg, Globals.picOptions);
		container.addView(talentImg);
		return talentImg;
	}

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
