/*
 * Shows the stores that match a keyword passed as the "title" extra. The keyword becomes the page
 * title, and a single request is sent with search set to store. The reply's "rows" array feeds the
 * inner ShopListAdapter, whose rows show each shop's name and logo and open ShopingActivity with
 * that row's merchant_id. The adapter is created on the first reply and is afterwards only handed
 * the new array.
 */
package com.elrenia.shop.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 搜索店铺列表页面
 */
public class SearchshoplistActivity extends BaseActivity {
ListView shoplist_listview;
    ShopListAdapter adapter;
    TextView title_txt;
    private String keyword;//搜索关键字
    int pageId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shoplist);

        shoplist_listview = (ListView) findViewById(R.id.shoplist_listview);
        title_txt = (TextView) findViewById(R.id.title_txt);

        // Expects the launching intent to carry extras with a "title" string, as the search page
        // sends.
        keyword = getIntent().getExtras().getString("title");
        title_txt.setText(keyword);
        requestData();
    }

    private void requestData(){
        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        // Unlike the live suggestions, this request shows the loading dialog.
        utils.setDialogEnable(true, this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("search", "store");


        utils.setDefaluParams(params);
        utils.sendQequest("http://203.0.113.10/shop/customer/app/findAllMerchartByName.shtml", null, params, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese(String strResponse, boolean success) {
                System.out.println(strResponse);
                // Each element of "rows" is one store object, read by getView through its
                // shopname, logourl and merchant_id keys.
                JSONArray jsonary = JSONObject.parseObject(strResponse).getJSONArray("rows");
                // The first reply creates and attaches the adapter. Later replies only swap its
                // array and notify the list, so the list keeps the same adapter.
                if(adapter == null){
                    adapter = new ShopListAdapter(SearchshoplistActivity.this,jsonary);
                    shoplist_listview.setAdapter(adapter);
                }else {
                    adapter.updateData(jsonary);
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

    private class ShopListAdapter extends BaseAdapter{
        Context mContext;
        JSONArray jsonary;

        public ShopListAdapter (Context mContext ,JSONArray jsonary){
            this.mContext = mContext;
            this.jsonary = jsonary;
        }
        public void updateData(JSONArray jsonary){
            this.jsonary  =jsonary;
            this.notifyDataSetChanged();

        }


        @Override
        public int getCount() {
            // A null array counts as empty, so the list shows no rows until data is set.
            return jsonary == null ? 0 : jsonary.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the JSON row; getView reads rows straight from
            // jsonary.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The holder is built from the incoming convert view and the adapter_searchshoplist
            // layout, and getConvertView supplies the row view that is returned.
            ViewHolder hodler = ViewHolder.get(mContext,view,parent, R.layout.adapter_searchshoplist,position);
            ImageView shoplist_img = (ImageView) hodler.getView(R.id.shoplist_img);
            TextView shoplist_name =(TextView) hodler.getView(R.id.shoplist_name);

            JSONObject obj = jsonary.getJSONObject(position);
            String shopname =obj.getString("shopname");
            String logourl = obj.getString("logourl");
            shoplist_name.setText(shopname);
            // logourl is appended to the image server's base address to form the full image
            // address.
            ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/"+logourl,shoplist_img,Globals.picOptions);


            View result = hodler.getConvertView();
            // The listener is attached again on every bind with this row's id, so a recycled view
            // opens the store it currently shows.
            final String merchantId = obj.getString("merchant_id");
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("merchantId",merchantId);
                    intent.setClass(mContext,ShopingActivity.class);
                    mContext.startActivity(intent);
                }
            });
            return result;
        }
    }

}
