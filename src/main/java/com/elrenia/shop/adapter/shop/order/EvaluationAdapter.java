/*
 * Builds one review form per ordered item in a JSON array. Each row keeps an EvaluationBean in
 * evaList that holds the user's ratings, good/neutral/bad choice and text, so edits survive row
 * rebuilds. Photo paths for each row live in imgList, filled by setPhotoList after the activity
 * handles getPhoto(position). getView inflates each row, restores its state from the bean, and
 * then attaches listeners that write back to that bean. getRequestParams encodes the photos into
 * the beans and serializes the whole list. Rows, beans and photo lists are matched only by index,
 * and evaList is built once in the constructor in jsonAry order.
 */
package com.elrenia.shop.adapter.shop.order;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.order.EvaluationActivity;
import com.elrenia.shop.adapter.store.ShowGoodsAdapter;
import com.elrenia.shop.bean.store.EvaluationBean;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.BitmapUtils;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.ForListGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的适配器
 */
public class EvaluationAdapter extends BaseAdapter {

	private EvaluationActivity mActivity;

	/**
	 * Source of the row data. A position indexes this array, evaList and imgList alike.
	 */
	JSONArray jsonAry;
	/**
	 * 存放每条评论对应的图片
	 */
	SparseArray<List<String>> imgList = new SparseArray<List<String>>();
	/**
	 * 存放所有评论的集合
	 */
	List<EvaluationBean> evaList = new ArrayList<EvaluationBean>();

	/**
	 * iprList must not be null, because size() is called on it directly. A commentState of 0 sets
	 * personType 0 and 1 sets personType 2. Any other value leaves personType at the bean's
	 * default.
	 */
	public EvaluationAdapter(EvaluationActivity allEvaluation, JSONArray iprList, int commentState) {
		this.mActivity = allEvaluation;
		this.jsonAry = iprList;
		// The same user id is stamped on every bean as merchantId.
		String merchantId = UserInfoUtils.getUserId(allEvaluation);

		for (int i = 0; i < iprList.size(); i++) {
			JSONObject jsonobj = iprList.getJSONObject(i);
			EvaluationBean bean = new EvaluationBean();

			String orderId = jsonobj.getString("orderdetailid");
			bean.setOrderId(orderId);

			bean.setContent("");// 设置商品的内容默认为空

			bean.setMerchantId(merchantId);

			String productId = jsonobj.getString("ownerproductid");
			bean.setProductId(productId);

			bean.setCommentType(1);// 评论类型固定为1

			if (commentState == 0) {
				bean.setPersonType(0);// 匿名
			} else if (commentState == 1) {
				bean.setPersonType(2);// 实名显示头像
			}

			/**
			 * 获取默认条线好评
			 */
			bean.setApproachType(1); // 此位置存放条目默认为好评

			// Scores are stored as strings and later parsed by showScore with Float.parseFloat, so
			// they must stay numeric.
			bean.setQaScore("5");// 设置商品默认描述评分
			bean.setServiceScore("5");// 设置商品默认质量评分
			bean.setFhScore("5");// 设置商品默认配送评分
			bean.setImgBase64("");// 默认传空

			evaList.add(bean);
		}

	}

