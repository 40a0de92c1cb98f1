/*
 * Shows a confirm dialog inside a host activity rather than as its own screen. The first
 * showDialog call builds one Dialog from dialog_confirm and keeps it. Later calls reuse that
 * dialog, so only the first call's message is applied. Both buttons dismiss the dialog, and the
 * enter button first notifies the listener registered with setOnPositiveClickListener, if there is
 * one.
 */
package com.elrenia.shop.popupDialog.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrenia.shop.R;

public class ConfirmDialogPup implements View.OnClickListener {
    Activity context;
    Dialog dialog;
    TextView msg_content;
    TextView btn_positive;
    TextView btn_nagitive;
    /**
     * May stay null; onClick checks it, and it can be set at any time before the enter button is
     * tapped.
     */
    OnPositiveClickListener onPositiveClickListener;

    public ConfirmDialogPup(Activity context) {
        this.context = context;
    }

    public void showDialog(String titleMsg) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.FullHeightDialog);
            dialog.setCancelable(true);
            View view = View.inflate(context, R.layout.dialog_confirm, null);
            msg_content = (TextView) view.findViewById(R.id.confirm_msg);
            btn_positive = (TextView) view.findViewById(R.id.confirm_txt_enter);
            btn_nagitive = (TextView) view.findViewById(R.id.confirm_txt_exit);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(view, params);

            // A null or empty message leaves the layout's default text in place.
            if (titleMsg != null && !titleMsg.equals(""))
                msg_content.setText(titleMsg);

            btn_positive.setOnClickListener(this);
            btn_nagitive.setOnClickListener(this);
        }
        dialog.show();

        /**
         *  获取屏幕宽度
         */
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // Recomputed on every show from the current display. For example, a display 1080 pixels
        // wide gives a dialog 920 pixels wide.
        lp.width = display.getWidth() - 160; // 宽度为屏幕宽度减去160像素

        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Does nothing until showDialog has built the dialog.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public interface OnPositiveClickListener {
        public void onPositiveClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_txt_enter:
                if (onPositiveClickListener != null) {
                    onPositiveClickListener.onPositiveClick();
                }
                break;
            case R.id.confirm_txt_exit:

                break;
            default:
                break;
        }

        // Runs after every click, including clicks on ids the switch does not match, and only
        // after the listener has returned.
        dismiss();
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }
}
