/*
 * Shows a grid of local image file paths followed by one trailing add cell. Tapping the add cell
 * calls the listener's onCameraClickListener. The other cells show a delete button. On the first
 * bind the cell size is unknown, so a pre-draw listener measures the image height, stores it in
 * itemwidth and rebinds. Picasso then loads each file resized to that square and center-cropped.
 * Tapping delete passes this adapter and the file path to onDeleteClickListener.
 */
package com.elrenia.shop.adapter.store;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.view.EqualImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ShowGoodsAdapter extends BaseAdapter implements View.OnClickListener{

    Context mContext;
    List<String> datatlist;
    /**
     * Stays 0 until the first image cell is measured. After that it is used as both width and
     * height for every resize and is never reset.
     */
    int itemwidth = 0;
    public ShowGoodsAdapter(Context mContext,List<String> datatlist,CameraClickListener listener){
        this.mContext=mContext;
        this.datatlist=datatlist;
        // Must not be null, because click handlers call it without checking.
        this.listener=listener;
    }

    /**
     * Replaces the path list and rebinds, which also moves the add cell to the new end.
     */
    public void updateData(List<String> datatlist){
        this.datatlist = datatlist;
        notifyDataSetChanged();
    }

    /**
     * Kept as a field so the pre-draw callback can reach it. It holds whichever holder getView
     * bound last.
     */
    ViewHolder holder = null;
    @Override
    public int getCount() {
        // One extra cell for the add button. For example, three paths give four cells: positions
        // 0-2 are images and 3 is the add cell. A null list gives just the add cell.
        return datatlist==null?1:datatlist.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    CameraClickListener listener;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.store_addgoods_girditem, null);
            holder = new ViewHolder();
            holder.centerImg = (EqualImage) convertView.findViewById(R.id.adapter_showgoods_centerimg);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.adapter_showgoods_delete);
            holder.editText = (TextView) convertView.findViewById(R.id.adapter_showgoods_edittext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int size = datatlist==null?0:datatlist.size();
        // position equals the path count only for the trailing add cell.
        if (position == size) {// 如果是最后一条，显示添加事件
            Log.e("add_bank_card", "camera");
            // Cancels any Picasso load still pending on this recycled view, so it cannot overwrite
            // the add icon.
            Picasso.with(mContext).cancelRequest(holder.centerImg);
            holder.centerImg.setImageResource(R.drawable.add_bank_card);
            holder.deleteImg.setVisibility(View.GONE);  // 删除按钮
            holder.editText.setVisibility(View.GONE);   // 编辑按钮
            holder.centerImg.setOnClickListener(this);
        } else {
            // 其余事件
            holder.centerImg.setImageResource(R.drawable.album_default_error);
            // Image cells show the delete button, while the edit text stays hidden in both
            // branches.
            holder.deleteImg.setVisibility(View.VISIBLE);   // 删除按钮
            holder.editText.setVisibility(View.GONE);       // 编辑按钮
            // Until the size is known, the cell shows only the placeholder image.
            if (itemwidth == 0) {
                // 先测量图片高度，得到后刷新列表
                ViewTreeObserver vto = holder.centerImg.getViewTreeObserver();
                // onPreDraw runs after layout has measured the view and before it is drawn.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int height = holder.centerImg.getMeasuredHeight();
                        itemwidth = height;
                        // Rebinds the grid so image cells now take the loading branch with a known
                        // size.
                        notifyDataSetChanged();
                        // Removed at once so the measuring runs only once for this observer.
                        holder.centerImg.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning true lets the current drawing pass go ahead.
                        return true;
                    }
                });
            } else {
                // 显示本地图片
                String path= datatlist.get(position);
                File imageFile=new File(path);
                if( imageFile!=null){
                    // One listener is set on the image, delete and edit views, but it acts only
                    // when the delete id is clicked.
                    MyClickListener click=new MyClickListener(path);
                    holder.centerImg.setOnClickListener(click);
                    holder.deleteImg.setOnClickListener(click);
                    holder.editText.setOnClickListener(click);
                    // 加载图片
                    Picasso.with(mContext).load(imageFile).placeholder(R.drawable.album_default_error).resize(itemwidth, itemwidth).
                            centerCrop().into(holder.centerImg);
                }
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reached from the add cell's image, which gets this adapter as its listener.
        listener.onCameraClickListener();
    }

    private class ViewHolder{
        public EqualImage centerImg;
        public ImageView deleteImg;
        public TextView editText;
    }

    private class MyClickListener implements View.OnClickListener {
        String url="";
        public MyClickListener(String url){
            this.url=url;
        }
        @Override
        public void onClick(View v) {
            // Only the delete button's id is handled; taps on the image or edit text do nothing.
            switch (v.getId()){
                case R.id.adapter_showgoods_delete:
                    listener.onDeleteClickListener(ShowGoodsAdapter.this,url);
                    break;
            }
        }
    }

    /**
     * Implemented by the owner. It is called for add-cell taps, and for delete taps with the
     * adapter and that cell's file path.
     */
    public interface CameraClickListener {
        // 点击添加按钮
        public void onCameraClickListener();
        // 点击删除按钮
        public void onDeleteClickListener(ShowGoodsAdapter adapter, String url);
    }
}
