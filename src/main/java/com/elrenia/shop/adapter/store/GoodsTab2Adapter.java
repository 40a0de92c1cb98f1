/*
 * Shows recommended-goods cells that switch between a multi-select mode with a checkbox and a
 * share mode with a share icon. The cell count is fixed at 2 and mListData is never read, so cells
 * show no item data. setEditable changes the mode and rebinds every cell. The adapter is itself
 * the share icon's click listener, and a tap opens ShareActivity.
 */
package com.elrenia.shop.adapter.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.ShareActivity;
import com.elrenia.shop.bean.store.GoodsBean;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.EqualImage;

import java.util.List;

public class GoodsTab2Adapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    List<GoodsBean> mListData;

    /**
     * true shows checkboxes; false shows share icons.
     */
    boolean isEditable; // 是否可编辑，可编辑时显示多选
    public GoodsTab2Adapter(Context mContext,List<GoodsBean> mListData, boolean isEditable){
        this.mContext=mContext;
        this.mListData=mListData;
        this.isEditable=isEditable;
    }

    @Override
    public int getCount() {
        // Always two cells, whatever the size of mListData.
        return 2;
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
        ViewHolder holder=null;
        // The layout is inflated only for a new cell and its child views are cached in the tag.
        // Recycled cells reuse them.
        if(convertView==null){
            convertView=View.inflate(mContext, R.layout.store_adapter_goodstab2, null);
            holder=new ViewHolder();
            holder.checkBox=(CheckBox) convertView.findViewById(R.id.goods_recommend_checkbox);
            holder.img=(EqualImage) convertView.findViewById(R.id.goods_recommend_eqlimg);
            holder.shareImg = (ImageView) convertView.findViewById(R.id.goods_recommend_shareimg);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        if(isEditable){ // 可编辑显示多选,否则显示分享
            holder.checkBox.setVisibility(View.VISIBLE);
            // Every rebind unchecks the box. Any notifyDataSetChanged, including one from
            // setEditable, therefore clears all selections.
            holder.checkBox.setChecked(false);      // 设置未选中
            // GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
            holder.shareImg.setVisibility(View.GONE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.shareImg.setVisibility(View.VISIBLE);
            // The adapter itself handles the click, and onClick sorts clicks by view id.
            holder.shareImg.setOnClickListener(this);
        }
        return convertView;
    }

    public void setEditable(boolean isEditable){
        this.isEditable=isEditable;
        // Rebinds all visible cells so they switch to the new mode at once.
        notifyDataSetChanged();
    }

    private class ViewHolder{
        public CheckBox checkBox;       // 多选按钮
        public ImageView shareImg;      // 分享图标
        public EqualImage img;          // 商品图片
    }

    @Override
    public void onClick(View v) {
        // Only the share icon's id is handled; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.goods_recommend_shareimg:     // 分享事件
                //点击图标，跳转分享Activity
                HelpUtils.gotoActivity(mContext,ShareActivity.class);
                break;

        }
    }
}
