/*
 * Shows a bottom dialog with a fixed three-entry delivery-day wheel, reusing the reason layout and
 * its wheel id. Each scroll passes the new index and its string to the registered CheckBack.
 * setCheckBack must be called before any scroll, because onChanged calls checkBack without
 * checking it.
 */
package com.elrenia.shop.view.wheel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.elrenia.shop.R;
import com.elrenia.shop.view.wheel.adapter.ArrayWheelAdapter;

/**
 * 配送时间选择wheel
 */

@SuppressLint("CutPasteId")
public class ShipTimeDialog extends Dialog implements OnWheelChangedListener{


    private Context context = null;
    private WheelView wheelview;
    private String[] arryas={"任意日期","仅工作日","仅休息日"};

    CheckBack checkBack;

    public ShipTimeDialog(Context context) {
        super(context,R.style.MyDialogStyleBottom);
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wheel_reason);
        wheelview =(WheelView) findViewById(R.id.wheel_reason);
        wheelview.setViewAdapter(new ArrayWheelAdapter<String>(context, arryas));
        wheelview.addChangingListener(this);



    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue indexes arryas directly, because the adapter shares that array.
        checkBack.checkBack(newValue, arryas[newValue]);
    }
    public void setCheckBack(CheckBack checkBack) {
        this.checkBack = checkBack;
    }
    public interface CheckBack {
        void checkBack(int position, String reason);
    }
}
