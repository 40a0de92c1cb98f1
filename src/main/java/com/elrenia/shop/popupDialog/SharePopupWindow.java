/*
 * Bottom share sheet that dims the host activity's window to half opacity while it is built and
 * restores full opacity on dismiss. The constructor inflates the layout and fills its grid from a
 * ShareAdapter. It wires three ways to close: a release above the controller area, the cancel
 * view, and any item callback from the adapter. Every path ends in the overridden dismiss, which
 * undoes the dimming before the popup closes.
 */
package com.elrenia.shop.popupDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ShareAdapter;
import com.elrenia.shop.adapter.ShareAdapter.PopupItemClickListener;

public class SharePopupWindow extends PopupWindow {
	/**
	 * Kept so dismiss can reach the activity window and reset its alpha.
	 */
	Activity context;
	private View mMenuView,cancle;  
	private GridView mGridView;
	
    @SuppressWarnings("deprecation")
	public SharePopupWindow(Activity context)  
    {  
         super(context);  
         this.context=context;
         //set the background half transferent
         WindowManager.LayoutParams wl=context.getWindow().getAttributes();
     	 // Alpha 0.5 makes the whole activity window half transparent as soon as the popup is
     	 // constructed, before it is shown.
     	 wl.alpha=0.5f;
     	 context.getWindow().setAttributes(wl);
     	 
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
         mMenuView = inflater.inflate(R.layout.popupwindow_share, null);  
         mGridView=(GridView)mMenuView.findViewById(R.id.pup_share_girdview);
         cancle=mMenuView.findViewById(R.id.pup_share_cancle);
         //set the popupwindow's layout
         this.setContentView(mMenuView);  
         this.setWidth(LayoutParams.FILL_PARENT);  
         this.setHeight(LayoutParams.WRAP_CONTENT);  
         this.setFocusable(true);  
         this.setAnimationStyle(R.style.AnimBottom);  
         // ARGB colour with alpha 0xb0, a translucent black backdrop behind the sheet content.
         ColorDrawable dw = new ColorDrawable(0xb0000000);  
         this.setBackgroundDrawable(dw);  
         mMenuView.setOnTouchListener(new OnTouchListener() {  
                  public boolean onTouch(View v, MotionEvent event) {  
                   // The controller's top is in the content view's frame, the same frame as
                   // event.getY(). With a top of 300, a release at y 120 dismisses and a release
                   // at 350 does not.
                   int height = mMenuView.findViewById(R.id.popupwindow_controller).getTop();  
                   int y=(int) event.getY();  
                   if(event.getAction()==MotionEvent.ACTION_UP){  
                            if(y<height){  
                                    dismiss();  
                            }  
                   }                
                   // Returning true consumes every touch on the root view, including those below
                   // the controller.
                   return true;  
                  }  
         });	
         cancle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}	
         });
         //initialize the sharelayout and add some listener
         ShareAdapter adapter=new ShareAdapter(context);
         mGridView.setAdapter(adapter);
         // Picking any share item closes the sheet; position is not used here.
         adapter.setClickListener(new PopupItemClickListener() {
			@Override
			public void callBack(int position) {
				dismiss();
			}
		});
    }  
    
    @Override  
    public void dismiss() {  
        // Alpha is reset only while the popup is on screen, so a second dismiss does not touch the
        // window again.
        if (isShowing()) {  
             WindowManager.LayoutParams wl=context.getWindow().getAttributes();
             wl.alpha=1.0f;
             context.getWindow().setAttributes(wl);
        }  
        super.dismiss();  
    };	
}
