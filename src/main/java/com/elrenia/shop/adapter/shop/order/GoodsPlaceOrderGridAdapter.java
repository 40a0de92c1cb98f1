/*
 * Renders each child item of one parent order group as a row in a grid on the place-order screen,
 * showing image, name, unit price, quantity, attributes and two coupon panels. The hosting
 * PlaceOrderActivity is the shared state. Whether each coupon panel is usable comes from the
 * activity's running totals, not from the item. When a panel is usable, tapping it calls back into
 * the activity with the row position, the parent id and the item bean.
 */
package com.elrenia.shop.adapter.shop.order;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.PlaceOrderActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.bean.customer.OrderChildBean;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsPlaceOrderGridAdapter extends BaseAdapter {

	/**
	 * Typed as PlaceOrderActivity rather than a plain Context because getView reads
	 * getTotalAMoney/getTotalBMoney and calls checkCouponMoney on it.
	 */
	private PlaceOrderActivity context;
	
	List<OrderChildBean> childList;
	
	/**
	 * Passed unchanged to checkCouponMoney so the activity can tell which parent group the tapped
	 * child belongs to.
	 */
	private int parentId;//传入父元素的ID

	public GoodsPlaceOrderGridAdapter(PlaceOrderActivity context, List<OrderChildBean> childList, int parentId) {
		this.context = context;
		this.childList = childList;
		this.parentId = parentId;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of throwing.
		return childList == null ? 0 : childList.size();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.adapter_goods_place_order_grid, position);
		final ImageView goodsImg  = (ImageView) holder.getView(R.id.goodsImg);
		final TextView title = (TextView) holder.getView(R.id.title);
		final TextView priceNow = (TextView) holder.getView(R.id.priceNow);
		final TextView priceOld = (TextView) holder.getView(R.id.priceOld);
		final TextView goods_num = (TextView) holder.getView(R.id.goods_num);
		
		// ORs the strike-through bit onto the existing paint flags so other flags are kept;
		// because OR is idempotent, repeating it on a recycled row changes nothing.
		priceOld.getPaint().setFlags(priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		final TextView useAQuan = (TextView) holder.getView(R.id.quan_A_price); //点击使用A券
		final TextView useBQuan = (TextView) holder.getView(R.id.quan_B_price); //点击使用B券
		
		final TextView textAScan = (TextView) holder.getView(R.id.quan_A_scan); //A券扫码
		
		final TextView textBScan = (TextView) holder.getView(R.id.quan_B_scan); //B券扫码
		
		final TextView checkAttr = (TextView) holder.getView(R.id.check_attr); //商品属性列表
		
		
		final View quanA = holder.getView(R.id.quan_A_view);
		final View quanB = holder.getView(R.id.quan_B_view);
		
		final TextView quan_type_A = (TextView) holder.getView(R.id.quan_type_A);
		
		final TextView quan_type_B = (TextView) holder.getView(R.id.quan_type_B);
		
		final OrderChildBean bean = this.childList.get(position);
		
		String imgUrl = bean.getImgUrl();
		if(imgUrl!=null&&!imgUrl.equals("")){
			// The full URL is the fixed server prefix plus the 50x50 variant path built by
			// GlobalUtil from the bean's image path.
			String realUrl = "http://203.0.113.1:8080/"+ GlobalUtil.getImgUrl50_50(imgUrl);
			ImageLoader.getInstance().displayImage(realUrl, goodsImg, Globals.picOptions);
	}
		
		String productName = bean.getProductName();
		title.setText(productName);
		
		double unitPrice = bean.getPriceOne();
		// Plain double concatenation, so 12.5 shows "¥ 12.5" and 12 shows "¥ 12.0".
		priceNow.setText("¥ "+unitPrice);
		
		int count = bean.getCount();
		goods_num.setText("x "+count);
		
		
		String productAttrs = bean.getProAttr();
		checkAttr.setText(productAttrs);
		
		final double useBMoney = bean.getZhekou();
		//当B券金额为0的时候不可用
		if(context.getTotalBMoney()==0){
			useBQuan.setVisibility(View.INVISIBLE);
			textBScan.setText("不可用");
		}else{
			useBQuan.setText("使用：¥"+useBMoney);
			textBScan.setText("");
			quan_type_B.setText("折扣券("+context.getTotalBMoney()+")");
			// The listener sits on the whole quanB panel; position and bean are captured as finals
			// so each row reports its own item.
			quanB.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					//点击的时候计算BCoupon的优惠钱
					context.checkCouponMoney(position,parentId,bean);
				}
			});
		}

		final double useAMoney = bean.getJifen();
		//当A券金额为0的时候不可用
		if(context.getTotalAMoney()==0){
			useAQuan.setVisibility(View.INVISIBLE);
			textAScan.setText("不可用");
		}else{
			// The A amount is shown without the ¥ sign because the panel is labelled as 积分.
			useAQuan.setText("使用："+useAMoney);
			textAScan.setText("");
			quan_type_A.setText("积分("+context.getTotalAMoney()+")");
			quanA.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					//点击的时候计算ACoupon的优惠钱
					context.checkCouponMoney(position,parentId,bean);
				}
			});
		}
		
		
		return holder.getConvertView();
	}

}
