/*
 * Fills a grid with one cell per entry of a JSON array, each showing the entry's "title" and a
 * picture loaded from its "imgurl" through Universal Image Loader. Cells reuse their child views
 * through a holder kept in the view's tag. A tap on any cell opens ShopingActivity with no extras,
 * whatever the position.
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
import com.elrenia.shop.activity.shop.ShopingActivity;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TalentBGridAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArr;

    public TalentBGridAdapter(Context context, JSONArray jsonArr) {
        super();
        this.context = context;
        this.jsonArr = jsonArr;
    }

    @Override
    public int getCount() {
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
        // A new cell is inflated and its views looked up once; a recycled cell takes its holder
        // back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_talent_b_grid, null);
            viewHodler = new ViewHodler();
            viewHodler.talentImg = (ImageView) view.findViewById(R.id.talentImg);
            viewHodler.title = (TextView) view.findViewById(R.id.title);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        viewHodler.title.setText(jsonArr.getJSONObject(position).getString("title"));
        ImageLoader.getInstance().displayImage(jsonArr.getJSONObject(position).getString("imgurl"), viewHodler.talentImg, Globals.picOptions);

        // A new listener is set on every bind. It captures only the context, so every cell goes to
        // the same screen and no entry data is passed along.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpUtils.gotoActivity(context, ShopingActivity.class);
            }
        });
        return view;
    }

    /**
     * Holds one cell's image and title views between binds.
     */
    class ViewHodler {
        ImageView talentImg;
        TextView title;
    }
}
