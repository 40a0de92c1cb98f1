/*
 * Confirmation popup run as an activity. onCreate fills the message and the two button labels from
 * the 'msg', 'enter' and 'exit' intent extras. A tap on either button hands back result code 101
 * with a 'code' extra naming the choice, then finishes. Tapping outside also finishes it, but
 * without setResult, so the caller sees RESULT_CANCELED.
 */
package com.elrenia.shop.popupDialog.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 通用弹框
 */
public class ConfirmDialog extends BaseActivity implements View.OnClickListener {

    private TextView msg;
    private TextView txt_enter,txt_exit;
    private Intent intent = new Intent();

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.dialog_confirm);
        msg = (TextView) findViewById(R.id.msg);
        try {
            // toString() throws when the 'msg' extra is absent, and the catch then keeps the
            // layout's own text.
            String str = getIntent().getStringExtra("msg").toString();
            msg.setText(str);
        } catch (Exception e) {
        }
        
        txt_enter = (TextView) findViewById(R.id.confirm_txt_enter);
        try {
        	String enter = getIntent().getStringExtra("enter");
        	txt_enter.setText(enter);
        } catch (Exception e) {
        }
        txt_exit = (TextView) findViewById(R.id.confirm_txt_exit);
        try {
        	String exit = getIntent().getStringExtra("exit");
        	txt_exit.setText(exit);
        } catch (Exception e) {
        }
        
        txt_exit.setOnClickListener(this);
        txt_enter.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_txt_enter:
			// Both buttons return 101, so callers tell them apart only by this extra: 'result' for
			// enter, 'code' for exit.
			intent.putExtra("code", "result");
			setResult(101,intent);
			finish();
			break;

		case R.id.confirm_txt_exit:
			intent.putExtra("code", "code");
			setResult(101,intent);
			finish();
			break;
		}
	}
}
