/*
 * Shows text labels in a grid, and each tap toggles a label's selection. Selected labels are kept
 * by their text in checkedList and drawn with a red background; the rest are white. The font size
 * shrinks as labels get longer. Callers can preset or read the selection through setCheckedList
 * and getCheckedList, which share the list object instead of copying it.
 */
package com.elrenia.shop.adapter.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrenia.shop.R;

import java.util.ArrayList;
import java.util.List;

public class LableGridAdapter extends BaseAdapter{

    Context mContext;
    List<String> mDataList;
    private int itemwidth = 0;
    public LableGridAdapter(Context mContext,List<String> mDataList){
        this.mContext=mContext;
        this.mDataList=mDataList;
    }



    @Override
    public int getCount() {
        // mDataList must not be null.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused.
        View view = View.inflate(mContext,R.layout.store_adapter_lable_grid,null);
        String str = mDataList.get(position);
        final TextView txt = view.findViewById(R.id.adapter_lable_txt);
        // setTextSize(float) uses sp. Seven or more characters give 12, six give 13, five give 14,
        // and four or fewer give 15.
        if(str.length()>6){
            txt.setTextSize(12);
        }else if(str.length()>5){
            txt.setTextSize(13);
        } else if(str.length()>4){
            txt.setTextSize(14);
        }else{
            txt.setTextSize(15);
        }
        txt.setText(str);
        // The listener is given the TextView, so a tap changes the same view whose background
        // getView sets.
        view.setOnClickListener(new myClickListener(txt,str));
        // The background comes from checkedList, so a rebuilt cell shows the same selection it
        // had.
        if (checkedList.contains(str)) {
            txt.setBackgroundResource(R.drawable.shape_lable_grid_red);
        } else {
            txt.setBackgroundResource(R.drawable.shape_lable_grid_white);
        }
        return view;
    }

    private class myClickListener implements View.OnClickListener {
        View view;
        String txt;
        public myClickListener(View view, String txt) {
            this.view = view;
            this.txt = txt;
        }
        @Override
        public void onClick(View v) {
            System.out.println(this);
            // Rebuilds the list if setCheckedList was given null.
            if(checkedList==null)
                checkedList = new ArrayList<>();

            // Labels are matched by string equality, so duplicate labels share one selection
            // state, and remove drops only the first match.
            if (checkedList.contains(txt)) {
                checkedList.remove(txt);
                view.setBackgroundResource(R.drawable.shape_lable_grid_white);
            } else {
                checkedList.add(txt);
                view.setBackgroundResource(R.drawable.shape_lable_grid_red);
            }
        }
    }

    ArrayList<String>  checkedList = new ArrayList<>();
    /**
     * Keeps the caller's list, and later taps add to and remove from that same object. The grid is
     * not refreshed, so views already shown keep their old backgrounds until they are bound again.
     */
    public void setCheckedList(ArrayList<String>  checkedList) {
        this.checkedList = checkedList;
    }

    public ArrayList<String>  getCheckedList() {
        return checkedList;
    }

}
