/*
 * Lists the shops the user follows from a fastjson array, showing each shop's avatar and
 * shop_name. Tapping a row opens a shop screen chosen by type, with the merchant id under
 * "merchantId". Tapping the button unfollows the shop, but only for a logged-in user. When that
 * succeeds, the RefrashData callback runs so the owner can reload and call updateData. RefrashData
 * is declared here and ProductCollectAdapter uses it too.
 */
package com.elrenia.shop.adapter.shop.tab4;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.DistributorInfoActivity;
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class ShopCollectAdapter extends BaseAdapter {

    Activity mContext;
    JSONArray jsonary;
    /**
     * Picks the screen a row opens: 1 gives ShopingActivity, and any other value gives
     * DistributorInfoActivity.
     */
    int type;

    public ShopCollectAdapter(Activity mContext, JSONArray jsonary,int type) {
        this.mContext = mContext;
        this.jsonary = jsonary;
        this.type = type;
    }
    /**
     * Optional callback; while it is null, nothing reloads after an unfollow.
     */
    RefrashData refrashData;
    /**
     * Replaces the array reference and rebinds every row.
     */
    public void updateData(JSONArray jsonary){
        this.jsonary = jsonary;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array shows an empty list.
        return jsonary==null?0:jsonary.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row may be recycled, so the image, name and both listeners are set again every time.
        ViewHolder hodler = ViewHolder.get(mContext,convertView,parent,R.layout.adapter_shopcollect,position);
        ImageView img = hodler.getView(R.id.img);
        TextView name = hodler.getView(R.id.name);
        TextView gzBtn = hodler.getView(R.id.gz_btn);

        JSONObject obj = jsonary.getJSONObject(position);
        String imgUrl = obj.getString("headimgurl");
        // A missing or empty avatar url falls back to the default icon, which also clears a
        // picture left by recycling.
        if(imgUrl!=null&&!imgUrl.equals("")) {
            // Uses the 100x100 thumbnail path from GlobalUtil.getImgUrl100_100.
            String realUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(imgUrl);
            ImageLoader.getInstance().displayImage(realUrl,img,Globals.picOptions);
        }else{
            img.setImageResource(R.drawable.icon_default);
        }

        String shop_name = obj.getString("shop_name");
        name.setText(shop_name);

        // Declared final so the click listeners can capture it.
        final String merchantId = obj.getString("merchant_id");

        gzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxGZAction(merchantId);
            }
        });

        View view = hodler.getConvertView();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击店铺进入
                Intent intent = new Intent();
                intent.putExtra("merchantId",merchantId);
                // For example, type 1 opens ShopingActivity, while type 0 or 2 opens
                // DistributorInfoActivity.
                if(type==1){
                    intent.setClass(mContext,ShopingActivity.class);
                }else{
                    intent.setClass(mContext,DistributorInfoActivity.class);
                }
                // mContext is an Activity, so it can start the activity without a new-task flag.
                mContext.startActivity(intent);

            }
        });

        return view;
    }

    private void qxGZAction(String merchant_id){
        // When the user is not logged in, only a toast is shown and no request is sent.
        boolean islogin = UserInfoUtils.isLogin(mContext);
        if(!islogin){
            CustomerToast.showToast(mContext,"请先登录");
        }else{
            WebserviceUtil utils = WebserviceUtil.getInstance(mContext);
            utils.setDialogEnable(true,mContext);
            HashMap<String,Object> params = new HashMap<>();
            params.put("merchantId",merchant_id);
            // gzFlag "0" is sent together with merchantId, and here it goes with the unfollow
            // success message.
            params.put("gzFlag","0");
            final String url = "http://203.0.113.10/shop/customer/app/praiseMerchant.shtml";
            utils.sendQequest(url,url,params,new WebserviceUtil.ResponeseListener() {
                @Override
                public void onResultResponese(String strResponse, boolean flag) {
                    // Unlike the product adapter, the reload runs only when flag is true.
                    if(flag) {
                        CustomerToast.showToast(mContext, "取消关注成功！");
                        if(refrashData!=null)
                            refrashData.reFrash();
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

    public void setRefrashData(RefrashData refrashData){
        this.refrashData = refrashData;
    }

    /**
     * Runs after a removal so the owner can fetch fresh data and hand it to updateData.
     */
    public interface RefrashData{
        void reFrash();
    }

}
