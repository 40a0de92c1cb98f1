/*
 * A bottom dialog with year, month and day wheels that opens on today's date. The year wheel lists
 * START_YEAR up to END_YEAR-1, the month wheel lists 1 to 12, and the day wheel is rebuilt with
 * 31, 30, 29 or 28 entries from the month and the leap-year rule. On each change it refreshes the
 * zero-padded year_num, month_num and day_num strings, passes them to wheelData and then copies
 * them into dateAry. The wheels exist only after onCreate, so setDateAry must come after the
 * dialog has been created.
 */
package com.elrenia.shop.view.wheel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elrenia.shop.R;
import com.elrenia.shop.view.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressLint("CutPasteId")
public class NewtimeDialog extends Dialog implements OnWheelChangedListener{
	/**
	 * The year wheel index is year - START_YEAR, so 2024 sits at index 54. END_YEAR is static, so
	 * setENDYEAR affects every dialog whose initView runs afterwards.
	 */
	private static int START_YEAR = 1970, END_YEAR = 2100;
	private Context context;
	boolean titleVisiable;
	private View wheelTitle;

	private WheelView wh_year;                                                                                                
	private WheelView wh_month;
	private WheelView wh_day;
	private List<String> year_list;
	private List<String> month_list;
	private List<String> day_list;
	private int year;
	/**
	 * month is 0-based (0-11) to match both Calendar and the month wheel index.
	 */
	private int month;
	private int day;

	private String year_num;
	private String month_num;
	private String day_num;
	private List<String> list_big;
	private List<String> list_little;
	
	public	WheelData wheelData;
	/**
	 * Holds year, month and day as strings; it is filled only by onChanged or setDateAry.
	 */
	String [] dateAry=new String[3];
	public NewtimeDialog(Context context,boolean titleVisiable) {
		super(context,R.style.MyDialogStyleBottom);
		this.context=context;
		setCanceledOnTouchOutside(true);
		this.titleVisiable=titleVisiable;
	}
	
	public	void setWheelData(WheelData data){
		this.wheelData=data;
	}
	
	
	public static void setENDYEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	public	View getWheelTitle(){
		return wheelTitle;
	}
	
	
	public String[] getDateAry() {
		return dateAry;
	}

