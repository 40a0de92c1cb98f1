/*
 * Fills a grid with one cell per entry of a JSON array, loading each cell's picture from its
 * "imgurl" through Universal Image Loader and putting five text fields into labels. getView
 * follows the view-holder pattern: when it inflates a new cell it looks up the child views once
 * and stores them in the cell's tag, and when a cell is reused it takes them back from the tag.
 */
package com.elrenia.shop.adapter.shop.tab1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TalentAGridAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArr;

    public TalentAGridAdapter(Context context, JSONArray jsonArr) {
        super();
        this.context = context;
        this.jsonArr = jsonArr;
    }

    @Override
    public int getCount() {
        // One cell per array element.
        return jsonArr.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler;
        // Only a freshly inflated cell needs its child views looked up; a recycled cell already
        // carries its holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_talent_a_grid, null);
            viewHodler = new ViewHodler();
            viewHodler.talentImg = (ImageView) view.findViewById(R.id.talentImg);
            viewHodler.title = (TextView) view.findViewById(R.id.title);
            viewHodler.describe = (TextView) view.findViewById(R.id.describe);

            viewHodler.fans = (TextView) view.findViewById(R.id.fans);
            viewHodler.goodsNum = (TextView) view.findViewById(R.id.goodsNum);
            viewHodler.sellNum = (TextView) view.findViewById(R.id.sellNum);

            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        // Every field is read again from the array at this position on each bind, so a recycled
        // cell always shows the current entry. The image loads asynchronously with the shared
        // Globals.picOptions.
        ImageLoader.getInstance().displayImage(jsonArr.getJSONObject(position).getString("imgurl"), viewHodler.talentImg, Globals.picOptions);
        viewHodler.title.setText(jsonArr.getJSONObject(position).getString("title"));
        viewHodler.describe.setText(jsonArr.getJSONObject(position).getString("describe"));
        viewHodler.fans.setText(jsonArr.getJSONObject(position).getString("fans"));
        viewHodler.goodsNum.setText(jsonArr.getJSONObject(position).getString("goodsNum"));
        viewHodler.sellNum.setText(jsonArr.getJSONObject(position).getString("sellNum"));
        return view;
    }

    /**
     * Caches the six child views of one cell so that binding needs no findViewById calls.
     */
    class ViewHodler {
        ImageView talentImg;
        TextView title;
        TextView describe;
        TextView fans;
        TextView goodsNum;
        TextView sellNum;
    }
}
