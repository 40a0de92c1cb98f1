/*
 * Lists entries from a JSON array, showing each entry's "bt" as its title and the first 16
 * characters of "ccsj" as its time. Tapping a row opens TopShopDetailActivity and hands it the
 * whole entry as JSON text under the key "jsonObj". update swaps in a new array and asks the list
 * to redraw.
 */
package com.elrenia.shop.adapter.shop.tab1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.TopShopDetailActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.utils.HelpUtils;

public class TopShopAdapter extends BaseAdapter {
    Context mContext;

    JSONArray jsonAry;

    public TopShopAdapter(Context context, JSONArray jsonAry) {
        mContext = context;
        this.jsonAry = jsonAry;
    }

    public void update(JSONArray jsonAry) {
        this.jsonAry = jsonAry;
        // Without this notification the list would keep showing rows built from the old array.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonAry.size();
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
        ViewHolder hodler = ViewHolder.get(mContext, convertView, parent, R.layout.adapter_topshop, position);
        TextView topshop_title = (TextView) hodler.getView(R.id.topshop_title);
        TextView topshop_time = (TextView) hodler.getView(R.id.topshop_time);
        // Declared final so the click listener created below can capture this row's object.
        final JSONObject jsonObj = jsonAry.getJSONObject(position);
        topshop_title.setText(jsonObj.getString("bt"));
        // Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss shows as
        // yyyy-MM-dd HH:mm. A value shorter than 16 characters makes substring throw
        // StringIndexOutOfBoundsException.
        topshop_time.setText(jsonObj.getString("ccsj").substring(0, 16));

        View view = hodler.getConvertView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                // The entry goes into the Bundle as its serialized JSON text, since a Bundle has
                // no slot for a JSONObject itself.
                bd.putString("jsonObj", jsonObj.toJSONString());
                HelpUtils.gotoActivity(mContext, TopShopDetailActivity.class, bd);
            }
        });
        return view;
    }
}
