package com.elrenia.shop.fragment.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.login.SettingActivity;
import com.elrenia.shop.activity.shop.CollectActivity;
import com.elrenia.shop.activity.shop.DistributorMenuActivity;
import com.elrenia.shop.activity.shop.HelpCenterActivity;
import com.elrenia.shop.activity.shop.HistoryActivity;
import com.elrenia.shop.activity.shop.ReplacementGoodsActivity;
import com.elrenia.shop.activity.shop.menu.ComplainActivity;
import com.elrenia.shop.activity.shop.menu.CouponActivity;
import com.elrenia.shop.activity.shop.menu.MessageListActivity;
import com.elrenia.shop.activity.shop.menu.WalletActivity;
import com.elrenia.shop.activity.shop.order.TotalOrder2Activity;
import com.elrenia.shop.activity.shop.userinfo.UserInfoActivity;
import com.elrenia.shop.chat.ChatMsgBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.popupDialog.SignDialog;
import com.elrenia.shop.utils.DateTimeUtil;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.ShareUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.utils.blurry.Blurry;
import com.elrenia.shop.view.CircleImageView;
import com.elrenia.shop.view.ScaleImageView;
import com.elrenia.shop.view.capture.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

/**
 * Tab fragment with the user header, the sign-in button, collection counts and the menu entries.
 * It refreshes its data on every resume and whenever it is shown again after being hidden.
 */
public class TabFragmentSpec4New extends Fragment {
    ScaleImageView backgroundImg;
    CircleImageView userImg;
    TextView tab4_username;
    TextView historytxt;
    // 消息数量显示
    TextView msgNum;
    TextView collect_product_num;
    TextView collect_store_num;
    TextView collect_shop_num;

