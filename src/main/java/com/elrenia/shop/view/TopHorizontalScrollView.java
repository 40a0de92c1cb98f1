/*
 * Fills a horizontal scroll row with one square tile per JSON object. Each tile shows a cropped
 * image from "manager_head" with a one-line "nickname" caption over its bottom edge, and a click
 * opens DistributorInfoActivity with the object's "merchant_id" under "merchantId". Each call
 * clears the row and builds a fresh LinearLayout container as the scroll view's single child, so
 * tiles never pile up across calls.
 */
package com.elrenia.shop.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopHorizontalScrollView extends HorizontalScrollView {

	 private  LinearLayout layoutContainer;
	public TopHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Tile side in pixels, recomputed on each SetViews call.
	 */
	int widthCount = 0;
	public void SetViews(JSONArray jsonary){
		// A 1080 px screen gives 270 px tiles; with 5 dp margins on both sides of each tile, four
		// tiles are wider than the screen, so the row scrolls.
		widthCount = (int) (UnitTools.getScreenWidth(getContext())/4.0f);
		this.removeAllViews();
		layoutContainer =null;
		// The container was just nulled and all children removed, so this branch runs on every
		// call.
		if(layoutContainer ==null &&getChildCount()==0){
			layoutContainer = new LinearLayout(getContext());
			layoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutContainer.setOrientation(LinearLayout.HORIZONTAL);
			addView(layoutContainer);
		}
		if(layoutContainer.getChildCount()>0){
			this.removeAllViews();
		}
		// A null or empty array leaves the empty container in place.
		if (jsonary == null || jsonary.size() ==0) return;
		RelativeLayout relaGroup;
		ImageView img;
		TextView txt;
		int leftmargin = UnitTools.dip2px(getContext(), 5);
		for(int i = 0 ; i< jsonary.size(); i++){
			final JSONObject obj = jsonary.getJSONObject(i);
			relaGroup = new RelativeLayout(getContext());
			LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(widthCount,widthCount);
			groupParams.leftMargin = leftmargin;
			groupParams.rightMargin = leftmargin;
			relaGroup.setLayoutParams(groupParams);
			img = new ImageView(getContext());
			RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			String imgUrl = obj.getString("manager_head");
			// A missing or empty head path shows the default icon; otherwise the path is appended
			// to a fixed server prefix and loaded asynchronously with the shared display options.
			if(imgUrl == null || imgUrl.equals("")) {
				img.setImageResource(R.drawable.icon_default);
			} else {
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+imgUrl, img, Globals.picOptions);
			}
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setLayoutParams(imgparams);
			txt  = new TextView(getContext());
			RelativeLayout.LayoutParams txtparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pinned to the bottom of the full-size image, so the caption overlays the picture
			// instead of sitting below it.
			txtparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			txt.setLayoutParams(txtparams);
			txt.setSingleLine();
			txt.setEllipsize(TextUtils.TruncateAt.END);
			txt.setBackgroundResource(R.color.black_transparency);
			txt.setTextColor(getResources().getColor(R.color.white));
			txt.setGravity(Gravity.CENTER_HORIZONTAL);
			txt.setText(obj.getString("nickname"));
			
			relaGroup.addView(img);
			relaGroup.addView(txt);
			relaGroup.setTag(obj);
			relaGroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bd = new Bundle();
					// obj is final and belongs to one iteration, so each tile sends its own
					// merchant id.
					bd.putString("merchantId", obj.getString("merchant_id"));
					HelpUtils.gotoActivity(getContext(), DistributorInfoActivity.class, bd);
				}
			});
			layoutContainer.addView(relaGroup);
		}
	}
}
