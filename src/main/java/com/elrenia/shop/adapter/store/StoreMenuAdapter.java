/*
 * Shows a grid of store-management menu cells built from three resource arrays: icon ids, a flag
 * per cell that shows or hides a badge image, and label strings. The constructor reads all three
 * once. getCount follows the icon array, and getView reads all three arrays at the same position,
 * so the flag and label arrays must be at least as long as the icon array. Each bound cell gets a
 * click listener that maps its position to a fixed screen to open.
 */
package com.elrenia.shop.adapter.store;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.store.EditStoreActivity;
import com.elrenia.shop.activity.store.goods.GoodsActivity;
import com.elrenia.shop.activity.store.info.IncomeActivity;
import com.elrenia.shop.activity.store.info.NoticeActivity;
import com.elrenia.shop.activity.store.info.SettingActivity;
import com.elrenia.shop.activity.store.order.OrderActivity;
import com.elrenia.shop.activity.store.sale.SaleActivity;
import com.elrenia.shop.utils.HelpUtils;

public class StoreMenuAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Drawable ids read from the typed array; its length sets the number of cells.
     */
    int[] resIds;
    /**
     * A value of 0 hides the badge for that cell; any other value shows it.
     */
    int[] newsFlags;
    String[] txt;

    public StoreMenuAdapter(Activity context) {
        this.mContext = context;
        newsFlags = context.getResources().getIntArray(R.array.tab_mine_gird_news_flag);
        // A TypedArray must be recycled after reading, which happens once the loop has copied the
        // ids out; getResourceId gives 0 for an entry that is not a resource.
        TypedArray ar = context.getResources().obtainTypedArray(R.array.tab_mine_gird_icon_id);
        final int len = ar.length();
        resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        txt = context.getResources().getStringArray(R.array.tab_mine_gird_str);
    }

    @Override
    public int getCount() {
        // Only the icon array counts: if the label or flag array is shorter, getView throws
        // ArrayIndexOutOfBoundsException for the extra positions.
        return resIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item, since the data lives in three parallel arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // The layout is inflated only for a new cell, and the holder stored in its tag saves
        // repeated findViewById calls when the view is recycled.
        if (convertView == null) {
            convertView = View
                    .inflate(mContext, R.layout.store_adapter_menu_griditem, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView
                    .findViewById(R.id.adapter_mine_grid_img);

            viewHolder.txt = (TextView) convertView
                    .findViewById(R.id.adapter_mine_grid_text);

            viewHolder.img2 = (ImageView) convertView
                    .findViewById(R.id.adapter_mine_grid_news);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on every bind because a recycled view may have shown a
        // different position.
        convertView.setOnClickListener(new myOnClickListener(position));

        viewHolder.img.setImageResource(resIds[position]);
        viewHolder.txt.setText(txt[position]);
        int flags = newsFlags[position];
        // Both branches set the visibility, so a recycled view never keeps the badge state of its
        // previous position.
        if (flags == 0)
            viewHolder.img2.setVisibility(View.GONE);
        else {
            viewHolder.img2.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView img;
        public ImageView img2;
        public TextView txt;
    }

    private class myOnClickListener implements View.OnClickListener {
        int position = -1;

        public myOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Positions 0 to 6 open fixed screens, so the order of entries in the resource arrays
            // must match this switch; any other position does nothing.
            switch (position) {
                case 0:
                    HelpUtils.gotoActivity(mContext, EditStoreActivity.class);
                    break;
                case 1:
                    HelpUtils.gotoActivity(mContext, IncomeActivity.class);
                    break;
                case 2:
                    HelpUtils.gotoActivity(mContext, OrderActivity.class);
                    break;
                case 3:
                    HelpUtils.gotoActivity(mContext, SaleActivity.class);
                    break;
                case 4:
                    HelpUtils.gotoActivity(mContext, GoodsActivity.class);
                    break;
                case 5:
                    HelpUtils.gotoActivity(mContext, NoticeActivity.class);
                    break;
                case 6:
                    HelpUtils.gotoActivity(mContext, SettingActivity.class);
                    break;
                default:
                    break;
            }
        }
    }
}
