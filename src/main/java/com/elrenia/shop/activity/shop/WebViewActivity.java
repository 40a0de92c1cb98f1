/*
 * Hosts the payment page for an order in a WebView and shows the outcome in a result panel.
 * onCreate reads the order id and checkPosition from the intent, configures zoom and layout, and
 * picks the page from checkPosition. The page's script reports back through
 * MyJavaScriptInterface.setResult, which posts to mHandler. The handler hides the WebView, fills
 * the result texts and sets errCode. The back button then reads errCode to choose between closing
 * and going to MainActivity.
 */
package com.elrenia.shop.activity.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.ProgressWebView;

public class WebViewActivity extends BaseActivity{
	
	ProgressWebView webView;
	View web_layout;
	int checkPosition = 0;
	private TextView payresult,back_txt;
	/**
	 * 0 means success or no result yet, and -1 means the page reported failure; the back button
	 * branches on the sign.
	 */
	int errCode = 0x00;
	
	/**
	 * Created on the main thread, so it moves JavaScript callbacks (which WebView runs off the
	 * main thread) onto the UI before views are touched. what 0x01 means failure, and any other
	 * value is treated as success.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			webView.setVisibility(View.GONE);
			web_layout.setVisibility(View.VISIBLE);
			if(msg.what == 0x01){
				CustomerToast.showToast(WebViewActivity.this, "支付失败!");
				payresult.setText("支付失败");
				back_txt.setText("返回");
				errCode = -1;
			}else{
				msg.obj.toString();
				CustomerToast.showToast(WebViewActivity.this, "支付成功!");
				payresult.setText("支付成功");
				back_txt.setText("完成支付");
				errCode = 0x00;
			}
		}
	};
	
	
	
    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (ProgressWebView) findViewById(R.id.pro_webview);
        web_layout = findViewById(R.id.web_layout);
        payresult = (TextView) findViewById(R.id.payresult);
        back_txt = (TextView) findViewById(R.id.back_txt);
        
        // The intent must carry extras, since getExtras() returns null otherwise and this line
        // would throw.
        String orderId = getIntent().getExtras().getString("orderId");
        checkPosition = getIntent().getExtras().getInt("checkPosition");
        String uid = UserInfoUtils.getUserId(getApplicationContext());                                                                   
         
        WebSettings webSettings = webView.getSettings();         
        webSettings.setJavaScriptEnabled(true);// 设置支持Javascript
        
        // 设置此属性，可任意比例缩放。  
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true); 
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setSupportZoom(true); // 支持缩放
        
        DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        Log.d("maomao", "densityDpi = " + mDensity); 
        // Maps the standard densities to a default zoom: 240 (hdpi) FAR, 160 (mdpi) MEDIUM, 120
        // (ldpi) CLOSE, XHIGH and TV FAR, and anything else MEDIUM.
        if (mDensity == 240) { 
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) { 
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if(mDensity == 120) { 
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
          
        }else if(mDensity == DisplayMetrics.DENSITY_XHIGH){ 
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
          
        } else if (mDensity == DisplayMetrics.DENSITY_TV) { 
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else { 
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }  
        // Replaces the SINGLE_COLUMN algorithm set above, so NARROW_COLUMNS is the one in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
        webView.setWebViewClient(new WebViewClient(){
        	// Loading the URL here and returning true keeps every link inside this WebView instead
        	// of handing it to another app.
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		view.loadUrl(url);
        		return true;
        	}

    		@Override
    		public void onReceivedSslError(WebView view,
    				SslErrorHandler handler, SslError error) {
    			// Cancelling stops the load of any page whose certificate fails.
    			handler.cancel();// 证书无效时不继续加载
    		}
        });// 使用当前WebView处理跳转

        // Default page, used when checkPosition is none of 0, 1 or 2; 0 picks the alternate
        // payment page, 1 this same page and 2 an external site.
        String payurl = "http://www.shop.example/shop/customer/payment.shtml?appAccess=1&uid="+uid+"&orderId="+orderId;
        if(checkPosition == 0){
        	payurl = "http://www.shop.example/shop/customer/paymentupop.shtml?appAccess=1&uid="+uid+"&orderId="+orderId;
        }else if(checkPosition == 1){
        	payurl = "http://www.shop.example/shop/customer/payment.shtml?appAccess=1&uid="+uid+"&orderId="+orderId;
        }else if(checkPosition == 2){
        	payurl = "https://www.baidu.com";
        }
        System.out.println(payurl);
        // The page reaches this object as window.JavaScriptInterface, and its setResult is the
        // only exposed method.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "JavaScriptInterface");
        webView.loadUrl(payurl);//开始加载网页
        back_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a failure the activity just closes; after success, or before any result,
				// it opens MainActivity.
				if(errCode < 0){
					finish();
				}else{
					Intent intent = new Intent();
	    			intent.setClass(WebViewActivity.this, MainActivity.class);
	    			startActivity(intent);
				}
			}
		});
    }
    
    class MyJavaScriptInterface{
		Context mContxt;

		public MyJavaScriptInterface(Context mContxt) {
			this.mContxt = mContxt;
		}

		/**
		 * A null or empty id is reported as failure (0x01); any other id is sent as success (0x02)
		 * with the id attached.
		 */
		@JavascriptInterface
		public void setResult(String orderId){
			if(orderId == null || orderId.equals("")){
				mHandler.sendEmptyMessage(0x01);
			}else{
				Message msg = new Message();
				msg.what = 0x02;
				msg.obj = orderId;
				mHandler.sendMessage(msg);
			}
		}
	}
    

    
}