	/**
	 * Expects {year, month 1-12, day}, for example {"2024","03","15"}, which selects year index
	 * 54, month index 2 and day index 14. Integer.parseInt throws on text that is not a number.
	 */
	public void setDateAry(String[] dateAry) {
		this.dateAry = dateAry;
		year=Integer.parseInt(dateAry[0]);
		month=Integer.parseInt(dateAry[1])-1;
		day=Integer.parseInt(dateAry[2]);
		wh_year.setCurrentItem(year-START_YEAR);
		wh_month.setCurrentItem(month);
		wh_day.setCurrentItem(day-1);
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wheel_three);
		Calendar c = Calendar.getInstance();  
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);//0-11  
		day = c.get(Calendar.DAY_OF_MONTH);
		year_num=year+"";
		// month is 0-based, so any value above 8 is month 10 or later and needs no padding: 2
		// gives "03" and 10 gives "11".
		month_num=month>8?String.valueOf(month + 1):"0"+(month + 1);
		day_num=day>9?String.valueOf(day):"0"+day;

		wheelTitle=findViewById(R.id.wheel_title);
		wh_year = (WheelView) findViewById(R.id.first);
		wh_month = (WheelView) findViewById(R.id.second);
		wh_day = (WheelView) findViewById(R.id.third);
		
		initView();
		if(titleVisiable){
			wheelTitle.setVisibility(View.VISIBLE);
		}else{
			wheelTitle.setVisibility(View.GONE);
		}
	}

	private void initView() {
		year_list = new ArrayList<String>();
		month_list = new ArrayList<String>();
		// Months with 31 days and months with 30 days; any other month is February.
		String[] months_big= { "1", "3", "5", "7", "8", "10", "12" }; 
		String[] months_little = { "4", "6", "9", "11" };	
		list_big = Arrays.asList(months_big);
		list_little = Arrays.asList(months_little);

		wh_year.addChangingListener(this);
		wh_month.addChangingListener(this);
		wh_day.addChangingListener(this);

		//年
		for (int i = START_YEAR; i < END_YEAR; i++) {
			year_list.add(String.valueOf(i)+"年");  
                
        }  
		//月
		for (int i = 1; i < 13; i++) {
			month_list.add(String.valueOf(i)+"月");  
		}

		wh_year.setViewAdapter(new ArrayWheelAdapter<String>(context, year_list.toArray(new String[year_list.size()])));  
		wh_month.setViewAdapter(new ArrayWheelAdapter<String>(context, month_list.toArray(new String[month_list.size()])));

		// The loop bounds set the length: i<32 gives days 1-31, i<31 gives 1-30, i<30 gives 1-29
		// and i<29 gives 1-28.
		if (list_big.contains(String.valueOf(month+1))) {  
		    day_list= new ArrayList<String>();  
		    for (int i = 1; i < 32; i++) { 
		    	day_list.add(String.valueOf(i)+"日");  
		    }  
		    wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
		} else if(list_little.contains(String.valueOf(month+1))){   
		    day_list= new ArrayList<String>();  
		    for (int i = 1; i < 31; i++) {  
		    	day_list.add(String.valueOf(i)+"日");  
		    }  
		    wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
		} else {  
		    // The Gregorian leap rule, with && binding tighter than ||: 2024 and 2000 are leap
		    // years, 1900 is not, and only leap years get 29 February days.
		    if (year % 4 == 0 && year % 100 != 0  || year % 400 == 0) {  
		    	day_list= new ArrayList<String>();  
			    for (int i = 1; i < 30; i++) {  
			    	day_list.add(String.valueOf(i)+"日");  
			    }  
			    wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
		    } else {  
		    	day_list= new ArrayList<String>();  
			    for (int i = 1; i < 29; i++) {  
			    	day_list.add(String.valueOf(i)+"日");  
			    }  
			    wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
		    }
		}  

		wh_year.setCurrentItem(year - START_YEAR);
		wh_month.setCurrentItem(month);  
		// Wheel indexes are 0-based, so day 15 is index 14.
		wh_day.setCurrentItem(day-1);

		
		wh_year.setVisibleItems(5);
		wh_month.setVisibleItems(5);
		wh_day.setVisibleItems(5);
		// Cyclic wheels wrap around, so scrolling past the last item returns to the first.
		wh_year.setCyclic(true);
		wh_month.setCyclic(true);
		wh_day.setCyclic(true);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		switch (wheel.getId()) {
		  case R.id.first:
			  // When the year changes, the current month decides the day count, and only February
			  // depends on the new year.
			  if (list_big.contains(String.valueOf(wh_month.getCurrentItem()+1))) {  
			      day_list= new ArrayList<String>();  
			      for (int i = 1; i < 32; i++) { 
			    	  day_list.add(String.valueOf(i)+"日");  
			      }  
			      wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
			  } else if(list_little.contains(String.valueOf(wh_month.getCurrentItem()+1))) {  
				  day_list= new ArrayList<String>();  
				  for (int i = 1; i < 31; i++) {  
					  day_list.add(String.valueOf(i)+"日");  
				  }  
				  wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
			  } else {  
			      // START_YEAR + newValue is the newly selected year, since newValue is the year
			      // wheel index.
			      if ((START_YEAR + newValue) % 4 == 0 && (START_YEAR + newValue) % 100 != 0  || (START_YEAR + newValue) % 400 == 0) {  
			    	  day_list= new ArrayList<String>();  
			    	  for (int i = 1; i < 30; i++) {  
			    		  day_list.add(String.valueOf(i)+"日");  
			    	  }  
			    	  wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
			      } else {  
			    	  day_list= new ArrayList<String>();  
			    	  for (int i = 1; i < 29; i++) {  
			    		  day_list.add(String.valueOf(i)+"日");  
			    	  }  
			    	  wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
			      }  
			  }
			  year_num=String.valueOf(START_YEAR + newValue);
			  break;
		  case R.id.second:
			  if (list_big.contains(String.valueOf(newValue + 1))) {  
			      day_list= new ArrayList<String>();  
			      for (int i = 1; i < 32; i++) { 
			    	  day_list.add(String.valueOf(i)+"日");  
			      }  
			      wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
			  } else if(list_little.contains(String.valueOf(newValue + 1))) {  
				  day_list= new ArrayList<String>();  
				  for (int i = 1; i < 31; i++) {  
					  day_list.add(String.valueOf(i)+"日");  
				  }  
				  wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
			  } else {  
				  // The year comes from the year wheel's current index, because newValue here is
				  // the month index.
				  if (((wh_year.getCurrentItem()+START_YEAR) % 4 == 0) && ((wh_year.getCurrentItem()+START_YEAR) % 100 != 0) || ((wh_year.getCurrentItem()+START_YEAR) % 400 == 0)) {  
					  day_list= new ArrayList<String>();  
					  for (int i = 1; i <30; i++) {  
						  day_list.add(String.valueOf(i)+"日");  
					  }  
					  wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
				  } else {  
					  day_list= new ArrayList<String>();  
					  for (int i = 1; i <29; i++) {  
						  day_list.add(String.valueOf(i)+"日");  
					  }  
					  wh_day.setViewAdapter(new ArrayWheelAdapter<String>(context, day_list.toArray(new String[day_list.size()])));  
				  }  
			  }
			  // newValue is the month index 0-11: 8 gives "09" and 9 gives "10".
			  month_num=newValue>8?String.valueOf(newValue + 1):"0"+(newValue + 1);
			  break;
		  case R.id.third:
			  // The day index is 0-based, so index 0 gives "01" and index 9 gives "10".
			  day_num=newValue>8?String.valueOf(newValue + 1):"0"+(newValue + 1);
			  break;
		}
		// The callback runs before dateAry is updated, so getDateAry called inside it still
		// returns the previous date.
		if(wheelData!=null)
			wheelData.getData(year_num,month_num,day_num);
		
		dateAry[0]=year_num;
		dateAry[1]=month_num;
		dateAry[2]=day_num;
	}

}
