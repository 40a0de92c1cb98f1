/*
 * Full-screen image viewer. It reads a JSON array of picture records and a start index from the
 * intent extras and shows each record's "picaddr" image as a zoomable PhotoView in a pager. An
 * "n/total" counter is kept in step with the selected page, and tapping any image closes the
 * screen with a scale-down transition. The pager's lock state is saved and restored across
 * recreation.
 */
package com.elrenia.shop.view.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerActivity extends Activity {


    /**
     * Bundle key for the pager's lock state in saved instance state.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    private MenuItem menuLockItem;
    private JSONArray picAry;
    TextView numCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        // The cast requires the layout's view_pager to be a HackyViewPager.
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        numCount =(TextView) findViewById(R.id.adapter_shopinfo_txt_numCount);
        // Extras must be present and carry "picAry" as a JSON array string. A missing "index"
        // reads as 0.
        Bundle bd = getIntent().getExtras();
        String jsonAry = bd.getString("picAry");
        int index  = bd.getInt("index");

        picAry = JSONArray.parseArray(jsonAry);

        mViewPager.setAdapter(new SamplePagerAdapter(picAry));

        if (null != savedInstanceState) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }

        // The page is set before the listener is attached, so the initial selection never reaches
        // the listener, and the counter is filled in by hand. For example, index 0 of 5 pictures
        // shows "1/5".
        mViewPager.setCurrentItem(index);
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        String currentTxt = (index+1)+"/"+picAry.size();
        numCount.setText(currentTxt);
    }




    private void toggleViewPagerScrolling() {
        if (isViewPagerActive()) {
            ((HackyViewPager) mViewPager).toggleLock();
        }
    }

    private boolean isViewPagerActive() {
        // The instanceof test is also false for null, so the explicit null check adds nothing.
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }


    @Override
    public void finish() {
        super.finish();


    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    class SamplePagerAdapter extends PagerAdapter {
        JSONArray jsonary;
        public SamplePagerAdapter(JSONArray jsonary) {
            this.jsonary = jsonary;
        }

        @Override
        public int getCount() {
            // A missing array is treated as an empty pager.
            return jsonary == null ? 0 : jsonary.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String url = jsonary.getJSONObject(position).getString("picaddr");
            // A null or empty address skips loading but still adds a blank PhotoView, so page
            // positions stay aligned with the array.
            if(null != url && !"".equals(url)){
                url = "http://203.0.113.10:8080/"+url;
                System.out.println("realUrl:"+url);
                ImageLoader.getInstance().displayImage(url, photoView, Globals.picOptions);
            }
            // PagerAdapter expects instantiateItem to add the page itself. The returned view is
            // the key that isViewFromObject and destroyItem compare and remove.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap posts message 1 instead of finishing directly, so the close runs on a
                    // later pass of the main loop.
                    mHandler.sendEmptyMessage(1);
                }
            });
            return photoView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    Handler  mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                finish();
                // The exit animation is set right after finish so the transition applies to this
                // activity's exit.
                overridePendingTransition(0, R.anim.activity_scale_center_small);
            }
        };
    };


    private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions start at 0, so 1 is added for display. For example, position 2 of 5 shows
            // "3/5".
            numCount.setText((position+1)+"/"+picAry.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
