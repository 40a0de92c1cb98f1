/*
 * Shows a bottom dialog with one wheel over a string array supplied by the caller, and tracks the
 * selected string as key and its entry in the caller's map as value. onCreate builds the wheel,
 * registers the dialog as its change listener and calls changed(0), so key and value match the
 * first item before any scroll. Each later scroll goes through onChanged into changed. Callers
 * read getKey and getValue, and can use the title view, which stays hidden unless requested, as a
 * button. setCurrItem uses the wheel view, so it only works after onCreate has run.
 */
package com.elrenia.shop.view.wheel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elrenia.shop.R;
import com.elrenia.shop.view.wheel.adapter.ArrayWheelAdapter;

import java.util.HashMap;

/**
 * 一级 wheel选择，数据由外部传入
 *
 */

@SuppressLint("CutPasteId")
public class OneOptionDialog extends Dialog implements OnWheelChangedListener{

    private Context context = null;
    private WheelView wheelView;
    private HashMap<String, String> optionMap;
    private View wheelTitle;

    /**
     * key and value start empty and are set only by changed; value becomes null when optionMap has
     * no entry for the selected key.
     */
    private String key = "";
    private String value = "";
    private String[] items;

    boolean titleVisiable = false;//是否显示标题（默认隐藏）

    public OneOptionDialog(Context context, boolean titleVisiable, String[] items, HashMap<String, String> optionMap) {
        super(context,R.style.MyDialogStyleBottom);
        this.context = context;
        this.titleVisiable = titleVisiable;
        this.optionMap = optionMap;
        this.items = items;
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wheel_one);

        wheelTitle = findViewById(R.id.wheel_title);
        wheelView = (WheelView) findViewById(R.id.first);

        wheelView.addChangingListener(this);
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(context, items));

        // items must be non-empty here, since index 0 is read directly from the array.
        changed(0);//内部会自行设定key value

        if (titleVisiable) wheelTitle.setVisibility(View.VISIBLE);
        else wheelTitle.setVisibility(View.GONE);
    }


    public void setCurrItem(String k)
    {
        // Scrolls to the first element equal to k and stops there; if nothing matches, the wheel
        // stays where it is, and k must not be null because equals is called on it.
        for (int i = 0;i<items.length;i++)
        {
            if (k.equals(items[i]))
            {
                wheelView.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.first:

                changed(newValue);

                break;

        }
    }

    //滑动的时候更新
    private void changed(int newValue)
    {
        // newValue is used directly as an index into items, because the adapter was built from the
        // same array.
        key = items[newValue];
        value = optionMap.get(key);
    }

    //标题（可以用作按钮）
    public View getWheelTitle() {
        return wheelTitle;
    }

    //key
    public String getKey()
    {
        return key;
    }

    //value
    public String getValue()
    {
        return value;
    }

}
