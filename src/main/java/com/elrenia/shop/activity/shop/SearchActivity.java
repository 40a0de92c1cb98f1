/*
 * Lets the user type a product keyword, shows live suggestions from the server while typing, and
 * opens GoodsTypeActivity with type 2 and the keyword as title when a search is submitted or a
 * history keyword is tapped. Submitted keywords are stored as SearchBean rows through an ORMLite
 * DAO. The history panel is rebuilt from that table, newest first, on every resume, after a
 * deletion and when leaving the suggestion list. Two views swap visibility: the history scroll
 * view and the suggestion ListView. onBackPressed uses that visibility to decide whether to return
 * to history or close the page.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.shop.type.GoodsTypeActivity;
import com.elrenia.shop.adapter.shop.SearchAdapter;
import com.elrenia.shop.adapter.shop.SearchListAdapter;
import com.elrenia.shop.bean.customer.SearchBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.FixLinearLayout;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {
    EditText editText;
    ImageView clearimg;
    ScrollView scrollView;
    FixLinearLayout fixLayout;
    TextView cancle;
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        editText = (EditText) findViewById(R.id.serch_edit);
        clearimg = (ImageView) findViewById(R.id.clear_icon);
        scrollView =(ScrollView) findViewById(R.id.search_scroller);
        mListView = (ListView) findViewById(R.id.search_listview);
        cancle  = (TextView) findViewById(R.id.cancle);
        fixLayout =  (FixLinearLayout) findViewById(R.id.fix_linearlayout);

        // Start in history mode: the clear icon is hidden because the box is empty, history is
        // visible and the suggestion list is hidden.
        clearimg.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        initEvent();
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the cancel button first leaves suggestion mode,
                // if it is showing, before the page closes.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is rebuilt on every resume rather than once in onCreate, so a keyword saved just
        // before opening the results page is already listed when the user comes back.
        initScroollLayout();
    }

    /**
     * 初始化View事件
     */
    private  void  initEvent(){
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-empty box is checked first. An empty box returns false, and so does any
                // action other than search, such as Done, so neither is consumed here.
                if(!editText.getText().toString().equals("")){
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        hideSoftInput(editText);
                        String searchWord = editText.getText().toString();
                        if(!searchWord.equals("")){
                            saveKeyWord(searchWord);
                            Bundle bd = new Bundle();
                            // Type 2 with the keyword as title is the same pair of extras the
                            // history tap sends, so both routes open GoodsTypeActivity the same
                            // way.
                            bd.putInt("type",2);
                            bd.putString("title", searchWord);
                            HelpUtils.gotoActivity(SearchActivity.this, GoodsTypeActivity.class,bd);
                        }else {
                            CustomerToast.showToast(SearchActivity.this,"请输入关键字");
                        }
                        // Returning true consumes the search action so the input method does not
                        // act on it again.
                        return true;
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every change that leaves text in the box sends a new suggestion request.
                // Emptying the box only hides the clear icon; switching back to history is done by
                // the clear button or by back.
                if(editText.getText().toString().equals("")){
                    clearimg.setVisibility(View.GONE);
                }else {
                    clearimg.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    String keyword = editText.getText().toString();
                    searchData(keyword);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        clearimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the clear icon, so only the
                // panel swap is done here.
                editText.setText("");
                scrollView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });
    }
    SearchAdapter adapter1;
    SearchAdapter adapter2;
    SearchAdapter adapter3;
    Dao<SearchBean, Integer> searchDAO;
    /**
     * Gets the DAO lazily when it is not yet set. Each submission creates a new row, so searching
     * the same keyword twice adds two history entries. A SQL failure is only printed, and the
     * caller still opens the results page.
     */
    private void saveKeyWord(String keyword){
        if(searchDAO == null){
            searchDAO = DataBaseUtils.getInstance(getApplicationContext()).getSearchDAO();
        }
        SearchBean bean = new SearchBean();
        bean.setKeyword(keyword);
        bean.setCreateDate(DateTimeUtil.getNowDateTime());
        try {
            searchDAO.create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    List<SearchBean> searchList;
    /**
     * 加载查询关键字
     */
    private void initScroollLayout(){
        // Rows are read newest first by createDate. If the query throws, searchList keeps its
        // earlier value and those entries are drawn again.
        searchDAO = DataBaseUtils.getInstance(getApplicationContext()).getSearchDAO();
        try {
            searchList = searchDAO.queryBuilder().orderBy("createDate", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(searchList != null){
            // Clearing first keeps repeated calls, one per resume or deletion, from stacking
            // duplicate entries.
            fixLayout.removeAllViews();
            for(int i=0;i<searchList.size();i++){
                View  view = View.inflate(getApplicationContext(), R.layout.adapter_search,null);
                TextView search_txt = (TextView) view.findViewById(R.id.search_txt);
                ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
                SearchBean bean = searchList.get(i);
                String str =  bean.getKeyword();
                search_txt.setText(str);
                // One listener class serves both targets: true opens results for this keyword,
                // false deletes this row and redraws the panel.
                search_txt.setOnClickListener(new MyTextOnClickListener(bean,true));
                delete_img.setOnClickListener(new MyTextOnClickListener(bean,false));
                fixLayout.addView(view);

            }
        }
    }

    /**
     * Binds one history row to one of two actions chosen by flag, and shares the activity's DAO,
     * fetching it if it is still unset.
     */
    private class MyTextOnClickListener implements View.OnClickListener{
        boolean flag = true;
        SearchBean bean;
        public MyTextOnClickListener(SearchBean bean,boolean flag){
            this.bean = bean;
            this.flag = flag;
            if(searchDAO == null){
                searchDAO = DataBaseUtils.getInstance(getApplicationContext()).getSearchDAO();
            }
        }
        @Override
        public void onClick(View view) {
            hideSoftInput(editText);
            try {
                // The record is deleted only when the delete icon was tapped.
                if(!flag){
                    searchDAO.delete(bean);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Reopening a history keyword does not save it again, so its createDate and its place
            // in the list stay unchanged.
            if(flag){
                scrollView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                String keyword = bean.getKeyword();

                Bundle bd = new Bundle();
                bd.putInt("type",2);
                bd.putString("title", keyword);
                HelpUtils.gotoActivity(SearchActivity.this, GoodsTypeActivity.class,bd);
            }else {
                // The panel is redrawn from the database after the delete attempt, so a row whose
                // deletion failed reappears.
                initScroollLayout();
            }

        }
    }

    JSONArray jsonary1, jsonary2,jsonary3;
    private void updateListViewData(){



    }

    /**
     * Called on each text change, with the loading dialog disabled so typing is not interrupted.
     * Each successful reply builds a new SearchListAdapter and replaces the list's adapter.
     */
    private void searchData(String keyword){
        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        utils.setDialogEnable(false, this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        utils.sendQequest("http://203.0.113.10/shop/customer/app/productWords.shtml",
                "http://203.0.113.10/shop/customer/app/productWords.shtml", params, new WebserviceUtil.ResponeseListener() {
                    @Override
                    public void onResultResponese(String strResponse, boolean success) {
                        if(success) {

                                JSONArray searchAry = JSONObject.parseObject(strResponse).getJSONArray("data");

                            // The typed text is put in front of the server's entries with an empty
                            // goods_num, so the first suggestion row is always the raw input. For
                            // example, typing "tea" shows "tea" followed by the rows from the
                            // reply's data array.
                            JSONObject childObj = new JSONObject();
                            childObj.put("title", keyword);
                            childObj.put("goods_num", "");

                            searchAry.add(0, childObj);
                                SearchListAdapter searchAdapter = new SearchListAdapter(SearchActivity.this,searchAry);
                                mListView.setAdapter(searchAdapter);

                        }
                    }

                    @Override
                    public void onErrorResponese(WebserviceUtil.ErrorCode error) {

                    }

                    @Override
                    public void onRemoveListener() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // In suggestion mode, back returns to the reloaded history instead of finishing, and the
        // typed text stays in the box.
        if(mListView.getVisibility()== View.VISIBLE){
            mListView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            initScroollLayout();
        }else {
            super.onBackPressed();
        }
    }
}
