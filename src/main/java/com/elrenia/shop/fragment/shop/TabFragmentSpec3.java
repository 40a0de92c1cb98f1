/*
 * Shows a two-pane shop category screen, with a narrow list of menu types on the left and the
 * goods of the selected type on the right. reqeustData fetches the menu JSON from a web service,
 * and its callback fills the menu adapter and then the content adapter with the "row_2" array of
 * the selected type. The response callback and the menu click listener share currentPosition,
 * menuAry and mContentData. The callback calls into the adapters built in onViewCreated, so the
 * view is expected to exist by the time a response arrives.
 */
package com.elrenia.shop.fragment.shop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.ShoppingCartActivity;
import com.elrenia.shop.adapter.shop.tab3.ContentAdapter;
import com.elrenia.shop.adapter.shop.tab3.TypeMenuAdapter;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UnitTools;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.capture.CaptureActivity;
import com.elrenia.shop.view.xlist.XListView;

@SuppressLint("NewApi")
public class TabFragmentSpec3 extends Fragment {

    private XListView menuXlist;
    private XListView contentXlist;
    private JSONArray menuAry;
    private JSONObject jsonObject;
    TypeMenuAdapter menuAdapter;
    ContentAdapter contentAdapter;
    int currentPosition = 0;
    JSONArray mContentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag written by onSaveInstanceState, so a fragment that was hidden before it
        // was re-created is hidden again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
            getFragmentManager().beginTransaction().hide(this).commit();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves visibility under "isHidden" so that onCreate can restore it.
        final boolean isHidden = isHidden();
        outState.putBoolean("isHidden", isHidden);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_tabhost_spec3, null);
        menuXlist = (XListView) view.findViewById(R.id.menu_xlist);
        // Pull-to-refresh and load-more are turned off on both lists, so their data comes only
        // from reqeustData and menu clicks.
        menuXlist.setPullLoadEnable(false);
        menuXlist.setPullRefreshEnable(false);
        contentXlist = (XListView) view.findViewById(R.id.goods_xlist);
        contentXlist.setPullLoadEnable(false);
        contentXlist.setPullRefreshEnable(false);
        initTitle(view);
        return view;

    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the menu list width once, at the first layout pass, to 30% of the screen width; a
        // 1080 px screen gives 324 px. The listener then removes itself so later layout passes
        // leave the width alone.
        menuXlist.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int screentWidth = (int) (UnitTools.getScreenWidth(getActivity()) * 0.3);
                menuXlist.getLayoutParams().width = screentWidth;
                menuXlist.requestLayout();
                // The removeOnGlobalLayoutListener name exists from API 16; older devices use the
                // older removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuXlist.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    menuXlist.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // menuAry and mContentData may still be null here, because only the response and menu
        // clicks assign them; the adapters receive data later through update and setCurrentType.
        menuAdapter = new TypeMenuAdapter(getActivity(), menuAry, MyMenuClickListener);
        menuXlist.setAdapter(menuAdapter);
        contentAdapter = new ContentAdapter(getActivity(), mContentData);
        contentXlist.setAdapter(contentAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reqeustData(Activity activity) {
        WebserviceUtil webClient = WebserviceUtil.getInstance(getActivity());
        webClient.setDialogEnable(true, activity);
        final String methodName = "http://203.0.113.10/shop/customer/app/menu.shtml";
        final String soapAction = "http://203.0.113.10/shop/customer/app/menu.shtml";
        // The request sends no parameters and shows a dialog on the passed activity while it runs.
        webClient.sendQequest(methodName, soapAction, null, new WebserviceUtil.ResponeseListener() {

            @Override
            public void onResultResponese(String responeseData, boolean responOk) {
                System.out.println(responeseData);
                // A failed response is ignored and leaves the lists as they were; onErrorResponese
                // does nothing either.
                if (!responOk) {
                    return;
                }
                jsonObject = JSONObject.parseObject(responeseData);
                if (jsonObject == null) {
                    return;
                }
                // "row" holds the menu types, and each entry carries its goods in a "row_2" array.
                menuAry = jsonObject.getJSONArray("row");
                menuAdapter.update(menuAry);
                if (menuAry != null && menuAry.size() != 0) {
                    JSONObject jsonb = menuAry.getJSONObject(0);
                    // A null first entry ends the callback before the selected-type block below
                    // runs.
                    if (jsonb == null) {
                        return;
                    } else {
                        // Goes through the click listener, which also scrolls the goods list back
                        // to the top.
                        MyMenuClickListener.updateContent(currentPosition, menuAry.getJSONObject(0));
                    }
                }
                // Replaces the content with the goods of the entry at currentPosition, so a reload
                // keeps the type the user last selected; with currentPosition 2 and five entries,
                // entry 2's "row_2" is shown.
                if (contentAdapter!= null && menuAry!= null && currentPosition < menuAry.size()){
                    // Skipped when currentPosition is outside the size of the new menu list.
                    JSONObject jsobj = menuAry.getJSONObject(currentPosition);
                    if (jsobj!=null) {
                        mContentData = jsobj.getJSONArray("row_2");
                        contentAdapter.setCurrentType(currentPosition,mContentData);
                    }
                }
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode code) {

            }

            @Override
            public void onRemoveListener() {

            }
        });
    }

    private void initTitle(final View view) {
        ImageView textLeft = (ImageView) view.findViewById(R.id.titlebar_left);
        ImageView textRight = (ImageView) view.findViewById(R.id.titlebar_right);
        // The scan screen is started through the hosting activity with MainActivity.SCAN_CODE, so
        // the scan result goes to that activity rather than to this fragment.
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivityForResult(intent, MainActivity.SCAN_CODE);
            }
        });
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only for a logged-in user; anyone else is sent to the login
                // screen.
                boolean isLogin = UserInfoUtils.isLogin(getActivity());
                if (isLogin) {
                    HelpUtils.gotoActivity(getActivity(), ShoppingCartActivity.class);
                } else {
                    HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                }
            }
        });
    }

    /**
     * Used both by TypeMenuAdapter on item clicks and by the response callback. It stores the
     * selected position so that a later reload can restore it. dataObj must be non-null because
     * getJSONArray is called on it directly.
     */
    private TypeMenuAdapter.MenuItemClick MyMenuClickListener = new TypeMenuAdapter.MenuItemClick() {
        @Override
        public void updateContent(int position, JSONObject dataObj) {
            //右边商品类型显示
            currentPosition = position;
            mContentData = dataObj.getJSONArray("row_2");
            contentAdapter.setCurrentType(position,mContentData);
            contentXlist.setSelection(0);
        }
    };
}
