/*
 * Shows the full recommended list as a paged, pull-to-refresh list whose single row holds one grid
 * of every loaded item. requestData loads page 1 into discountProduct, and requestDataPage appends
 * the next page to it. MyListAdapter reads that field on every draw, so notifyDataSetChanged is
 * enough to show both replaced and extended data. Both requests pass the sort order through the
 * shared WebserviceUtil's default parameters. Load-more is only enabled once a first page has
 * arrived.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.adapter.shop.juyou.JUYOUbkAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

/**
 * name:必看推荐更多
 *
 */
public class JUYOUbktjActivity extends  BaseActivity{

    private XListView mxlistview;
    private MyListAdapter adapter;

    private JSONArray discountProduct;
    private int pageId = 1;

    /**
     * Sort key sent with every request through setDefaluParams, not in the per-request map.
     */
    private  String orderkey = "createDate_desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juyou_bktj_list);
        mxlistview = (XListView) findViewById(R.id.mxlistview);

        mxlistview.setPullRefreshEnable(true);
        mxlistview.setPullLoadEnable(false);
        mxlistview.setXListViewListener(new XListView.IXListViewListener(){
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, so no progress dialog covers the list; the first
                // load in onCreate passes true.
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                requestDataPage();
            }
        });

        requestData(true);
    }

    public void requestData(boolean flag){
        // Reset before sending so the request asks for page 1, and set again on success.
        pageId = 1;
        final WebserviceUtil utils = WebserviceUtil.getInstance(this);
        utils.setDialogEnable(flag, JUYOUbktjActivity.this);
        HashMap<String, Object> defaluParams = new HashMap<String, Object>();
        defaluParams.put("orderkey", orderkey);
        utils.setDefaluParams(defaluParams);

        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("pageSize", Globals.pageSize);
        hashmap.put("pageId", pageId);

        utils.sendQequest("http://203.0.113.10/shop/customer//app/moreBktj.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese( String strResponse, boolean success) {
                pageId = 1;
                JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(strResponse);
                // Replaces the field's array. The existing adapter still picks it up, because
                // getView reads discountProduct afresh each time.
                discountProduct = jsonObj.getJSONArray("bktj");
                if (adapter == null){
                    adapter = new MyListAdapter();
                    mxlistview.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }

                mxlistview.setPullLoadEnable(true);
                mxlistview.stopRefresh();
                mxlistview.setFooterText(discountProduct.size());
            }

            @Override
            public void onRemoveListener() {
                mxlistview.stopRefresh();
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {
                mxlistview.stopRefresh();
            }
        });
    }

    public void requestDataPage(){
        final WebserviceUtil utils = WebserviceUtil.getInstance(this);
        HashMap<String, Object> defaluParams = new HashMap<String, Object>();
        defaluParams.put("orderkey", orderkey);
        utils.setDefaluParams(defaluParams);

        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("pageSize", Globals.pageSize);
        // pageId is advanced before sending, and onErrorResponese steps it back. For example, from
        // page 1 a load-more sends 2; a failure returns pageId to 1, so the next attempt asks for
        // 2 again. onRemoveListener does not step it back.
        hashmap.put("pageId", ++pageId);

        utils.sendQequest("http://203.0.113.10/shop/customer//app/moreBktj.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese( String strResponse, boolean success) {
                JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(strResponse);

                // Appends the new page to the array already shown, then redraws the single row.
                discountProduct.addAll(jsonObj.getJSONArray("bktj"));

                adapter.notifyDataSetChanged();
                mxlistview.stopLoadMore();

                // Unlike requestData, the footer here gets only the size of the new page, not the
                // running total.
                mxlistview.setFooterText(jsonObj.getJSONArray("bktj").size());
            }

            @Override
            public void onRemoveListener() {
                mxlistview.stopLoadMore();
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {
                pageId--;
                mxlistview.stopLoadMore();
            }
        });
    }

    /**
     * Wraps the whole grid as one list row. The XListView supplies only the pull gestures and
     * footer, while the grid lays out the items.
     */
    private class MyListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Always one row, whatever the number of items, because the grid inside holds them
            // all.
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = ViewHolder.get(JUYOUbktjActivity.this, view,
                    viewGroup, R.layout.view_gridview_3, position);
            ForListGridView gridView  = (ForListGridView) holder.getView(R.id.gridView);
            // A new JUYOUbkAdapter over the current discountProduct is built on every draw, which
            // is how each notifyDataSetChanged shows the latest array.
            JUYOUbkAdapter zkAdapter = new JUYOUbkAdapter(JUYOUbktjActivity.this,discountProduct,false);
            gridView.setAdapter(zkAdapter);
            return holder.getConvertView();
        }
    }
}
