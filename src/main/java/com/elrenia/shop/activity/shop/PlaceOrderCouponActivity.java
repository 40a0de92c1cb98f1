/*
 * Lets the user apply either points (A) or discount-coupon balance (B) to one order, and returns
 * the chosen amount to the calling screen. onCreate reads the balances from intent extras. It caps
 * coupon use at the smaller of 15% of the order total and the usable coupon balance. It then caps
 * points at the smaller of the order total minus that coupon cap and the usable points. Each
 * amount field gets a MyInputFilter bounded by its cap. flagA and flagB make the two rows mutually
 * exclusive, and submit returns only the selected kind's amount, with the other sent as "0".
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.view.CustomerToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceOrderCouponActivity extends BaseActivity {

	/**
	 * All amounts are read from intent extras in onCreate and default to 0 when absent;
	 * canUserAMoney and canUserBMoney are the usable balances that bound the per-order caps.
	 */
	double orderMoney,totalAMoney,totalBMoney,useAMoney,useBMoney,canUserAMoney,canUserBMoney;
	TextView txt_zhekou_all,txt_zhekou_extra,txt_zhekou_canuse;
	EditText edit_money_zhekou;
	View layout_B,layout_A,check_use1,check_use2;
	TextView btn_submit,total_ordermoney,txt_jifen_total,txt_jifen_extra,txt_jifen_canuse;
	EditText edit_jifen;
	ImageView checkImga,checkImgb;
	/**
	 * Per-order coupon cap: the smaller of 15% of orderMoney and canUserBMoney.
	 */
	private volatile double localCanUseB = 0D;
	/**
	 * Per-order points cap: the smaller of canUserAMoney and orderMoney minus a coupon deduction;
	 * uiHandler recomputes it.
	 */
	private volatile double localCanUseA = 0D;
	/**
	 * The -1 starting values are always overwritten in onCreate, with 0 when the extra is missing;
	 * both are echoed back unchanged in the result Intent.
	 */
	int childPosition=-1,parentId = -1;

	// 根据已选折扣券重新计算本单可用积分
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message kinds differ only in what is deducted from orderMoney: what 1 deducts
			// the typed coupon amount, what 2 deducts nothing, what 3 deducts the coupon cap.
			// Example for what 1: order 100, typed 10, usable points 50 gives 90 > 50, so the cap
			// becomes 50.
			if(msg.what == 1){
				double mmmm = Double.parseDouble(edit_money_zhekou.getText().toString());
				double orderAmoney = BigDecimalCompute.sub(orderMoney, mmmm);
				if(orderAmoney>canUserAMoney){
					localCanUseA = canUserAMoney;
				}else{
					localCanUseA = orderAmoney;
				}
				System.out.println(mmmm+"aaa");
				txt_jifen_canuse.setText("本单可用积分("+localCanUseA+")");
			}else if(msg.what == 2){
				double orderAmoney = BigDecimalCompute.sub(orderMoney, 0.0);
				if(orderAmoney>canUserAMoney){
					localCanUseA = canUserAMoney;
				}else{
					localCanUseA = orderAmoney;
				}
				System.out.println(canUserAMoney+"bbb");
				txt_jifen_canuse.setText("本单可用积分("+localCanUseA+")");
			}else if(msg.what == 3){
				double orderAmoney = BigDecimalCompute.sub(orderMoney, localCanUseB);
				if(orderAmoney>canUserAMoney){
					localCanUseA = canUserAMoney;
				}else{
					localCanUseA = orderAmoney;
				}
				System.out.println(orderAmoney+"ccc");
				txt_jifen_canuse.setText("本单可用积分("+localCanUseA+")");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placeordercoupon);
		
		orderMoney = getIntent().getDoubleExtra("orderMoney", 0);
		totalAMoney = getIntent().getDoubleExtra("totalAMoney", 0);
		totalBMoney = getIntent().getDoubleExtra("totalBMoney", 0);
		useAMoney = getIntent().getDoubleExtra("useAMoney", 0);
		useBMoney = getIntent().getDoubleExtra("useBMoney", 0);
		canUserAMoney = getIntent().getDoubleExtra("canUserAMoney", 0);
		canUserBMoney = getIntent().getDoubleExtra("canUserBMoney", 0);
		childPosition = getIntent().getIntExtra("childPosition", 0);
		parentId = getIntent().getIntExtra("parentId", 0);
		
		txt_zhekou_all = (TextView)findViewById(R.id.txt_zhekou_all);
		txt_zhekou_extra = (TextView)findViewById(R.id.txt_zhekou_extra);
		txt_zhekou_canuse = (TextView)findViewById(R.id.txt_zhekou_canuse);
		edit_money_zhekou = (EditText)findViewById(R.id.edit_money_zhekou);
		layout_B = findViewById(R.id.layout_B);
	
		total_ordermoney = (TextView)findViewById(R.id.total_ordermoney);
		txt_jifen_total = (TextView)findViewById(R.id.txt_jifen_total);
		txt_jifen_extra = (TextView)findViewById(R.id.txt_jifen_extra);
		txt_jifen_canuse = (TextView)findViewById(R.id.txt_jifen_canuse);
		edit_jifen = (EditText)findViewById(R.id.edit_jifen);
		layout_A = findViewById(R.id.layout_A);
		btn_submit = (TextView)findViewById(R.id.btn_submit);
		
		check_use1 = findViewById(R.id.check_use1);
		check_use2 = findViewById(R.id.check_use2);
		checkImga = (ImageView)findViewById(R.id.checkimg_a);
		checkImgb = (ImageView)findViewById(R.id.checkimg_b);
		
		total_ordermoney.setText("¥ " + orderMoney);
		
		txt_zhekou_all.setText("总折扣券("+totalBMoney+")");
		txt_zhekou_extra.setText("可用("+canUserBMoney+")");
		
		// Example: order 200 gives 30; with usable coupons 50 the cap is 30, with usable coupons
		// 20 it is 20.
		double money = BigDecimalCompute.mul(orderMoney, 0.15);
		if(canUserBMoney>money){
			localCanUseB = money;
		}else{
			localCanUseB = canUserBMoney;
		}
		txt_zhekou_canuse.setText("本单可用:"+localCanUseB);
		
		// Tapping the cap label fills the field with the whole cap.
		txt_zhekou_canuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_money_zhekou.setText(localCanUseB+"");
			}
		});
		
		// localCanUseA is still 0 at this point, so this compares the earlier amount with the
		// coupon cap alone. Example: cap 30 and earlier 40 gives 30; earlier 10 stays 10.
		if(useBMoney>(localCanUseB-localCanUseA)){
			edit_money_zhekou.setText(localCanUseB+"");
		}else{
			edit_money_zhekou.setText(useBMoney+"");
		}
		
		// The cap is passed as a value, so later changes to localCanUseB do not move this limit;
		// the filter is attached after the initial setText, so that text was not checked.
		InputFilter[] filters = {new MyInputFilter(localCanUseB)};
		edit_money_zhekou.setFilters(filters);
		
		txt_jifen_total.setText("总积分("+totalAMoney+")");
		txt_jifen_extra.setText("可用("+canUserAMoney+")");
		
		// Example: order 100 and coupon cap 15 give 85; with usable points 50 the cap is 50, with
		// 100 it is 85.
		double orderAmoney = BigDecimalCompute.sub(orderMoney, localCanUseB);
		if(orderAmoney>canUserAMoney){
			localCanUseA = canUserAMoney;
		}else{
			localCanUseA = orderAmoney;
		}
		txt_jifen_canuse.setText("本单可用积分("+localCanUseA+")");
		
		txt_jifen_canuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_jifen.setText(localCanUseA+"");
			}
		});
		// The earlier points amount is shown as given, before the filter is attached.
		edit_jifen.setText(useAMoney+"");
		InputFilter[] filters1 = {new MyInputFilter(localCanUseA)};
		edit_jifen.setFilters(filters1);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty field or a lone "." is sent as "0".
				String useA = edit_jifen.getText().toString().trim();
				if(useA.equals("")||useA.equals(".")){
					useA = "0";
				}
				String useB = edit_money_zhekou.getText().toString().trim();
				if(useB.equals("")||useB.equals(".")){
					useB = "0";
				}
				
				// The row that is not selected sends "0", so at most one kind of deduction is
				// returned.
				if(!flagA){
					useA = "0";
				}
				if(!flagB){
					useB = "0";
				}
				Intent intent = new Intent();
				intent.putExtra("parentId", parentId);
				intent.putExtra("childPosition", childPosition);
				// The amounts go back as Strings under keys spelled useAmoney and useBmoney, not
				// the incoming useAMoney and useBMoney.
				intent.putExtra("useAmoney", useA);
				intent.putExtra("useBmoney", useB);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		check_use1.setOnClickListener(checkClickListener);
		check_use2.setOnClickListener(checkClickListener);
		// Both flags are cleared first so that the changeA call flips A on; the screen therefore
		// opens with the points row selected and the coupon row hidden.
		flagA = false;
		flagB = false;
		changeA();
		txt_zhekou_canuse.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		txt_jifen_canuse.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	}
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_use1:
				changeA();
				break;
			case R.id.check_use2:
				changeB();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * These initial true values are replaced before first use by the assignments in onCreate.
	 */
	boolean flagA = true , flagB = true;

	/**
	 * Turning A on forces B off and hides B's layout; turning A off only hides A, so both rows can
	 * end up unselected. changeB mirrors this.
	 */
	private void changeA(){
		flagA = !flagA;
		if(flagA){
			flagB = false;
			layout_A.setVisibility(View.VISIBLE);
			layout_B.setVisibility(View.GONE);
			checkImga.setImageResource(R.drawable.cart_checkbox_true);
			checkImgb.setImageResource(R.drawable.cart_checkbox_false);
		}else{
			layout_A.setVisibility(View.GONE);
			checkImga.setImageResource(R.drawable.cart_checkbox_false);
		}
	}
	private void changeB(){
		flagB = !flagB;
		if(flagB){
			flagA = false;
			layout_B.setVisibility(View.VISIBLE);
			layout_A.setVisibility(View.GONE);
			checkImga.setImageResource(R.drawable.cart_checkbox_false);
			checkImgb.setImageResource(R.drawable.cart_checkbox_true);
		}else{
			layout_B.setVisibility(View.GONE);
			checkImgb.setImageResource(R.drawable.cart_checkbox_false);
		}
	}
	/**
	 * Bounds typed amounts by maxValue and allows at most two digits after the decimal point.
	 */
	private class MyInputFilter implements InputFilter {
        // 小数点后的数字的位数    
        public static final int PONTINT_LENGTH = 2;
        /**
         * Matches runs of digits only, including the empty run.
         */
        Pattern p;
        double maxValue = 0d;
        public MyInputFilter(double value){
        	this.maxValue = value;
        	 p = Pattern.compile("[0-9]*"); 
        }
       
        /** 
         * 限制输入金额不超过最大值，小数点后最多两位
         */  
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
        	 String oldtext = dest.toString();
        	 System.out.println(oldtext);
        	 // An empty source is a deletion, and returning null accepts it unchanged.
        	 if ("".equals(src.toString())) {// 删除等特殊字符，直接返回 
        		 return null; 
        	 } 
        	 // Returning "" drops a "." typed into an empty field, so the text never starts with a
        	 // point.
        	 if ("".equals(oldtext) && src.equals(".")) {
        		 return "";
        	 }

        	 Matcher m = p.matcher(src);
        	 if (oldtext.contains(".")) {
        		 if (!m.matches()) { 
        			 return null; 
        		 } 
        	 }else{ 
        		 if (!m.matches() &&(!src.equals("."))) { 
        			 return null; 
        		 } 
        	 }

        	 if(!src.toString().equals("")){ 
        		 // The new value is checked as it would read after the edit. Example: max 30,
        		 // text "3", typing "5" checks 35 and is rejected with
        		 // a toast.
        		 String dValue = oldtext.substring(0, dstart) + src.toString() + oldtext.substring(dend);
        		 // A lone "." is treated as 0 so that parseDouble is not given it.
        		 double dold = ".".equals(dValue) ? 0d : Double.parseDouble(dValue); 

        		 if (dold > maxValue){ 
        			 CustomerToast.showToast(PlaceOrderCouponActivity.this, "输入的最大金额不能大于"+maxValue);
        			 // Returning the replaced span keeps the old text, so the edit has no effect.
        			 return dest.subSequence(dstart, dend); 
        		 }else if(dold == maxValue && src.toString().equals(".")){ 
        			 CustomerToast.showToast(PlaceOrderCouponActivity.this, "输入的最大金额不能大于"+maxValue);
        			 return dest.subSequence(dstart, dend); 
        		 } 
        	 } 

        	 // 小数点的位置 
        	 if (oldtext.contains(".")) { 
        		 int index = oldtext.indexOf("."); 
        		 // Counts how far the edit lands past the point. Example: text "1.23" has the
        		 // point at index 1; typing at the end gives dend 4, so 3 > 2 and the edit is
        		 // refused. Typing at the front gives dend 0, so -1 is allowed and integer digits
        		 // are not limited.
        		 int length = dend - index;
        		 // 小数点后的位数最多到两位 
        		 if (length > PONTINT_LENGTH) { 
        			 return dest.subSequence(dstart, dend); 
        		 } 
        	 } 
             	
            // The input is accepted as typed, replacing any selected text.
            return null;

        }

    }
}
