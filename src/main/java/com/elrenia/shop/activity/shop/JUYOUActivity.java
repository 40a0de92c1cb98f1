/*
 * Builds a promotions overview from one web request made in onCreate, with the progress dialog
 * always on. The response's discount, full-cut and merchant-discount arrays each fill their own
 * grid, and each section header opens the matching full-list screen. The error and removal
 * callbacks do nothing, so after a failure the grids stay empty and the headers stay inert.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.juyou.JUYOUbkAdapter;
import com.elrenia.shop.adapter.shop.juyou.JUYOUfqAdapter;
import com.elrenia.shop.adapter.shop.juyou.JUYOUmjAdapter;
import com.elrenia.shop.adapter.shop.juyou.JUYOUzkAdapter;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.ForListGridView;

import java.util.HashMap;

/**
 * name:聚优
 *
 */
public class JUYOUActivity extends  BaseActivity{

    private RelativeLayout spzkRel;
    private RelativeLayout dpcxRel;
    private RelativeLayout fqRel;

    private ForListGridView spzk_gridView;
    private JUYOUzkAdapter zkAdapter;
    private JSONArray discountProduct;

    private ForListGridView dpcx_gridView;
    private JUYOUmjAdapter mjAdapter;
    private JSONArray fullcutrow;

    private ForListGridView fq_gridView;
    private JUYOUfqAdapter fqAdapter;
    private JSONArray mercharntDiscounts;

    private JUYOUbkAdapter bkAdapter;
    private JSONArray bktjAry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juyou);

        spzkRel = (RelativeLayout) findViewById(R.id.spzkRel);
        dpcxRel = (RelativeLayout) findViewById(R.id.dpcxRel);
        fqRel = (RelativeLayout) findViewById(R.id.fqRel);


        spzk_gridView = (ForListGridView) findViewById(R.id.spzk_gridView);
        dpcx_gridView = (ForListGridView) findViewById(R.id.dpcx_gridView);
        fq_gridView = (ForListGridView) findViewById(R.id.fq_gridView);

        requestData();
    }

    public void requestData(){
        final WebserviceUtil utils = WebserviceUtil.getInstance(this);
        utils.setDialogEnable(true, JUYOUActivity.this);
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        // Each section is capped at 9 items here, unlike the list screens, which send
        // Globals.pageSize.
        hashmap.put("pageSize", 9);

        utils.sendQequest("http://203.0.113.10/shop/customer/app/discountIndex.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese( String strResponse, boolean success) {
                JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(strResponse);

                bktjAry = jsonObj.getJSONArray("bktj");
                bkAdapter = new JUYOUbkAdapter(JUYOUActivity.this,bktjAry,true);


                // Each grid gets a brand-new adapter on every successful response, so a repeated
                // call replaces the previous contents rather than updating them.
                discountProduct = jsonObj.getJSONArray("discountProduct");
                zkAdapter = new JUYOUzkAdapter(JUYOUActivity.this,discountProduct);
                spzk_gridView.setAdapter(zkAdapter);

                fullcutrow = jsonObj.getJSONArray("fullcutrow");
                mjAdapter = new JUYOUmjAdapter(JUYOUActivity.this,fullcutrow);
                dpcx_gridView.setAdapter(mjAdapter);

                mercharntDiscounts = jsonObj.getJSONArray("mercharntDiscounts");
                fqAdapter = new JUYOUfqAdapter(JUYOUActivity.this,mercharntDiscounts);
                fq_gridView.setAdapter(fqAdapter);


                // Header navigation is wired only inside the success callback, so before a
                // response arrives, or if none does, tapping a header does nothing.
                spzkRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelpUtils.gotoActivity(JUYOUActivity.this,JUYOUzkActivity.class);
                    }
                });

                dpcxRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelpUtils.gotoActivity(JUYOUActivity.this,JUYOUmjActivity.class);
                    }
                });

                fqRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelpUtils.gotoActivity(JUYOUActivity.this,JUYOUfqActivity.class);
                    }
                });
            }

            @Override
            public void onRemoveListener() {

            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {

            }
        });
    }
}
