/*
 * Shows a bottom dialog with one wheel of fixed after-sale return reasons. Each scroll passes the
 * new index and its string to the CheckBack the caller registered. Index 0 is a prompt entry
 * rather than a reason. onChanged calls checkBack without checking it, so setCheckBack must be
 * called before the user scrolls.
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
 * 申请售后原因wheel
 *
 */

@SuppressLint("CutPasteId")
public class ReasonDialog extends Dialog implements OnWheelChangedListener{


    private Context context = null;
    private WheelView wheelview;
    private String[] arryas={"请选择退货原因","退运费","收到商品破损","商品错发漏发","收到需要维修","发票问题","收到商品于描述不符",
            "商品质量问题","未收到货","未按照约定时间发货"};

    CheckBack checkBack;

    public ReasonDialog(Context context) {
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
        // newValue indexes arryas directly, because the adapter was built from the same array.
        checkBack.checkBack(newValue, arryas[newValue]);
    }
    public void setCheckBack(CheckBack checkBack) {
        this.checkBack = checkBack;
    }
    public interface CheckBack {
        void checkBack(int position, String reason);
    }
}
