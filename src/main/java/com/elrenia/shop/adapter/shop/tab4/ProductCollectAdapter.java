/*
 * Shows the user's favourite products from a fastjson array, one row per JSON object, with
 * picture, current price, struck-through retail price, name and creation time. Tapping a row opens
 * ShopInfoActivity with the product id under "spid". Tapping the row's button sends a
 * remove-from-favourites request. When a result comes back, the owner's RefrashData callback is
 * run so it can fetch the list again and pass it back through updateData.
 */
package com.elrenia.shop.adapter.shop.tab4;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.BigDecimalCompute;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 商品收藏
 *
 */
public class ProductCollectAdapter extends BaseAdapter{

    private Activity mContext;

    private JSONArray jsonAry;

    /**
     * Optional callback set through setRefrashData. While it is null, nothing is reloaded after a
     * removal.
     */
    ShopCollectAdapter.RefrashData refrashData;

    public ProductCollectAdapter(Activity mContext,JSONArray jsonAry) {
        this.mContext = mContext;

        this.jsonAry = jsonAry;

    }

    /**
     * Swaps in the whole new array rather than merging, then makes the list call getCount and
     * getView again.
     */
    public void updateData(JSONArray jsonAry) {
        this.jsonAry = jsonAry;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of throwing.
        return jsonAry==null?0:jsonAry.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the JSON object, so row data must be read from jsonAry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get may hand back a recycled row, so every view below is set again on each
        // bind, including the strike-through flag and both listeners.
        ViewHolder holder = ViewHolder.get(mContext,convertView,parent,R.layout.adapter_productcollect,position);
        ImageView goodsImg = holder.getView(R.id.goodsImg);
        TextView priceOld = holder.getView(R.id.priceOld);
        TextView priceNow = holder.getView(R.id.priceNow);
        TextView title = holder.getView(R.id.title);
        TextView create_date = holder.getView(R.id.create_date);
        TextView gz_btn = holder.getView(R.id.gz_btn);
        //中间划一条线
        priceOld.getPaint().setFlags(priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // getCount keeps position in the range 0 to size-1, so this index is always inside the
        // array.
        JSONObject obj = jsonAry.getJSONObject(position);

        String customproname = obj.getString("customproname");
        title.setText(customproname);

        String imgUrl = obj.getString("defaultpicurl");
        // A missing or empty url shows the default icon. This also clears a recycled ImageView
        // that still holds the previous row's picture.
        if(imgUrl!=null&&!imgUrl.equals("")) {
            // The server base is joined with the 50x50 thumbnail path built by
            // GlobalUtil.getImgUrl50_50.
            String realUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(imgUrl);
            ImageLoader.getInstance().displayImage(realUrl,goodsImg,Globals.picOptions);
        }else{
            goodsImg.setImageResource(R.drawable.icon_default);
        }

        String price = obj.getString("price");
        // Both prices are formatted by BigDecimalCompute.priceDoubleString and given the yuan sign
        // prefix.
        priceNow.setText("¥"+ BigDecimalCompute.priceDoubleString(price));

        String retailprice = obj.getString("retailprice");
        priceOld.setText("¥"+ BigDecimalCompute.priceDoubleString(retailprice));

        String createtime = obj.getString("createtime");
        create_date.setText(createtime);

        // Declared final so both anonymous listeners can capture it. The key "prdouctid" must
        // match the JSON field exactly.
        final String prdouctid = obj.getString("prdouctid");

        View view = holder.getConvertView();
        // A new listener on each bind replaces the one left on a recycled row, so a tap always
        // uses this row's id.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putString("spid",prdouctid);
                HelpUtils.gotoActivity(mContext,ShopInfoActivity.class,bd);
            }
        });

        gz_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxSC(prdouctid);
            }
        });

        return view;
    }

    //取消收藏
    private void qxSC(String prdouctid){
        // Sends the product id as "productIds" to the remove-favourite endpoint.
        WebserviceUtil utils = WebserviceUtil.getInstance(mContext);
        // Turns on the loading dialog for the length of the request.
        utils.setDialogEnable(true,mContext);
        HashMap<String,Object> params = new HashMap<>();
        params.put("productIds",prdouctid);
        final String url = "http://203.0.113.10/shop/customer/app/disUserProductAttention.shtml";
        utils.sendQequest(url,url,params,new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese(String strResponse, boolean flag) {
                System.out.println(strResponse);
                // The success toast appears only when flag is true.
                if(flag) {
                    CustomerToast.showToast(mContext, "取消收藏成功!");
                }

                // The reload is asked for on every result response, even when flag is false. Error
                // responses do nothing.
                if(refrashData!=null)
                    refrashData.reFrash();
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {

            }

            @Override
            public void onRemoveListener() {

            }
        });
    }

    public void setRefrashData(ShopCollectAdapter.RefrashData refrashData){
        this.refrashData = refrashData;
    }
}
