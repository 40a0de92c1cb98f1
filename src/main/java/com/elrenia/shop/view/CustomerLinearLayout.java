/*
 * Places every view from a ListAdapter in a GridLayout with countNum columns, filling each row
 * left to right. setAdapter clears the existing children, sets the row and column counts, then
 * requests each item's view with no recycled view. Item i goes to row i / countNum, column i %
 * countNum.
 */
package com.elrenia.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListAdapter;

@SuppressLint("NewApi")
public class CustomerLinearLayout extends GridLayout {
	ListAdapter adapter ;
	int countNum =3;
	public CustomerLinearLayout(Context context) {
		super(context);
	}

	public CustomerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Only setAdapter reads this, so it must be set before the adapter to take effect.
	 */
	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}
	@SuppressLint("NewApi")
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// A null adapter is stored, but the current children stay in place.
		if(adapter ==null) return;
		this.removeAllViews();
		int ColumnCount = countNum;
		int counnumber = adapter.getCount();
		int rowCount = 0;
		// The row count rounds up: 7 items in 3 columns give 7/3+1 = 3 rows, 6 items give 2, and
		// fewer items than columns, including none, give 1.
		if(counnumber%ColumnCount != 0 && counnumber > ColumnCount){
			rowCount = counnumber/ColumnCount+1;			
		}else if(counnumber < ColumnCount) {
			rowCount = 1;         
		}else{
			rowCount=  counnumber/ColumnCount;
		}
		this.setOrientation(GridLayout.HORIZONTAL);   
		this.setRowCount(rowCount);
		this.setColumnCount(ColumnCount);
		this.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
		this.setColumnOrderPreserved(true);
		this.setRowOrderPreserved(true);
		int   w  =   MeasureSpec.makeMeasureSpec(0,   MeasureSpec.UNSPECIFIED);   
		int   h  =   MeasureSpec.makeMeasureSpec(0,   MeasureSpec.UNSPECIFIED);   
		this.measure(w,   h);   
		int   width  =   this.getMeasuredWidth();  
		int height=(int) (width/3.0);
		for(int i =0 ; i< counnumber; i++) {
			View child = adapter.getView(i, null, null);
			int columnspec = i%countNum;
			int rowspec = i/countNum;
			GridLayout.Spec rowSpec = GridLayout.spec(rowspec);
			GridLayout.Spec columnSpec = GridLayout.spec(columnspec);
			GridLayout.LayoutParams  params  =  new  GridLayout.LayoutParams(rowSpec,  columnSpec);   
			child.setLayoutParams(params);
			// FILL stretches each child across its cell.
			params.setGravity( android.view.Gravity.FILL);
			this.addView(child);
		}
	}

}
