/*
 * Shows a product's spec picker as a popup over the calling activity and lets the user add a
 * chosen variant to the cart. The constructor dims the activity, sizes the window, and calls
 * initView, which fills the header from the product JSON and builds one row of option tags per
 * spec group. initCheck then preselects the first option of each group. Each selection updates
 * checkMaps, and checkPrice then looks up the variant that matches. That variant's stock (maxNum)
 * limits the quantity stepper, and the buy button posts its goods_id and count through addtoStore.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.XCFlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GoodsProperytyPup extends PopupWindow {
	private View mMenuView;
	/**
	 * Stock limit of the matched variant, set by checkPrice; -1 means no limit is known, so the
	 * add button and updateNumAction do not cap the count.
	 */
	int maxNum = -1;
	/**
	 * Maps each spec group name (ggxhName) to the id of its chosen option; when its size equals
	 * mViewLists.size(), every group has a choice.
	 */
	HashMap<String, String> checkMaps = new HashMap<String, String>();
	/**
	 * The ggxhproduct entry that matches the current choices, or null when none matches; the buy
	 * button refuses to proceed while it is null.
	 */
	JSONObject checkObj = null;
	Activity context;
	JSONObject jsonObj;

	private ImageView img;
	private TextView pop_gp_goodsname;
	private TextView pop_gp_price;
	private TextView pop_gp_oldprice;
	private TextView pop_gp_num;
	private ImageView pop_gp_sub;
	private ImageView pop_gp_add;
	private TextView pop_gp_buygoods;
	LinearLayout contaier;
	/**
	 * One list of option views per spec group, in the order the groups were built; a group's
	 * position here is the index given to its options' click listener.
	 */
	List<List<TextView>> mViewLists;

	AddGoodsCallBack addGoodsCallBack;

	/**
	 * Scratch list of the selected option ids, cleared and rebuilt on each checkPrice run.
	 */
	List<String> containList = new ArrayList<String>();

	public GoodsProperytyPup(Activity context, final JSONObject obj) {
		super(context);
		this.context = context;
		jsonObj = obj;

		// 背景变暗
		WindowManager.LayoutParams params = context.getWindow().getAttributes();
		// Dims the host activity while the popup is up; dismiss puts alpha back to 1.
		params.alpha = 0.5f;
		context.getWindow().setAttributes(params);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_goodsproperty, null);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The window leaves a gap of one sixth of the screen plus the status bar at the top, e.g.
		// screen 1920 and bar 75 give a gap of 395 and a height of 1525.
		int screenheight = wm.getDefaultDisplay().getHeight();
		// 设置Top高度
		int topheight = screenheight / 6
				+ HelpUtils.getStatusBarHeight(context);
		// 弹出窗体高度
		int height = screenheight - topheight;

		this.setHeight(height);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the top of the controller panel, i.e. in the gap, closes
				// the popup; touches are always consumed.
				int height = mMenuView.findViewById(
						R.id.popupwindow_shopinfo_controller).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		initView();
	}

	private void initView() {
		// 获取自定义布局文件的视图
		img = (ImageView) mMenuView.findViewById(R.id.pop_gp_img);
		ImageView closeImg = (ImageView) mMenuView
				.findViewById(R.id.pop_gp_close);
		pop_gp_goodsname = (TextView) mMenuView
				.findViewById(R.id.pop_gp_goodsname);
		pop_gp_price = (TextView) mMenuView.findViewById(R.id.pop_gp_price);
		pop_gp_oldprice = (TextView) mMenuView
				.findViewById(R.id.pop_gp_oldprice);
		pop_gp_num = (TextView) mMenuView.findViewById(R.id.pop_gp_num);
		pop_gp_sub = (ImageView) mMenuView.findViewById(R.id.pop_gp_sub);
		pop_gp_add = (ImageView) mMenuView.findViewById(R.id.pop_gp_add);
		pop_gp_buygoods = (TextView) mMenuView
				.findViewById(R.id.pop_gp_buygoods);
		contaier = (LinearLayout) mMenuView
				.findViewById(R.id.property_contaier);

		// Expects jsonObj to hold "coreproduct", "store", "ggxh" and "ggxhproduct"; the header
		// image is only loaded when defaultPicUrl is non-empty.
		JSONObject coreproduct = jsonObj.getJSONObject("coreproduct");
		// 1:设置图片

		String imgUrl = coreproduct.getString("defaultPicUrl");

		if (imgUrl != null && !imgUrl.equals("")) {

			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl), img,
					Globals.picOptions);
		}
		// 2：商品名称
		String goodsName = coreproduct.getString("customproname");
		pop_gp_goodsname.setText(goodsName);
		// 3：Price
		JSONObject store = jsonObj.getJSONObject("store");
		String mprice = store.getString("mprice");
		String lprice = store.getString("lprice");
		// Shows a "¥m - ¥l" range when mprice is present and differs from lprice, otherwise only
		// lprice.
		if (mprice != null && !mprice.equals("") && !mprice.equals(lprice)) {
			pop_gp_price.setText("¥"+BigDecimalCompute.priceDoubleString(mprice) + " - ¥"
					+ BigDecimalCompute.priceDoubleString(lprice));
		} else {
			pop_gp_price.setText("¥"+BigDecimalCompute.priceDoubleString(lprice));
		}

		// 4：OldPrice
		String ylprice = store.getString("ylprice");
		String ymprice = store.getString("ymprice");
		if (ymprice != null && !ymprice.equals("") && !ymprice.equals(ylprice)) {
			pop_gp_oldprice.setText("¥"+BigDecimalCompute.priceDoubleString(ymprice) + " - ¥"
					+ BigDecimalCompute.priceDoubleString(ylprice));
		} else {
			pop_gp_oldprice.setText("¥"+BigDecimalCompute.priceDoubleString(ylprice));
		}
		// ORs in the strike-through flag so the paint's other flags stay set.
		pop_gp_oldprice.getPaint().setFlags(pop_gp_oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// 生成规格项目
		JSONObject ggxh = jsonObj.getJSONObject("ggxh");
		Set<String> set = ggxh.keySet();
		Iterator<String> itarater = set.iterator();
		int num = 0;
		mViewLists = new ArrayList<List<TextView>>();
		// Each key of ggxh is one spec group whose array holds its options; num counts the groups
		// and becomes each option's group index.
		while (itarater.hasNext()) {
			String name = itarater.next();
			JSONArray json = ggxh.getJSONArray(name);
			View layout = View.inflate(context, R.layout.property_container,
					null);

			XCFlowLayout flowLayout = (XCFlowLayout) layout
					.findViewById(R.id.flowlayout_color);
			TextView property_name = (TextView) layout
					.findViewById(R.id.property_name);

			property_name.setText(name);

			List<TextView> views = new ArrayList<TextView>();
			for (int i = 0; i < json.size(); i++) {
				JSONObject jobj = json.getJSONObject(i);
				TextView view = new TextView(context);
				view.setText(jobj.getString("ggxhzbName"));
				// The option's JSON rides on the view's tag and is read back by the click listener
				// and by initCheck.
				view.setTag(jobj);
				view.setPadding(20, 10, 20, 10);
				view.setTextColor(context.getResources().getColor(
						R.color.font_lightblack));

				view.setOnClickListener(new MypopTipsClicklistener(num));
				view.setBackgroundResource(R.drawable.shape_lable_grid_white);
				views.add(view);
				flowLayout.addView(view);
			}
			mViewLists.add(views);
			num++;

			contaier.addView(layout);
		}

		pop_gp_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read back from the label; a decrement that would go below 1 is
				// ignored.
				int num = Integer.parseInt(pop_gp_num.getText().toString());
				int currentNum = --num;
				if (currentNum >= 1) {
					updateNumAction(currentNum);
				}
			}

		});
		pop_gp_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(pop_gp_num.getText().toString());
				int currentNum = ++num;
				// With a known stock limit, stepping past it shows a toast and keeps the count.
				if (maxNum != -1 && currentNum > maxNum) {
					CustomerToast.showToast(context, "该商品最大库存只有" + maxNum
							+ "件！");
					return;
				}
				updateNumAction(currentNum);
			}

		});
		pop_gp_buygoods.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Buying needs a choice in every group and a variant that matches those choices.
				if (checkMaps.size() != mViewLists.size()) {
					CustomerToast.showToast(context, "请选择产品规格");
					return;
				}
				if (checkObj == null) {
					CustomerToast.showToast(context, "暂无该商品");
					return;
				}
				String protectId = checkObj.getString("goods_id");
				int goodsCount = Integer.parseInt(pop_gp_num.getText()
						.toString());
				addtoStore(protectId, goodsCount);

			}

		});

		closeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		// Must run after the loop above, because it walks mViewLists to preselect options.
		initCheck();
	}

	/**
	 * 动态更新数量
	 * 
	 * @param currentNum
	 */
	private void updateNumAction(int currentNum) {
		// Sets the label, then enables or greys the stepper buttons: at 1 only add works, at
		// maxNum only subtract works, in between both work. With no limit, only the lower bound
		// applies.
		pop_gp_num.setText(currentNum + "");
		if (maxNum != -1) {
			if (currentNum == 1) {
				pop_gp_sub.setClickable(false);
				pop_gp_sub.setImageResource(R.drawable.num_picker_decrement_dis);
				pop_gp_add.setClickable(true);
				pop_gp_add.setImageResource(R.drawable.num_picker_increment);
			} else if (currentNum > 1 && currentNum < maxNum) {
				pop_gp_sub.setClickable(true);
				pop_gp_sub.setImageResource(R.drawable.num_picker_decrement);
				pop_gp_add.setClickable(true);
				pop_gp_add.setImageResource(R.drawable.num_picker_increment);
			} else if (currentNum == maxNum) {
				pop_gp_sub.setClickable(true);
				pop_gp_sub.setImageResource(R.drawable.num_picker_decrement);
				pop_gp_add.setClickable(false);
				pop_gp_add.setImageResource(R.drawable.num_picker_increment_dis);
			}
		} else {
			if (currentNum <= 1) {
				pop_gp_sub.setClickable(false);
				pop_gp_sub.setImageResource(R.drawable.num_picker_decrement_dis);
				pop_gp_add.setClickable(true);
				pop_gp_add.setImageResource(R.drawable.num_picker_increment);
			} else {
				pop_gp_sub.setClickable(true);
				pop_gp_sub.setImageResource(R.drawable.num_picker_decrement);
				pop_gp_add.setClickable(true);
				pop_gp_add.setImageResource(R.drawable.num_picker_increment);
			}

		}

	}

	@Override
	public void dismiss() {

		// Restores the activity's brightness only if the popup is showing, then closes it.
		if (isShowing()) {

			WindowManager.LayoutParams params = context.getWindow()
					.getAttributes();
			params.alpha = 1f;
			context.getWindow().setAttributes(params);
		}
		super.dismiss();
	}

	private class MypopTipsClicklistener implements OnClickListener {
		int index = 0;

		public MypopTipsClicklistener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			JSONObject jobj = (JSONObject) v.getTag();
			// Clears the highlight from every option in this group before marking the tapped one,
			// so each group shows at most one red tag.
			List<TextView> views = mViewLists.get(index);
			for (int i = 0; i < views.size(); i++) {
				views.get(i).setBackgroundResource(
						R.drawable.shape_lable_grid_white);
			}
			String key = jobj.getString("ggxhName");
			String value = jobj.getString("id");
			// Keyed by group name, so a new pick replaces the previous pick of the same group.
			checkMaps.put(key, value);

			String imgUrl = jobj.getString("imgurl");
			// Uses the option's own image when it has one; otherwise it falls back to the
			// product's default picture.
			if (imgUrl != null && !imgUrl.trim().equals("")) {
				String relimgUrl = "http://203.0.113.10:8080/"
						+ GlobalUtil.getImgUrl50_50(imgUrl);
				ImageLoader.getInstance().displayImage(relimgUrl, img,
						Globals.picOptions);
			} else {
				JSONObject coreproduct = jsonObj.getJSONObject("coreproduct");
				imgUrl = coreproduct.getString("defaultPicUrl");
				if (imgUrl != null && !imgUrl.equals("")) {
					String relimgUrl = "http://203.0.113.10:8080/"
							+ GlobalUtil.getImgUrl50_50(imgUrl);
					ImageLoader.getInstance().displayImage(relimgUrl, img,
							Globals.picOptions);
				}
			}
			v.setBackgroundResource(R.drawable.shape_lable_grid_red);
			checkPrice();
		}

	}

	// 初始化选中状态
	private void initCheck() {

		// Marks the first option of each group red and records it in checkMaps; the others are
		// reset to white.
		for (int i = 0; i < mViewLists.size(); i++) {
			List<TextView> views = mViewLists.get(i);
			for (int j = 0; j < views.size(); j++) {
				TextView txt = views.get(j);
				JSONObject jobj = (JSONObject) txt.getTag();
				if (j == 0) {
					txt.setBackgroundResource(R.drawable.shape_lable_grid_red);
					String key = jobj.getString("ggxhName");
					String value = jobj.getString("id");
					checkMaps.put(key, value);
				} else {
					txt.setBackgroundResource(R.drawable.shape_lable_grid_white);
				}
			}
			// Called once per group, but checkPrice only does work once checkMaps holds every
			// group, which is after the last group here.
			checkPrice();

		}
	}

	private void addtoStore(String protectId, int goodsCount) {
		// When not logged in, only a toast is shown and nothing is sent.
		boolean flag = UserInfoUtils.isLogin(context);
		if (!flag) {
			CustomerToast.showToast(context, "尚未登录,请先登录!");

		} else {

			WebserviceUtil utils = WebserviceUtil.getInstance(context);
			utils.setDialogEnable(true, context);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productId", protectId);
			params.put("num", goodsCount);
			utils.sendQequest("http://203.0.113.10/shop/customer/app/cart/add.shtml",
					"http://203.0.113.10/shop/customer/app/cart/add.shtml", params,
					new WebserviceUtil.ResponeseListener() {

						@Override
						public void onResultResponese(String strResponse,
								boolean singleModel) {
							// A true singleModel counts as success and notifies the registered
							// AddGoodsCallBack, if any.
							if (singleModel) {
								CustomerToast.showToast(context, "加入成功！");
								if (addGoodsCallBack != null) {
									addGoodsCallBack.addCallBacl();
								}
							} else {
								CustomerToast.showToast(context, "加入失败！");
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

	private void checkPrice() {
		// Does nothing until each group has a choice.
		if (checkMaps.size() == mViewLists.size()) {
			Iterator<String> it = checkMaps.keySet().iterator();
			containList.clear();
			while (it.hasNext()) {
				String key = it.next().toString();
				containList.add(checkMaps.get(key));
			}
			checkObj = null;
			JSONArray ary = jsonObj.getJSONArray("ggxhproduct");
			for (int i = 0; i < ary.size(); i++) {
				JSONObject obj = ary.getJSONObject(i);
				String str = obj.getString("specs");
				// A variant's specs field is a comma-separated list of option ids, compared with
				// the selections regardless of order.
				String[] specsAry = str.split(",");
				boolean flag = equalAry(specsAry, containList);
				if (flag) {
					checkObj = obj;
					break;
				}
			}
			if (checkObj != null) {
				String price = checkObj.getString("price");
				String retailprice = checkObj.getString("retailprice");
				try {
					// Any exception while reading enable_store leaves maxNum at -1, meaning no
					// limit.
					maxNum = checkObj.getInteger("enable_store");
				} catch (Exception ex) {
					ex.printStackTrace();
					maxNum = -1;
				}
				int currentNum = Integer.parseInt(pop_gp_num.getText().toString());
				// Lowers the current count to the stock limit, e.g. count 5 with enable_store 3
				// becomes 3, and updateNumAction then greys the add button.
				if (maxNum > 0 && currentNum > maxNum) {
					currentNum = maxNum;
				}
				updateNumAction(currentNum);
				
				pop_gp_price.setText("¥"+BigDecimalCompute.priceDoubleString(price));
				pop_gp_oldprice.setText("¥"+BigDecimalCompute
						.priceDoubleString(retailprice));
			} else {

				CustomerToast.showToast(context, "暂无该商品！");
			}

		}

	}

	/**
	 * True only when both hold the same number of ids and every id in arr appears in list; e.g.
	 * ["12","7"] against [7,12] matches, and ["12"] against [12,7] does not.
	 */
	private boolean equalAry(String[] arr, List<String> list) {

		boolean result = false;
		if (arr.length == list.size()) {
			for (String spec : arr) {
				if (list.contains(spec)) {
					continue;
				} else {
					result = false;
					return result;
				}
			}

			return true;
		} else {
			result = false;

		}

		return result;
	}

	public void setAddGoodsCallBack(AddGoodsCallBack addGoodsCallBack) {
		this.addGoodsCallBack = addGoodsCallBack;
	}

	/**
	 * Implemented by the caller to react after a successful add to cart.
	 */
	public interface AddGoodsCallBack {
		void addCallBacl();

	}

}
