/*
 * Lists the current user's browsing history from a local ORMLite table and lets the user select
 * and delete entries. onResume reloads the list, newest first, each time the screen returns. The
 * title-bar button toggles an edit mode held in flag and shows a bottom bar. One bar button
 * toggles select-all through checkAllflag, and the other deletes the checked rows after
 * confirmation. Leaving edit mode, whether by the title button or after a confirmed delete, resets
 * both flags, the bar, its labels and the adapter's checked set together.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.shop.tab4.HistoryAdapter;
import com.elrenia.shop.bean.customer.HistoryBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.popupDialog.ConfirmRelDialog;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;

import java.sql.SQLException;
import java.util.List;

/**
 * 浏览历史
 */
public class HistoryActivity extends BaseActivity {


    XListView listView;
    HistoryAdapter adapter;

    TextView titleTxt, titleright;


    View his_botttom;
    TextView his_checkall;
    View his_delete;

    /**
     * Edit mode switch, mirrored into the adapter with setCheckflag.
     */
    boolean flag = false;
    /**
     * Whether select-all is active; it decides the select-all button label and whether the adapter
     * checks all or clears.
     */
    boolean checkAllflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        listView = (XListView) findViewById(R.id.collect_list);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleright = (TextView) findViewById(R.id.title_right);
        his_botttom = findViewById(R.id.his_botttom);
        his_checkall = (TextView) findViewById(R.id.his_checkall);
        his_delete = findViewById(R.id.his_delete);


        titleright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = !flag;
                // The adapter can still be null here, because requestHistory only builds it when
                // the user id is non-empty.
                if (adapter != null) {
                    adapter.setCheckflag(flag);
                }

                if (flag) {
                    titleright.setText("取消");
                    his_botttom.setVisibility(View.VISIBLE);
                } else {
                    titleright.setText("编辑");
                    his_botttom.setVisibility(View.GONE);
                    his_checkall.setText("全选");
                    if (adapter != null) {
                        adapter.clearCheckList();
                    }
                    flag = false;
                    checkAllflag = false;
                }
            }
        });

        his_checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllflag = !checkAllflag;
                if (checkAllflag) {
                    his_checkall.setText("取消全选");
                    adapter.checkAll();
                } else {
                    his_checkall.setText("全选");
                    adapter.clearCheckList();
                }
            }
        });

        his_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();
            }
        });


        // The list shows the whole query result at once, so neither pull gesture is used.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, keeps the list in step with the table
        // whenever the screen comes back.
        requestHistory();
    }

    private void requestHistory() {
        String  userId = UserInfoUtils.getUserId(this);
        // An empty user id skips the query entirely and leaves any list already shown unchanged.
        if(!userId.equals("")){
            DataBaseUtils dataUtils = DataBaseUtils.getInstance(this);
            try {
                Dao<HistoryBean, Integer> dao = dataUtils.getHistoryDAO();
                // Ordering by createDate descending puts the newest entries first, and the userId
                // filter keeps other users' rows out.
                List<HistoryBean> historys = dao.queryBuilder().orderBy("createDate",false).where().eq("userId", userId).query();
                if (adapter == null){
                    adapter = new HistoryAdapter(this,historys);
                    listView.setAdapter(adapter);
                }else{
                    adapter.update(historys);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The helper is closed after each attempt, including when the query threw, since the
            // catch only logs.
            dataUtils.close();
        }
    }

    private void deleteData(){
        // Works on the rows checked in the adapter. A null or empty selection shows a toast
        // instead of the confirmation dialog.
        final List<HistoryBean> dataList = adapter.getCheckList();
        if(dataList != null && dataList.size() != 0){
            ConfirmRelDialog dialog = new ConfirmRelDialog(this);
            dialog.showDialog("确定删除该纪录吗？", new ConfirmRelDialog.DialogCallback(){
                @Override
                public void onPositiveClick() {
                    //这里删除历史纪录
                    String  userId = UserInfoUtils.getUserId(HistoryActivity.this);
                    if(!userId.equals("")){
                        Dao<HistoryBean, Integer> dao = DataBaseUtils.getInstance(HistoryActivity.this).getHistoryDAO();
                        try {
                            // Deletes all checked beans in one DAO call. An SQLException is only
                            // logged, and the screen still leaves edit mode below.
                            dao.delete(dataList);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        titleright.setText("编辑");
                        his_botttom.setVisibility(View.GONE);
                        adapter.clearCheckList();
                        flag = false;
                        checkAllflag = false;
                        his_checkall.setText("全选");
                    }
                    // Reloads from the table so the list shows only what the delete left behind.
                    requestHistory();
                }
            });
        }else{
            CustomerToast.showToast(this, "请选中要删除的纪录!");
        }
    }
}