	@Override
	public int getCount() {
		return jsonAry == null ? 0 : jsonAry.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the photo list for one position and redraws. getView hands this same list object to
	 * the grid adapter, so deletions there change imgList directly.
	 */
	public void setPhotoList(int position, List<String> poImgList) {
		this.imgList.put(position, poImgList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		// A fresh view is inflated on every call and convertView is ignored, so the listeners
		// attached below never belong to another row.
		View view = View.inflate(mActivity, R.layout.adapter_evaluation, null);

		TextView evalucation_id = (TextView) view.findViewById(R.id.evalucation_id);
		ImageView eva_goodsImg = (ImageView) view.findViewById(R.id.eva_goodsImg);

		TextView eva_priceNow = (TextView) view.findViewById(R.id.eva_priceNow);
		TextView eva_num = (TextView) view.findViewById(R.id.eva_num);
		TextView eva_title = (TextView) view.findViewById(R.id.eva_title);
		TextView eva_attru = (TextView) view.findViewById(R.id.eva_attru);

		// 初始化数据
		JSONObject obj = jsonAry.getJSONObject(position);
		String orderid = obj.getString("orderid");
		evalucation_id.setText("订单号：" + orderid);

		String customproname = obj.getString("customproname") == null ? "" : obj.getString("customproname");
		eva_title.setText(customproname);

		String imgUrl = obj.getString("defaultpicurl") == null ? "" : obj.getString("defaultpicurl");

		// A blank path leaves the image view as inflated. Otherwise the relative path is appended
		// to a fixed server base.
		if (!imgUrl.trim().equals("")) {
			String relImgUrl = "http://203.0.113.10:8080/" + imgUrl;
			ImageLoader.getInstance().displayImage(relImgUrl, eva_goodsImg, Globals.picOptions);
		}

		String count = obj.getString("count") == null ? "" : obj.getString("count");
		eva_num.setText("x " + count);

		String price = obj.getString("price") == null ? "" : obj.getString("price");
		// Adds a yen/yuan sign, so price "12.5" shows as "¥12.5".
		eva_priceNow.setText("\u00A5" + price);

		String attru = getAttru(obj);
		eva_attru.setText(attru);

		RadioGroup eva_group = (RadioGroup) view.findViewById(R.id.eva_group);
		final TextView miaoshuScroe = (TextView) view.findViewById(R.id.miaoshu_scroe);
		final TextView zhiliangScroe = (TextView) view.findViewById(R.id.zhiliang_scroe);
		final TextView priceScroe = (TextView) view.findViewById(R.id.price_scroe);
		RatingBar miaoshuBar = (RatingBar) view.findViewById(R.id.miaoshu_ratingBar);
		RatingBar zhiliangBar = (RatingBar) view.findViewById(R.id.zhiliang_ratingBar);
		RatingBar priceBar = (RatingBar) view.findViewById(R.id.price_ratingBar);
		final EditText eva_edit = (EditText) view.findViewById(R.id.eva_edit);// 评论内容
		// 相册
		ForListGridView eva_imggrid = (ForListGridView) view.findViewById(R.id.eva_imggrid);

		// The listeners are attached before showScore. setRating then fires them with fromUser
		// false, they return at once, and the restored value is not written back.
		miaoshuBar.setOnRatingBarChangeListener(new MyRationgBarChangeListener(miaoshuScroe, position));
		zhiliangBar.setOnRatingBarChangeListener(new MyRationgBarChangeListener(zhiliangScroe, position));
		priceBar.setOnRatingBarChangeListener(new MyRationgBarChangeListener(priceScroe, position));
		showScore(miaoshuBar, miaoshuScroe, evaList.get(position).getQaScore());
		showScore(zhiliangBar, zhiliangScroe, evaList.get(position).getServiceScore());
		showScore(priceBar, priceScroe, evaList.get(position).getFhScore());

		// check() below fires the change listener. With none attached, restoring the saved type
		// leaves the bean alone.
		eva_group.setOnCheckedChangeListener(null);// 先移除监听

		/**
		 * 初始化图片集合
		 */
		final List<String> datatlist = imgList.get(position);
		
		// Deleting removes the path from this position's list once confirmed. The camera button
		// asks the activity for a photo for this position, which later arrives through
		// setPhotoList.
		final ShowGoodsAdapter adapter = new ShowGoodsAdapter(mActivity, datatlist, new ShowGoodsAdapter.CameraClickListener() {

			@Override
			public void onDeleteClickListener(final ShowGoodsAdapter goodsAdapter, final String url) {

				ConfirmRelDialog diaRelDialog = new ConfirmRelDialog(mActivity);

				diaRelDialog.showDialog("确定删除该照片吗?", new ConfirmRelDialog.DialogCallback() {

					@Override
					public void onPositiveClick() {
						// This is the same list the grid adapter displays, so removing the path
						// and notifying the grid updates both.
						imgList.get(position).remove(url);
						goodsAdapter.notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onCameraClickListener() {
				mActivity.getPhoto(position);
			}
		});
		eva_imggrid.setAdapter(adapter);

		eva_edit.setText("");// 需要置空，否则会出现连动现象
		int approachType = evaList.get(position).getApproachType();
		checkPosition(eva_group, approachType);

		// 监听
		eva_group.setOnCheckedChangeListener(new myCheckChangedListener(position));
		eva_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only text typed while the field has focus updates the bean, not programmatic
				// setText calls.
				if (eva_edit.hasFocus()) {
					evaList.get(position).setContent(s.toString());
				}
			}
		});
		// Restores the saved text after the watcher is attached. The field normally has no focus
		// at this point, so the watcher does not rewrite the bean.
		eva_edit.setText(evaList.get(position).getContent());
		
		return view;
	}

	/**
	 * "4.5" sets the bar to 4.5 and the label to "4分", because the cast truncates. A non-numeric
	 * score throws NumberFormatException.
	 */
	private void showScore(RatingBar bar, TextView txt, String score) {
		float rating = Float.parseFloat(score);
		bar.setRating(rating);
		txt.setText((int) rating + "分");
	}

	/**
	 * 初始化条线好评
	 * 
	 * @param group
	 */
	private void checkPosition(RadioGroup group, int approachType) {
		// Values outside 1–3 check no button, and the group stays as inflated.
		switch (approachType) {
		case 1:
			group.check(R.id.eva_radio1);
			break;
		case 2:
			group.check(R.id.eva_radio2);
			break;
		case 3:
			group.check(R.id.eva_radio3);
			break;

		}
	}

	/**
	 * 获取属性的返回字符串
	 * 
	 * @param obj
	 *            条目信息
	 * @return
	 */
	private String getAttru(JSONObject obj) {
		// For example,
		// [{"ggxhName":"Color","ggxhzbName":"Red"},{"ggxhName":"Size","ggxhzbName":"L"}] gives
		// "Color:Red; Size:L". A missing or empty field gives "". A malformed string makes
		// JSON.parseArray throw.
		String attrText = "";
		String productattrs = obj.getString("productattrs") == null ? "" : obj.getString("productattrs");

		if (!productattrs.equals("")) {
			JSONArray attrs = JSON.parseArray(productattrs);
			if (attrs != null && attrs.size() > 0) {
				for (int i = 0; i < attrs.size(); i++) {
					JSONObject attrobj = attrs.getJSONObject(i);
					String ggxhName = attrobj.getString("ggxhName");
					String ggxhzbName = attrobj.getString("ggxhzbName");
					if (i == attrs.size() - 1) {
						attrText +=  ggxhName + ":" + ggxhzbName;
					} else {
						attrText +=  ggxhName + ":" + ggxhzbName + "; ";
					}
				}
				return attrText;
			}
		}
		return attrText;
	}

	/**
	 * 获取请求参数
	 * @return
	 */
	public String getRequestParams(){
		//将所有的图片转化为字符串，并保存到evaList集合
		for (int i = 0; i < evaList.size(); i++) {
			// SparseArray returns null for positions that never received photos, and those beans
			// get an empty image string.
			List<String> urls = imgList.get(i);
			if (urls != null) {
				String imgBase64 = "";
				for (int j = 0; j < urls.size(); j++) {
					try {
						String url = urls.get(j);
						if(url!= null && !url.trim().equals("")){
							// A failure encoding one image is caught and printed, and the
							// remaining images are still encoded.
							String ecode =  BitmapUtils.bitmap64(url);
							imgBase64 += ecode+",";
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Removes the trailing comma, so "a,b," becomes "a,b". If nothing was encoded the
				// string stays "".
				int lastComma = imgBase64.lastIndexOf(",");
				if (lastComma >= 0) {
					imgBase64 = imgBase64.substring(0, lastComma);
				}
				evaList.get(i).setImgBase64(imgBase64);
			}else{
				evaList.get(i).setImgBase64("");
			}
		}
		
		// Every bean is serialized, including rows the user never touched, which keep the
		// constructor defaults.
		return JSON.toJSONString(evaList);
	}
	
	// 自定义的评分监听
	private class MyRationgBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		TextView mTxtView;
		int position;

		public MyRationgBarChangeListener(TextView mTxtView, int position) {
			this.mTxtView = mTxtView;
			this.position = position;
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Ignores programmatic changes, such as setRating in showScore, so only user input
			// changes the bean.
			if (!fromUser) {
				return;
			}
			switch (ratingBar.getId()) {
			case R.id.miaoshu_ratingBar:
				mTxtView.setText((int) rating + "分");
				// The float is stored as text, so 4 becomes "4.0", which showScore parses back on
				// the next rebuild.
				evaList.get(position).setQaScore(rating+"");
				break;
			case R.id.zhiliang_ratingBar:
				mTxtView.setText((int) rating + "分");
				evaList.get(position).setServiceScore(rating+"");
				break;
			case R.id.price_ratingBar:
				mTxtView.setText((int) rating + "分");
				evaList.get(position).setFhScore(rating+"");
				break;
			}
		}
	}

	private class myCheckChangedListener implements RadioGroup.OnCheckedChangeListener {

		int position;

		public myCheckChangedListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unrecognized checked id falls back to type 1.
			int type = 1 ;
			switch (checkedId) {
			case R.id.eva_radio1:
				type = 1;
				break;
			case R.id.eva_radio2:
				type = 2;
				break;
			case R.id.eva_radio3:
				type = 3;
				break;
			}
			// Writes into the bean so the choice survives getView rebuilding the row.
			evaList.get(position).setApproachType(type);
		}
	}

}