    private View store;
    private TextView tab4_qiandao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the hidden flag written in onSaveInstanceState. Without this, a recreated
        // fragment would be shown on top of whichever tab is current. The "isHidden" key must
        // match the one used there.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean("isHidden");
            if (isSupportHidden) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
    }

    /**
     * 保存Fragment的隐藏或显示状态
     **/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must stay "isHidden" to match the read in onCreate.
        boolean isSupportHidden = isHidden();
        outState.putBoolean("isHidden", isSupportHidden);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.tab_fragment4, null);
        backgroundImg = (ScaleImageView) view.findViewById(R.id.background_img);
        userImg = (CircleImageView) view.findViewById(R.id.tab4_userimg);
        tab4_username = (TextView) view.findViewById(R.id.tab4_username);
        historytxt = (TextView) view.findViewById(R.id.historytxt);
        collect_product_num = (TextView) view.findViewById(R.id.collect_product_num);
        collect_store_num = (TextView) view.findViewById(R.id.collect_store_num);
        collect_shop_num = (TextView) view.findViewById(R.id.collect_shop_num);
        backgroundImg.setBound(true, 2f, 1f);
        tab4_qiandao = (TextView) view.findViewById(R.id.tab4_qiandao);
        tab4_qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user gets the sign dialog; anyone else is sent to login.
                boolean falg = UserInfoUtils.isLogin(TabFragmentSpec4New.this.getActivity());
                if (falg) {
                    SignDialog dialog = new SignDialog(TabFragmentSpec4New.this.getActivity());
                    dialog.showDialog(signCallBack);
                    String uid = UserInfoUtils.getUserId(TabFragmentSpec4New.this.getActivity());
                    SharedPreferences signPreferences = TabFragmentSpec4New.this.getActivity().getSharedPreferences(
                            "SignInfo", Context.MODE_PRIVATE);
                    // On the first tap for a user id, today's trimmed date is stored under the
                    // bare uid. An existing value is never overwritten here, and an empty default
                    // means nothing has been stored yet.
                    if (signPreferences.getString(uid, "").equals("")) {
                        String localDate = DateTimeUtil.getStringDate();
                        localDate = localDate.trim();
                        signPreferences.edit().putString(uid, localDate).commit();
                    }
                } else {
                    HelpUtils.gotoActivity(TabFragmentSpec4New.this.getActivity(), LoginActivity.class);
                }
            }
        });
        // Runs after every view field above is assigned, because requestData and initValue write
        // into them straight away.
        initView(view);
        initTitle(view);
        requestData();
        return view;
    }

    /**
     * Changes only the label. Nothing is persisted here, so the next initValue shows whatever the
     * stored flag says.
     */
    SignDialog.SignCallBack signCallBack = new SignDialog.SignCallBack() {
        @Override
        public void callBack() {
            tab4_qiandao.setText("已签到");
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initView(View view) {
        store = view.findViewById(R.id.menu_action_store);
        View tab4_username = view.findViewById(R.id.tab4_username);
        View order = view.findViewById(R.id.menu_action_order);
        View wallet = view.findViewById(R.id.menu_action_wallet);
        View coupon = view.findViewById(R.id.menu_action_coupon);
        View replacement = view.findViewById(R.id.menu_action_replacement);
        View tousu = view.findViewById(R.id.menu_action_tousu);
        View help = view.findViewById(R.id.menu_action_help);
        View message = view.findViewById(R.id.menu_action_message);
        View tuijian = view.findViewById(R.id.menu_action_tuijian);
        View collect_product = view.findViewById(R.id.collect_product);
        View collect_store = view.findViewById(R.id.collect_store);
        View collect_shop = view.findViewById(R.id.collect_shop);
        msgNum = (TextView) view.findViewById(R.id.message_num);
        onLeftMenuOnclickListener clickListener = new onLeftMenuOnclickListener();
        order.setOnClickListener(clickListener);
        wallet.setOnClickListener(clickListener);
        coupon.setOnClickListener(clickListener);
        message.setOnClickListener(clickListener);
        tousu.setOnClickListener(clickListener);
        help.setOnClickListener(clickListener);
        tuijian.setOnClickListener(clickListener);
        replacement.setOnClickListener(clickListener);
        collect_product.setOnClickListener(clickListener);
        collect_store.setOnClickListener(clickListener);
        collect_shop.setOnClickListener(clickListener);
        tab4_username.setOnClickListener(clickListener);
        store.setOnClickListener(clickListener);
        historytxt.setOnClickListener(clickListener);
        userImg.setOnClickListener(clickListener);
        falg = false;
        // onGlobalLayout fires on every layout pass, and the blur writes back into the same view,
        // so falg limits it to one blur. The listener is never removed. Resetting falg to false
        // lets the next layout pass blur again.
        backgroundImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (!falg) {
                    falg = true;
                    Blurry.with(TabFragmentSpec4New.this.getActivity()).radius(10).sampling(5)
                            .color(Color.argb(60, 96, 96, 96)).capture(backgroundImg).into(backgroundImg);
                }
            }
        });
    }

    /**
     * onResume does not fire when tabs are switched by hide/show, so this hook and onResume both
     * call requestData.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            requestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println();
        requestData();
    }

    /**
     * Shared between the layout listener in initView and initValue. initValue clears it when it
     * falls back to the default background so that image also gets blurred.
     */
    boolean falg = false;

    public void requestData() {
        initValue();
        // An empty user id is treated as logged out. The counts are zeroed without any request.
        if (UserInfoUtils.getUserId(getActivity()).equals("")) {
            collect_product_num.setText("0");
            collect_store_num.setText("0");
            collect_shop_num.setText("0");
        } else {
            queryMsgNum(UserInfoUtils.getUserId(getActivity()));
            WebserviceUtil utils = WebserviceUtil.getInstance(getActivity());
            HashMap<String, Object> params = new HashMap<String, Object>();
            int versionCode = HelpUtils.getVersionCode(getActivity());
            params.put("appType", 1);
            params.put("versionNo", versionCode);
            // Counts are updated only when isSucess is true. The error and remove callbacks do
            // nothing, so a failed request leaves the previous numbers on screen.
            utils.sendQequest("http://203.0.113.10/shop/customer/app/member/info.shtml",
                    "http://203.0.113.10/shop/customer/app/member/info.shtml", params,
                    new WebserviceUtil.ResponeseListener() {
                        @Override
                        public void onResultResponese(String strResponse, boolean isSucess) {
                            System.out.println(strResponse);
                            if (isSucess && getActivity() != null) {
                                JSONObject obj = JSONObject.parseObject(strResponse);
                                String userId = UserInfoUtils.getUserId(TabFragmentSpec4New.this.getActivity());
                                // 获取成功
                                System.out.println(userId);
                                // getIntValue yields 0 when the key is absent, so a response
                                // without these fields shows zeros.
                                int merchanttype = obj.getIntValue("merchanttype");
                                // 与本地的merchanttype不一致时，更新本地用户信息
                                String localType = UserInfoUtils.getUserValueByKey(getActivity(), "merchanttype");
                                // The local value is stored as a string, so the server int is
                                // converted to a string before comparing.
                                if (!localType.equals(merchanttype + "")) {
                                    JSONObject userInfo = UserInfoUtils.getUserInfoJson(getActivity());
                                    userInfo.put("merchanttype", merchanttype);
                                    UserInfoUtils.saveUserInfoJson(getActivity(), userInfo.toJSONString());
                                }
                                int gzPnum = obj.getIntValue("userProductAttentionCount");
                                int numstore = obj.getIntValue("userMerchantAttentionCount");
                                int numShop = obj.getIntValue("userDistributorAttentionCount");
                                collect_product_num.setText(gzPnum + "");
                                collect_store_num.setText(numstore + "");
                                collect_shop_num.setText(numShop + "");
                            }
                        }

                        @Override
                        public void onErrorResponese(WebserviceUtil.ErrorCode errorCode) {

                        }

                        @Override
                        public void onRemoveListener() {

                        }
                    });
        }

    }

    /**
     * Counts unread messages with msgType 1 whose chatTopic contains uid anywhere (LIKE with % on
     * both sides). A count of 0 hides the badge. On an exception the stack trace is printed and
     * the badge keeps its current state.
     */
    private void queryMsgNum(String uid) {
        Dao<ChatMsgBean, Integer> chatMsgDAO = DataBaseUtils.getInstance(this.getActivity()).getChatMsgDAO();
        try {
            @SuppressWarnings("unchecked")
            long size = chatMsgDAO.queryBuilder().where().like("chatTopic", "%" + uid + "%").and().eq("msgType", 1)
                    .and().eq("readed", false).countOf();
            if (size == 0) {
                msgNum.setVisibility(View.GONE);
            } else {
                msgNum.setVisibility(View.VISIBLE);
                msgNum.setText(size + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initValue() {
        boolean isLogined = UserInfoUtils.isLogin(this.getActivity());
        if (!isLogined) {
            // Logged out: shows the placeholder name and the default avatar. A stored headimgurl
            // below can still replace the avatar.
            tab4_username.setText("尚未登录");
            userImg.setImageResource(R.drawable.icon_default);
        } else {
            String nickname = UserInfoUtils.getUserValueByKey(this.getActivity(), "nickname");
            tab4_username.setText(nickname);
        }
        SharedPreferences signPreferences = getActivity().getSharedPreferences("SignInfo", Context.MODE_PRIVATE);
        String localDate = DateTimeUtil.getStringDate();
        localDate = localDate.trim();
        String uid = UserInfoUtils.getUserId(getActivity());
        // The signed state is read as a boolean under uid plus today's date, so it applies to a
        // single day. It counts only while logged in; otherwise the label falls back to "签到".
        boolean flag = signPreferences.getBoolean(uid + localDate, false);
        if (flag && isLogined) {
            tab4_qiandao.setText("已签到");
        } else {
            tab4_qiandao.setText("签到");
        }
        // A blank head image path leaves the current avatar unchanged. A non-blank one is a
        // relative path appended to the server root.
        String imgurl = UserInfoUtils.getUserValueByKey(this.getActivity(), "headimgurl").trim();
        if (!imgurl.equals("")) {
            String userImgurl = "http://203.0.113.10:8080/" + imgurl;
            ImageLoader.getInstance().displayImage(userImgurl, userImg, Globals.picOptions);
        }
        String backgroundUrl = UserInfoUtils.getUserValueByKey(getActivity(), "background");
        // A missing or empty background falls back to the bundled image.
        if (backgroundUrl != null && !backgroundUrl.equals("")) {
            backgroundUrl = "http://203.0.113.10:8080/" + GlobalUtil.getImgUrl50_50(backgroundUrl);
            ImageLoader.getInstance().displayImage(backgroundUrl, backgroundImg, Globals.picOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Runs only after loading completes, because capture() blurs whatever
                            // the view currently holds. Running earlier would blur the previous
                            // picture. It uses lighter settings than the layout-pass blur
                            // (sampling 2 and alpha 10, against 5 and 60).
                            Blurry.with(TabFragmentSpec4New.this.getActivity()).radius(10).sampling(2)
                                    .color(Color.argb(10, 96, 96, 96)).capture(backgroundImg).into(backgroundImg);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } else {
            backgroundImg.setImageResource(R.drawable.beijing);
            falg = false;
        }
    }

    private void initTitle(View view) {
        ImageView textLeft = (ImageView) view.findViewById(R.id.titlebar_left);
        ImageView textRight = (ImageView) view.findViewById(R.id.titlebar_right);
        textLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpUtils.gotoActivity(getActivity(), SettingActivity.class);
            }
        });
        textRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Started through the activity with request code 1, so the scan result arrives in
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, MainActivity.SCAN_CODE);
            }
        });
    }

    /**
     * One listener for all menu views, dispatched by view id. The login state is read once per
     * click. Most entries send a logged-out user to LoginActivity instead of the target.
     */
    private class onLeftMenuOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            boolean islogin = UserInfoUtils.isLogin(TabFragmentSpec4New.this.getActivity());
            switch (v.getId()) {
                case R.id.menu_action_store:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), DistributorMenuActivity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.menu_action_order:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), TotalOrder2Activity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.menu_action_replacement:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), ReplacementGoodsActivity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.menu_action_coupon:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), CouponActivity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;

                case R.id.tab4_userimg:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), UserInfoActivity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.tab4_username:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), UserInfoActivity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;

                // CollectActivity receives type 0 for products, 1 for stores and 2 for shops,
                // matching the three collection counters.
                case R.id.collect_product:
                    if (islogin) {
                        Bundle bd = new Bundle();
                        bd.putInt("type", 0);
                        HelpUtils.gotoActivity(getActivity(), CollectActivity.class, bd);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.collect_store:
                    if (islogin) {
                        Bundle bd = new Bundle();
                        bd.putInt("type", 1);
                        HelpUtils.gotoActivity(getActivity(), CollectActivity.class, bd);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.collect_shop:
                    if (islogin) {
                        Bundle bd = new Bundle();
                        bd.putInt("type", 2);
                        HelpUtils.gotoActivity(getActivity(), CollectActivity.class, bd);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                case R.id.menu_action_message:
                    if (islogin) {
                        HelpUtils.gotoActivity(getActivity(), MessageListActivity.class);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                // Complaint, help and the share entry below are reachable without logging in.
                case R.id.menu_action_tousu:
                    HelpUtils.gotoActivity(getActivity(), ComplainActivity.class);
                    break;
                case R.id.menu_action_help:
                    HelpUtils.gotoActivity(getActivity(), HelpCenterActivity.class);
                    break;
                case R.id.menu_action_wallet:
                    if (islogin)
                        HelpUtils.gotoActivity(TabFragmentSpec4New.this.getActivity(), WalletActivity.class);
                    else
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    break;
                case R.id.menu_action_tuijian:
                    // Shares fixed text, a download page and a logo; none of it depends on the
                    // current user.
                    String title = "乐享购物商城，注册，签到送积分，免费购物！";
                    String url = "http://www.shop.example/shop/customer/appDownload.shtml";
                    String imgUrl = "http://www.shop.example/shop/static/customer/images/logo.jpg";
                    ShareUtils.showShare(getActivity(), title, url, imgUrl);
                    break;

                case R.id.historytxt:
                    if (islogin) {
                        Bundle bd = new Bundle();
                        // Opens the history screen with type 2 in the bundle.
                        bd.putInt("type", 2);
                        HelpUtils.gotoActivity(getActivity(), HistoryActivity.class, bd);
                    } else {
                        HelpUtils.gotoActivity(getActivity(), LoginActivity.class);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
