/*
 * Shows the logged-in user's distributor menu: name and avatar from stored user info, plus a grid
 * of menu entries. For distributors it also shows sales and fan counts, fetched from the
 * distributorInfo endpoint with the user's own id as merchantId. The flag field is settled in
 * onCreate from UserInfoUtils.isDistributor. It decides whether tapping the profile opens
 * DistributorInfoActivity or shows a toast, and it is passed to DistributorMenuAdapter.
 */
package com.elrenia.shop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.DistributorMenuAdapter;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CircleImageView;
import com.elrenia.shop.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class DistributorMenuActivity extends BaseActivity {

    private GridView storeGrid;
    CircleImageView dis_userimg;
    TextView nickname_txt;
    View dis_userinfo;
    TextView txtsaleCount;
    TextView txtFans;
    TextView dis_info;
    /**
     * Starts true and is overwritten in onCreate from distributor status. It is read by the
     * profile click handler and handed to the adapter.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_menu);
        dis_userimg = (CircleImageView) findViewById(R.id.dis_userimg);
        nickname_txt = (TextView) findViewById(R.id.nickname);
        dis_userinfo = findViewById(R.id.dis_userinfo);
        txtsaleCount = (TextView) findViewById(R.id.sale_count);
        txtFans = (TextView) findViewById(R.id.fans_num);
        storeGrid = (GridView) findViewById(R.id.distributormenu_girdview);
        dis_info = (TextView) findViewById(R.id.dis_info);

        String nickName = UserInfoUtils.getUserValueByKey(getApplicationContext(), "nickname");
        nickname_txt.setText(nickName);
        String imgUrl = UserInfoUtils.getUserValueByKey(getApplicationContext(), "headimgurl");
        if (imgUrl != null && !imgUrl.equals("")) {
            // The stored path gets only the image server prefix here, without the getImgUrl100_100
            // step used on the shop page. A null or empty path shows the default icon.
            ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + imgUrl, dis_userimg, Globals.picOptions);
        } else {
            dis_userimg.setImageResource(R.drawable.icon_default);
        }
        dis_userinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    String merchantId = UserInfoUtils.getUserId(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), DistributorInfoActivity.class);
                    intent.putExtra("merchantId", merchantId);
                    startActivity(intent);
                } else {
                    CustomerToast.showToast(DistributorMenuActivity.this, "请先成为分销商");
                }
            }
        });
        // Only distributors request sales and fan counts. Other users see the dis_info hint
        // instead.
        if (UserInfoUtils.isDistributor(this)) {
            dis_info.setVisibility(View.GONE);
            flag = true;
            requestData();
        } else {
            flag = false;
            dis_info.setVisibility(View.VISIBLE);
        }
        // The adapter is built after flag is settled, so it receives the final distributor state.
        DistributorMenuAdapter adapter = new DistributorMenuAdapter(this, flag);
        storeGrid.setAdapter(adapter);
    }

    private void requestData() {
        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        utils.setDialogEnable(true, this);
        utils.setMsgFlag(false);
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        String userId = UserInfoUtils.getUserId(getApplicationContext());
        hashmap.put("userId", userId);
        // The same id is sent as userId and merchantId, which asks for the user's own shop record.
        hashmap.put("merchantId", userId);
        utils.sendQequest("http://203.0.113.10/shop/customer/app/distributorInfo.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese(String strResponse, boolean success) {
                // On failure the count views keep whatever text the layout gave them.
                if (!success) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(strResponse);
                JSONObject merchant = jsonObject.getJSONObject("merchant");
                String salecount = merchant.getString("salecount");
                String fans = merchant.getString("fans");
                txtsaleCount.setText("销量：" + salecount);
                txtFans.setText("粉丝：" + fans);
                int merchanttype = jsonObject.getIntValue("merchanttype");
                System.out.println("aaa:" + merchanttype);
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
