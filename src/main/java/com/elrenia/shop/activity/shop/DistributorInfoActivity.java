/*
 * Shows one merchant's shop page: a header built from the merchant record, then a list whose
 * adapter holds a product list and a recommendation list, switched by radio tabs. onCreate wires
 * the tabs and the paging list, then reqeustData fetches the merchant, products and
 * recommendations once. The header, adapter and load-more exist only after that response, so
 * paging and tab switching rely on it having arrived. Load-more calls reqeustDataPage, which pages
 * whichever list loadUrl currently names and keeps a separate page counter for each list. The
 * header also drives follow and unfollow, joining as a sub-distributor, and opening a chat.
 */
package com.elrenia.shop.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.activity.login.LoginActivity;
import com.elrenia.shop.activity.shop.menu.ChatActivity;
import com.elrenia.shop.adapter.shop.tab2.DistributorInfoAdapter;
import com.elrenia.shop.popupDialog.dialog.ConfirmDialogPup;
import com.elrenia.shop.utils.GlobalUtil;
import com.elrenia.shop.utils.Globals;
import com.elrenia.shop.utils.HelpUtils;
import com.elrenia.shop.utils.UserInfoUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.xlist.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class DistributorInfoActivity extends BaseActivity implements DistributorInfoAdapter.ChangeRadioListener {

    private RadioGroup mGroup;
    private XListView xListView;
    private DistributorInfoAdapter adapter;
    private JSONObject merchant;
    private String merchantId;
    private JSONArray productList;
    private JSONArray recommendList;
    private TextView join;
    /**
     * Tells MyListener which label and tag to apply after a successful request: 1 means the user
     * just followed, 2 means the user just unfollowed.
     */
    public final int typeGZ = 1;
    public final int typeQXGZ = 2;
    /**
     * Endpoint used by reqeustDataPage. The radio listener reassigns it, and it is compared
     * against the product URL to decide which list and page counter a load-more belongs to.
     */
    private String loadUrl = "http://203.0.113.10/shop/customer/app/distributorProduct.shtml";
    /**
     * Both counters start at 1 because the initial reqeustData response counts as page 1 of each
     * list. Each load-more increments first, so the first load-more asks for page 2.
     */
    private int productPageId = 1;
    private int recommendPageId = 1;
    /**
     * False only while changeRadio checks a tab from code, so the check listener does not echo the
     * change back into the adapter and jump the list.
     */
    private boolean changeFlag = true;
    /**
     * Pinned copy of the tab bar that sits outside the list, shown and hidden by the scroll
     * listener.
     */
    private RelativeLayout radioGroupRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_info);
        radioGroupRel = (RelativeLayout) findViewById(R.id.radioGroupRel);
        mGroup = (RadioGroup) findViewById(R.id.radio_group);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reached with changeFlag true only for taps on the pinned tabs. The adapter's
                // in-list tab row is synced, and the list scrolls to position 2, the same index at
                // which onScroll keeps the pinned bar visible.
                if (changeFlag) {
                    adapter.changeCheck(checkedId);
                    xListView.setSelection(2);
                }
                // Selects the endpoint for the next load-more. Both page counters are kept, so
                // switching back resumes that list where it left off.
                switch (checkedId) {
                case R.id.radio1:
                    loadUrl = "http://203.0.113.10/shop/customer/app/distributorProduct.shtml";
                    break;
                case R.id.radio2:
                    loadUrl = "http://203.0.113.10/shop/customer/app/distributorRecommend.shtml";
                    break;

                default:
                    break;
                }
            }
        });
        xListView = (XListView) findViewById(R.id.xlistview);
        // Both start disabled, and load-more is enabled only once reqeustData has built the
        // adapter.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                reqeustDataPage();
            }
        });
        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pinned tab bar is shown once the in-list tab row has reached the top
                if (firstVisibleItem >= 2) {
                    radioGroupRel.setVisibility(View.VISIBLE);
                } else {
                    radioGroupRel.setVisibility(View.GONE);
                }

            }
        });
        // DistributorMenuActivity passes the logged-in user's own id here to show that user's
        // shop.
        merchantId = getIntent().getStringExtra("merchantId");
        reqeustData();
    }

    /**
     * Must run after merchant is parsed, because every field is read from it. It also stores the
     * join view in a field so reqeustJoin can hide it later.
     */
    private View initHead() {
        View inflate = View.inflate(getApplicationContext(), R.layout.adapter_distributor_info_top, null);
        ImageView background = (ImageView) inflate.findViewById(R.id.background);
        ImageView headimgurl = (ImageView) inflate.findViewById(R.id.headimgurl);
        TextView nickname = (TextView) inflate.findViewById(R.id.nickname);
        TextView shop_summary = (TextView) inflate.findViewById(R.id.shop_summary);
        TextView salecount = (TextView) inflate.findViewById(R.id.salecount);
        TextView fans = (TextView) inflate.findViewById(R.id.fans);
        TextView gz = (TextView) inflate.findViewById(R.id.gz);
        LinearLayout chat = (LinearLayout) inflate.findViewById(R.id.chat);
        join = (TextView) inflate.findViewById(R.id.join);

        String bg_distru = merchant.getString("background");
        if (bg_distru != null && !bg_distru.equals("")) {
            // Stored image paths are relative. They go through GlobalUtil.getImgUrl100_100 and get
            // the image server prefix, while a missing or empty path falls back to a bundled
            // drawable.
            ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(bg_distru), background, Globals.picOptions);
        } else {
            background.setImageResource(R.drawable.beijing);
        }

        String hostImg = merchant.getString("headimgurl");
        if (hostImg != null && !hostImg.equals("")) {
            ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/" + GlobalUtil.getImgUrl100_100(hostImg), headimgurl, Globals.picOptions);
        } else {
            headimgurl.setImageResource(R.drawable.icon_default);
        }
        nickname.setText(merchant.getString("nickname"));
        if (StringUtils.isNotEmpty(merchant.getString("shop_summary"))) {
            shop_summary.setText(merchant.getString("shop_summary"));
        } else {
            shop_summary.setVisibility(View.GONE);
        }
        salecount.setText(merchant.getString("salecount"));
        fans.setText(merchant.getString("fans"));
        // ifgz 0 means not followed. The gz view's tag holds the current follow state as a
        // Boolean, which the click handler reads and MyListener updates after success.
        int ifgz = merchant.getInteger("ifgz");
        if (ifgz == 0) {
            gz.setText("+关注");
            gz.setTag(false);
        } else {
            gz.setText("已关注");
            gz.setTag(true);
        }
        gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean islogin = UserInfoUtils.isLogin(getApplicationContext());
                if (!islogin) {
                    HelpUtils.gotoActivity(DistributorInfoActivity.this, LoginActivity.class);
                } else {
                    // Tag true sends gzFlag "0" to unfollow, and tag false sends "1" to follow.
                    // The label changes only in MyListener after the server succeeds, not here.
                    boolean flag = (Boolean) v.getTag();
                    WebserviceUtil utils = WebserviceUtil.getInstance(DistributorInfoActivity.this);
                    utils.setDialogEnable(true, DistributorInfoActivity.this);
                    String merchant_id = merchant.getString("merchant_id");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("merchantId", merchant_id);
                    if (flag) {
                        params.put("gzFlag", "0");
                        utils.sendQequest("http://203.0.113.10/shop/customer/app/praiseMerchant.shtml", "", params, new MyListener((TextView) v, typeQXGZ));
                    } else {
                        params.put("gzFlag", "1");
                        utils.sendQequest("http://203.0.113.10/shop/customer/app/praiseMerchant.shtml", "", params, new MyListener((TextView) v, typeGZ));
                    }
                }
            }
        });
        // Users who are already distributors get no join button.
        if (UserInfoUtils.isDistributor(getApplicationContext())) {
            join.setVisibility(View.GONE);
        } else {
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean islogin = UserInfoUtils.isLogin(getApplicationContext());
                    if (!islogin) {
                        HelpUtils.gotoActivity(DistributorInfoActivity.this, LoginActivity.class);
                    } else {
                        ConfirmDialogPup confirmDialogPup = new ConfirmDialogPup(DistributorInfoActivity.this);
                        // Joining needs confirmation because the dialog states it cannot be
                        // changed later.
                        confirmDialogPup.showDialog("您确定成为\"" + merchant.getString("nickname") + "\"的下级分销商吗？加入后将不可更改！");
                        confirmDialogPup.setOnPositiveClickListener(new ConfirmDialogPup.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                reqeustJoin();
                            }
                        });
                    }
                }
            });
        }

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toUserId = merchant.getString("merchant_id");
                String toNickName = merchant.getString("nickname");
                String toUserImg = merchant.getString("headimgurl");
                Bundle bd = new Bundle();
                bd.putString("toUserId", toUserId);
                bd.putString("toNickName", toNickName);
                bd.putString("toUserImg", toUserImg);
                HelpUtils.gotoActivity(DistributorInfoActivity.this, ChatActivity.class, bd);
            }
        });
        return inflate;
    }

    /**
     * merchantId is sent through setParams while the params argument is null. On success, the join
     * button is hidden and the stored user info is rewritten with merchanttype 2, so the local
     * profile reflects the new type without another fetch.
     */
    public void reqeustJoin() {
        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        utils.setDialogEnable(true, this);
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("merchantId", merchantId);
        utils.setParams(true, hashmap);
        utils.sendQequest("http://203.0.113.10/shop/customer/distribution.shtml", "", null, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese(String strResponse, boolean success) {
                if (success) {
                    CustomerToast.showToast(getApplicationContext(), "加入成功");
                    join.setVisibility(View.GONE);
                    JSONObject userInfoJson = UserInfoUtils.getUserInfoJson(getApplicationContext());
                    userInfoJson.put("merchanttype", 2);
                    UserInfoUtils.saveUserInfoJson(getApplicationContext(), userInfoJson.toJSONString());
                } else {
                    CustomerToast.showToast(getApplicationContext(), "加入失败");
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

    /**
     * Initial load. The response handler parses merchant, adds the header, and keeps both arrays.
     * Paging later appends to these same array objects. It then creates the adapter with this
     * activity as its tab listener and enables load-more.
     */
    public void reqeustData() {
        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        utils.setDialogEnable(true, this);
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        String userId = UserInfoUtils.getUserId(getApplicationContext());
        hashmap.put("userId", userId);
        hashmap.put("merchantId", merchantId);
        utils.sendQequest("http://203.0.113.10/shop/customer/app/distributorInfo.shtml", "", hashmap, new WebserviceUtil.ResponeseListener() {
            @Override
            public void onResultResponese(String strResponse, boolean success) {
            	JSONObject jsonObject = JSONObject.parseObject(strResponse);
            	merchant = jsonObject.getJSONObject("merchant");
            	// The header is added before setAdapter, because ListView on older Android
            	// versions rejects headers added after an adapter is set.
            	xListView.addHeaderView(initHead());
            	productList = jsonObject.getJSONArray("productList");
            	recommendList = jsonObject.getJSONArray("recommendList");
            	adapter = new DistributorInfoAdapter(DistributorInfoActivity.this,productList,recommendList);
            	adapter.setListener(DistributorInfoActivity.this);
            	xListView.setAdapter(adapter);
            	xListView.setPullLoadEnable(true);
            }

            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {
            }

            @Override
            public void onRemoveListener() {
            }
        });
    }

    /**
     * The page counter advances before the request is sent. For example, productPageId 1 sends
     * pageId 2 and stores 2; on error it drops back to 1, so the next attempt asks for page 2
     * again.
     */
    public void reqeustDataPage() {
        WebserviceUtil utils = WebserviceUtil.getInstance(getApplicationContext());
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        String userId = UserInfoUtils.getUserId(getApplicationContext());
        hashmap.put("userId", userId);
        hashmap.put("merchantId", merchantId);
        int pageId;
        // Captured as final so the response lands in the list that was requested, even if the tab
        // changes while the request is in flight.
        final boolean isProduct = loadUrl.equals("http://203.0.113.10/shop/customer/app/distributorProduct.shtml");
        if (isProduct) {
            pageId = productPageId + 1;
            productPageId =pageId;
        } else {
            pageId = recommendPageId + 1;
            recommendPageId =pageId;
        }
        hashmap.put("pageId",pageId);
        hashmap.put("pageSize", Globals.pageSize);
        utils.sendQequest(loadUrl, "", hashmap, new WebserviceUtil.ResponeseListener() {
        	@Override
        	public void onResultResponese(String strResponse, boolean success) {
        		
        		JSONObject jsonObject = JSONArray.parseObject(strResponse);
        		if (isProduct) {
        			// New items are appended to the arrays the adapter already holds. The third
        			// argument is 0 or 1, matching the list that grew.
        			productList.addAll(jsonObject.getJSONArray("productList"));
        			adapter.update(productList,recommendList,0);
        		}else{
        			recommendList.addAll(jsonObject.getJSONArray("recommendList"));
        			adapter.update(productList,recommendList,1);
        		}
        		// stopLoadMore is called on every outcome, including removal, so the footer never
        		// stays in its loading state.
        		xListView.stopLoadMore();
        	}
        	
            @Override
            public void onErrorResponese(WebserviceUtil.ErrorCode error) {
            	if (isProduct) {
            		productPageId--;
            	} else {
            		recommendPageId--;
            	}
            	xListView.stopLoadMore();
            }

            @Override
            public void onRemoveListener() {
            	xListView.stopLoadMore();
            }
        });
    }

    /**
     * Carries the follow button and the requested action into the async response. Only a success
     * flips the tag and label to the new state, so a failed request leaves the old state shown.
     */
    private class MyListener implements WebserviceUtil.ResponeseListener {
        TextView v;
        int type;

        public MyListener(TextView v, int type) {
            this.v = v;
            this.type = type;
        }

        @Override
        public void onResultResponese(String strResponse, boolean success) {
            if (success) {
                if (type == typeGZ)
                    {v.setTag(true);
                    v.setText("已关注");}
                else if (type == typeQXGZ)
                	{v.setTag(false);
                    v.setText("+关注");}
            }
        }

        @Override
        public void onErrorResponese(WebserviceUtil.ErrorCode error) {
            // Drops the view reference once the request ends without a result.
            v = null;
        }

        @Override
        public void onRemoveListener() {
            v = null;
        }
    }

    /**
     * Called by the adapter when its in-list tab row changes. The pinned group is checked with
     * changeFlag off, so the check listener only updates loadUrl and does not call back into the
     * adapter.
     */
    @Override
    public void changeRadio(int id) {
        changeFlag = false;
        mGroup.check(id);
        changeFlag = true;
    }

}
