/*
 * Activity shown as a list popup. It titles itself from the 'msg' extra, parses the 'jsonArr'
 * extra as a JSON array and lists the entries through SelectDialogAdapter. A tap on any row only
 * finishes the activity and sets no result, so the caller receives RESULT_CANCELED and no
 * indication of which row was chosen.
 */
package com.elrenia.shop.popupDialog.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

/**
 * 通用弹框
 */

public class SelectDialog extends BaseActivity {

    private TextView msg;
    private ListView listView;
    private SelectDialogAdapter adapter;
    private JSONArray jsonArr;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_select_dialog);
        msg = (TextView) findViewById(R.id.msg);
        listView = (ListView) findViewById(R.id.listView);
        try {
            // The message is set before parsing. It still shows when the JSON is missing or
            // malformed, the exception is swallowed and the list stays empty.
            msg.setText(getIntent().getStringExtra("msg"));
            jsonArr = JSONArray.parseArray(getIntent().getStringExtra("jsonArr"));
            adapter = new SelectDialogAdapter(SelectDialog.this,jsonArr);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finish();
            }
        });

    }

}
