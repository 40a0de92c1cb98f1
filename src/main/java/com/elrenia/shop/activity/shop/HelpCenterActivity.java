/*
 * Shows help entries in six horizontally scrolling tabs and loads each tab's entries from a web
 * service into a pull-to-refresh list. onCreate builds the tab buttons, then wires tab changes and
 * list gestures to requestData and requestDataPage. Both requests use helpType, which the checked
 * tab sets. requestData replaces jsonArr and requestDataPage appends to it, while pageId records
 * the last page appended. Loading more only becomes possible after requestData has succeeded once,
 * because that success creates jsonArr and the adapter and only then turns loading more on.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.tab1.TopShopAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.xlist.XListView;

import java.util.HashMap;

/**
 * 帮助中心
 *
 */
public class HelpCenterActivity extends  BaseActivity{

    private RadioGroup timeRadioGroup;

    private XListView xlistview;

    private JSONArray jsonArr;
    private TopShopAdapter adapter;

    /**
     * Help category sent to the server. The value 1 matches the first tab, which initRadioButton
     * checks, and the change listener keeps it at the tab id plus one.
     */
    private int helpType = 1;
    /**
     * Last page merged into jsonArr. Each full reload resets it to 1.
     */
    private int pageId = 1;

    private HorizontalScrollView horizontalScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcenter);

        timeRadioGroup = (RadioGroup) findViewById(R.id.timeRadioGroup);
        // The buttons are added before the change listener is set, so checking the first tab here
        // fires no request. The requestData call at the end of onCreate does the first load.
        initRadioButton();
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeTimeCheck(checkedId);
                // Tab ids run 0 to 5 from initRadioButton, so helpType runs 1 to 6. For example,
                // the third tab (id 2) asks for type 3.
                helpType = checkedId + 1;
                requestData();
            }
        });

        xlistview = (XListView) findViewById(R.id.xlistview);
        xlistview.setPullRefreshEnable(true);
        // Loading more stays off until a first page has arrived and jsonArr exists.
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener(){

            @Override
            public void onRefresh() {
                requestData();
            }

            @Override
            public void onLoadMore() {
                requestDataPage();
            }
        });

        requestData();


    }

    public void requestData(){

        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("sslx", 1);
        hashmap.put("helpType", helpType);
        hashmap.put("pageSize", Globals.pageSize);

        // The progress dialog is only turned on once the adapter exists, so it shows for tab
        // switches and refreshes but not for the very first load.
        if (adapter != null){
            utils.setDialogEnable(true,HelpCenterActivity.this);
        }
        utils.sendQequest("http://203.0.113.10/shop/customer/app/helpcenter.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese( String strResponse, boolean success) {
                // A fresh first page restarts paging, so the next load-more asks for page 2.
                pageId = 1;
                JSONObject jsonObject = JSONArray.parseObject(strResponse);
                jsonArr = jsonObject.getJSONArray("list");

                if (adapter == null){
                    adapter = new TopShopAdapter(HelpCenterActivity.this,jsonArr);
                    xlistview.setAdapter(adapter);
                }else{
                    adapter.update(jsonArr);
                }

                xlistview.stopRefresh();
                xlistview.setPullLoadEnable(true);
                xlistview.setFooterText(jsonArr.size());
            }

            @Override
            public void onRemoveListener() {
                xlistview.stopRefresh();
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {
                xlistview.stopRefresh();
            }
        });
    }

    public void requestDataPage(){

        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("sslx", 1);
        hashmap.put("helpType", helpType);
        hashmap.put("pageSize", Globals.pageSize);
        // The page after the last one loaded. pageId moves to it only once that page arrives.
        final int nextPageId = pageId + 1;
        hashmap.put("pageId", nextPageId);

        utils.sendQequest("http://203.0.113.10/shop/customer/app/helpcenter.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese( String strResponse, boolean success) {
                JSONObject jsonObject = JSONArray.parseObject(strResponse);
                // Appends into the same array the adapter already holds, then hands the whole
                // accumulated list back to it.
                jsonArr.addAll(jsonObject.getJSONArray("list"));
                pageId = nextPageId;

                adapter.update(jsonArr);

                xlistview.stopLoadMore();
                xlistview.setFooterText(jsonArr.size());
            }

            @Override
            public void onRemoveListener() {
                xlistview.stopLoadMore();
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {
                xlistview.stopLoadMore();
            }
        });
    }

    private void initRadioButton() {
        // Builds six tabs, each a fifth of the screen wide, so about five fit on screen and the
        // strip has to scroll.
        for (int i = 0; i < 6; ++i) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
                    R.layout.view_radiobutton_line, null);
            switch (i) {
                case 0:
                    rb.setText("新手上路");
                    rb.setChecked(true);
                    break;

                case 1:
                    rb.setText("支付");
                    break;

                case 2:
                    rb.setText("配送");
                    break;

                case 3:
                    rb.setText("服务");
                    break;

                case 4:
                    rb.setText("帮助");
                    break;

                case 5:
                    rb.setText("关于我们");
                    break;
            }
            // The child index doubles as the view id. onCheckedChanged turns it into helpType, and
            // changeTimeCheck turns it into a scroll offset.
            rb.setId(i);

            timeRadioGroup.addView(rb, i, new ViewGroup.LayoutParams(
                    UnitTools.getScreenWidth(getApplicationContext()) / 5,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }


    /**
     * Scrolls the tab strip so the checked tab sits in the middle of the five visible slots. On a
     * 1080-pixel screen each tab is 216 wide, so id 3 starts at 648 and the strip scrolls to 648 -
     * 432 = 216. That leaves tabs 1 to 5 showing, with tab 3 in the centre. For ids 0 and 1 the
     * target is negative.
     */
    private void changeTimeCheck(int checkedId) {
        int wid = UnitTools.getScreenWidth(getApplicationContext()) / 5;
        float mCurrentCheckedRadioLeft = wid * checkedId;// 选中的RadioButton距离父布局的距离
        horizontalScrollView.smoothScrollTo(
                (int) mCurrentCheckedRadioLeft - wid * 2, 0);
    }
}
