/*
 * Shows category entries two per row in a grid. The constructor pairs neighbouring entries of the
 * input array into ZTGBean rows, and getView fills each row's left half from obj1 with initObj1
 * and its right half from obj2 with initObj2. Each half shows the entry's "name" and a list of
 * clickable sub-entries, looked up in detaiObj under the entry's "flid" value. Clicking a
 * sub-entry opens GoodsTypeActivity with that sub-entry's flid and name. The constructor sets
 * detaiObj, and both init methods read it whenever a row is bound.
 */
package com.elrenia.shop.adapter.shop.tab1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.type.GoodsTypeActivity;
import com.elrenia.shop.adapter.ViewHolder;
import com.elrenia.shop.bean.customer.ZTGBean;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.view.EqualImage;
import com.elrenia.shop.view.FixLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabSpecZTGAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArr;

    private List<ZTGBean> mDataList = new ArrayList<ZTGBean>();

    public TabSpecZTGAdapter(Context context, JSONArray jsonArr,JSONObject detaiObj) {
        super();
        this.context = context;
        this.jsonArr = jsonArr;
        this.detaiObj=detaiObj;
        // The row count is the entry count divided by two, rounded up: 5 entries give 5/2 = 2,
        // plus 1 for the odd remainder, so 3 rows pair (0,1), (2,3) and (4, nothing).
        int size=jsonArr.size()/2;
        if(jsonArr.size()%2==1){
            size++;
        }
        mDataList.clear();
        for (int i = 0; i < size; i++) {
            ZTGBean bean=new ZTGBean();
            JSONObject obj = jsonArr.getJSONObject(i*2);
            if(obj!=null){
                bean.obj1=obj;
            }
            // This bounds check leaves obj2 unset on the last row of an odd-length array, and
            // initObj2 then hides that right half.
            if(i*2+1 <jsonArr.size()){
                 JSONObject obj2= jsonArr.getJSONObject(i*2+1);
                if(obj2!=null){
                    bean.obj2=obj2;
                }
            }
            
            mDataList.add(bean);
        }
        
        
        System.out.println("hahahha");
    }

    @Override
    public int getCount() {
        // Counts rows, not entries, so a grid of 5 entries reports 3.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    /**
     * Maps each top-level entry's "flid" string to a JSONArray of its sub-entries; both init
     * methods look it up by key each time a row is bound.
     */
    JSONObject detaiObj;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler = ViewHolder.get(context, convertView, parent, R.layout.adapter_tabspec1_ztg_griditem, position);
        View view = hodler.getConvertView();
        //obj1
       JSONObject obj1=mDataList.get(position).obj1;
        initObj1(hodler,obj1);
        //obj2
       JSONObject obj2=mDataList.get(position).obj2;
       initObj2(hodler,obj2);
      
       
        return view;
    }
    
    
    private void initObj1(ViewHolder hodler,JSONObject obj){
        EqualImage img1 = (EqualImage) hodler.getView(R.id.ztg_img1);
        TextView title = (TextView) hodler.getView(R.id.ztg_title1);
        FixLinearLayout fixLayout = (FixLinearLayout) hodler.getView(R.id.fix_grid1);
        // Cleared before refilling so that a reused row view does not keep the sub-entry labels of
        // the row it showed before.
        fixLayout.removeAllViews();

        title.setText(obj.getString("name"));
        
        // When detaiObj has no array under this flid, getJSONArray yields null and the half shows
        // only the title.
        JSONArray ary=detaiObj.getJSONArray(obj.getString("flid"));
        if(ary!=null){
            for (int i = 0; i < ary.size(); i++) {
                JSONObject itemObj = ary.getJSONObject(i);
                TextView txt = new TextView(context);
                txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Drawable drawablelft = context.getResources().getDrawable(R.drawable.banner_point_selected);
                drawablelft.setBounds(0, 0, drawablelft.getMinimumWidth(), drawablelft.getMinimumHeight());
                txt.setCompoundDrawables(drawablelft, null, null, null);
                txt.setText(itemObj.getString("name"));
                // The tag carries the sub-entry's JSON so the shared listener class can read its
                // flid and name on click.
                txt.setTag(itemObj);
                txt.setOnClickListener(new MyOnclickListener());
                fixLayout.addView(txt);
            }
        }
    }
    
    private void initObj2(ViewHolder hodler,JSONObject obj){
        View layoutview=hodler.getView(R.id.layout_2);
        EqualImage img1 = (EqualImage) hodler.getView(R.id.ztg_img2);
        TextView title = (TextView) hodler.getView(R.id.ztg_title2);
        FixLinearLayout fixLayout = (FixLinearLayout) hodler.getView(R.id.fix_grid2);
        fixLayout.removeAllViews();
        // A null obj only comes from the odd trailing row; INVISIBLE rather than GONE keeps the
        // right half's space in the layout.
        if (obj == null) {
            layoutview.setVisibility(View.INVISIBLE);
        } else {
            layoutview.setVisibility(View.VISIBLE);
            title.setText(obj.getString("name"));
            
            JSONArray ary=detaiObj.getJSONArray(obj.getString("flid"));
            if(ary!=null){
                for (int i = 0; i < ary.size(); i++) {
                    TextView txt = new TextView(context);
                    txt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Drawable drawablelft = context.getResources().getDrawable(R.drawable.banner_point_selected);
                    drawablelft.setBounds(0, 0, drawablelft.getMinimumWidth(), drawablelft.getMinimumHeight());
                    txt.setCompoundDrawables(drawablelft, null, null, null);
                    txt.setText(ary.getJSONObject(i).getString("name"));
                    
                    // Adds 10 pixels of left and right padding; only right-half labels get this,
                    // left-half labels have none.
                    int padv = 10;
                    txt.setPadding(padv, 0, padv, 0);
                    txt.setTag(ary.getJSONObject(i));
                    txt.setOnClickListener(new MyOnclickListener());
                    
                    
                    fixLayout.addView(txt);
                }
            }
        }
        
        
    }

    /**
     * 点击列表里额详情
     * 
     * 
     */
    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads flid and name from the clicked sub-entry's tag and passes them as "id" and
            // "title", with "type" fixed at 1.
            JSONObject obj = (JSONObject) v.getTag();
            String id = obj.getString("flid");
            String title = obj.getString("name");
             Bundle bd = new Bundle();
             bd.putString("id", id);
             bd.putInt("type", 1);
             bd.putString("title", title);
             HelpUtils.gotoActivity(context, GoodsTypeActivity.class, bd);
        }

    }

}
