/*
 * A bottom dialog with three linked wheels for picking a province, a city and a district from the
 * local CityBean table, which it downloads and stores first when the table is empty. showDialog
 * counts the local rows: if there are any, it shows the dialog. Otherwise it requests the area
 * list, parses the JSON into CityBeans and posts message 1 to uiHandler, which starts
 * DataSaveThread to replace the table; message 2 then reports the outcome. After a download the
 * dialog is not shown, so a later showDialog call finds the stored rows. Inside the dialog, each
 * change to an upper wheel reloads the wheels below it, resets them to index 0 and keeps address
 * in step.
 */
package com.elrenia.shop.view.wheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONArray;
import com.j256.ormlite.dao.Dao;
import com.elrenia.shop.R;
import com.elrenia.shop.bean.customer.CityBean;
import com.elrenia.shop.chat.DataBaseUtils;
import com.elrenia.shop.utils.WebserviceUtil;
import com.elrenia.shop.view.CustomerToast;
import com.elrenia.shop.view.LoadingProgress;
import com.elrenia.shop.view.wheel.adapter.AbstractWheelTextAdapter;

import java.sql.SQLException;
import java.util.List;

@SuppressLint("CutPasteId")
public class CitySelectDialog extends Dialog implements OnWheelChangedListener{
	private Activity context;
	boolean titleVisiable=false;
	private View wheelTitle;
	private WheelView wh_p;
	private WheelView wh_c;
	private WheelView wh_d;


	/**
	 * Rows currently shown by the province, city and district wheels; a wheel index is an index
	 * into the matching list.
	 */
	List<CityBean> pdataList;
	List<CityBean> cdataList;
	List<CityBean> ddataList;

	//从服务器下载的全部数据
	volatile  List<CityBean> allDatas;

	LoadingProgress loadingDialog;
	/**
	 * Message codes: 1 means the request finished (a null allDatas means the download or parsing
	 * failed), 2 means the save finished with arg1 0 on success, and 3 means a request error or a
	 * removed listener. Workers post here so toasts and the progress dialog run on the thread that
	 * built the dialog.
	 */
	Handler uiHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				if(allDatas!=null){

					loadingDialog= LoadingProgress.getInstance();

					loadingDialog.showRoundProcessDialog(context);

					// Saving runs off the handler thread while the round progress dialog is
					// visible; message 2 dismisses it.
					DataSaveThread dataSaveThread=new DataSaveThread(allDatas);
					dataSaveThread.start();

				}else{
					CustomerToast.showToast(context, "数据下载失败!");
				}
			}else if(msg.what==2){
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog=null;
				}
				if(msg.arg1!=0){
					CustomerToast.showToast(context, "数据下载失败!");
				}else{
					CustomerToast.showToast(context, "数据初始化完成!");
				}
			}else if(msg.what==3){
				CustomerToast.showToast(context, "数据下载失败!");
			}
		};
	};

	/**
	 * Replaces the whole local CityBean table with the downloaded rows. It then posts message 2,
	 * with arg1 set to 1 when saving threw.
	 */
	private class DataSaveThread extends Thread{

		//省市区
		List<CityBean> allDatas;

		private boolean saved;

		public  DataSaveThread(List<CityBean> allDatas) {
			this.allDatas=allDatas;
		}

		public void run() {
			DataBaseUtils.getInstance(context).getCityDAO();
			saveDataBase();
			// saved stays false if saveDataBase threw, which gives arg1 1 and the failure toast.
			uiHandler.obtainMessage(2, saved?0:1, 0).sendToTarget();
		};

		private void saveDataBase(){
			SQLiteDatabase db=DataBaseUtils.getInstance(context).getWritableDatabase();

			// The delete and every insert share one transaction. If any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows
			// survive.
			db.beginTransaction();
			SQLiteStatement sqlListStatment=null;
			try {
				String deleteSql="delete from CityBean";
				db.execSQL(deleteSql);
				String sql="insert into CityBean(cid,id,code,level,name,parentid) values (?,?,?,?,?,?)";
				sqlListStatment=db.compileStatement(sql);
				for(int i=0;i<allDatas.size();i++){
					CityBean bean=allDatas.get(i);
					// cid is the list position, so a download of n rows gets cid 0 to n-1.
					sqlListStatment.bindLong(1,i);//cid
					sqlListStatment.bindString(2,bean.getId());//id
					sqlListStatment.bindLong(3,bean.getCode());//		code
					sqlListStatment.bindLong(4,bean.getLevel());//		level
					sqlListStatment.bindString(5,bean.getName());//		name
					sqlListStatment.bindString(6,bean.getParentid());//		parentid
					sqlListStatment.executeInsert();
				}
				db.setTransactionSuccessful();//事务是否成功
				saved=true;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if(sqlListStatment!=null){
					sqlListStatment.close();
				}
				db.endTransaction();
			}
		}
	}

	private SelectCallBack selectCallBack;

	public CitySelectDialog(Activity context,boolean titleVisiable) {
		super(context,R.style.MyDialogStyleBottom);
		this.context=context;
		this.titleVisiable=titleVisiable;
		setCanceledOnTouchOutside(true);
		System.out.println("CitySelectDialog");
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wheel_three);

		wheelTitle=findViewById(R.id.wheel_title);
		wh_p = (WheelView) findViewById(R.id.first);
		wh_c= (WheelView) findViewById(R.id.second);
		wh_d= (WheelView) findViewById(R.id.third);
		wh_p.addChangingListener(this);
		wh_c.addChangingListener(this);
		wh_d.addChangingListener(this);

		View submit=findViewById(R.id.btn_submit);
		View cancle=findViewById(R.id.btn_cancle);
		if(titleVisiable){
			wheelTitle.setVisibility(View.VISIBLE);
		}else{
			wheelTitle.setVisibility(View.GONE);
		}


		// This must follow the findViewById calls and the listener setup, because pChanged fills
		// wh_c and wh_d.
		queryDataP();

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectCallBack!=null)
					selectCallBack.clickCallback(address);
				dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		System.out.println("oncreate");
	}
	private void queryDataP() {
		Dao<CityBean, Integer> dao=DataBaseUtils.getInstance(context).getCityDAO();
		try {
			// Top-level rows are the ones whose parentid is "0"; lower levels are fetched by the
			// parent's id.
			pdataList=dao.queryBuilder().where().eq("parentid", "0").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CityBean ptarys[]=new CityBean[pdataList.size()];
		wh_p.setViewAdapter(new cityAryAdapter<CityBean>(context, pdataList.toArray(ptarys)));
		if(pdataList!=null&&pdataList.size()>0){
			// Selecting index 0 cascades: the first province, then its first city, then that
			// city's first district fill address[0], address[1] and address[2].
			pChanged(0);
		}
	}

	private void queryDataC(String parentid) {
		Dao<CityBean, Integer> dao=DataBaseUtils.getInstance(context).getCityDAO();
		try {
			cdataList=dao.queryBuilder().where().eq("parentid", parentid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CityBean ctarys[]=new CityBean[cdataList.size()];
		wh_c.setViewAdapter(new cityAryAdapter<CityBean>(context, cdataList.toArray(ctarys)));
	}

	private void queryDataD(String parentid) {
		Dao<CityBean, Integer> dao=DataBaseUtils.getInstance(context).getCityDAO();
		try {
			ddataList=dao.queryBuilder().where().eq("parentid", parentid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		CityBean dtarys[]=new CityBean[ddataList.size()];
		wh_d.setViewAdapter(new cityAryAdapter<CityBean>(context, ddataList.toArray(dtarys)));
	}

	@Override
	public void show() {
		super.show();
	}

	public void showDialog(){

		boolean flag=loadingData();
		if(flag){
			show();
		}else{
			requestServer();
		}
	}

	/**
	 * Returns true when the table has at least one row. A failed count leaves size at 0, so the
	 * caller falls back to a download.
	 */
	private boolean loadingData(){
		Dao<CityBean,Integer> dao= DataBaseUtils.getInstance(context).getCityDAO();
		long size=0;
		try {
			size=dao.queryBuilder().countOf();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if(size>0)
			return true;

		return false;
	}

	private void requestServer(){
		CustomerToast.showToast(context, "数据正在初始化，请稍后...");
		WebserviceUtil utils = WebserviceUtil.getInstance(context);
		utils.setDialogEnable(true,context);
		utils.sendQequest("http://203.0.113.10/shop/common/app/queryAreaList.shtml", null, null, new WebserviceUtil.ResponeseListener() {

			@Override
			public void onResultResponese(String strResponse,boolean isSuccess) {
				System.out.println(strResponse);
				//获取返回结果
				List<CityBean> datas=null;
				if(isSuccess){
					try {
						// A parse failure leaves datas null, which the handler reports as
						// "数据下载失败!".
						datas=JSONArray.parseArray(strResponse, CityBean.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				allDatas=datas;
				System.out.println(allDatas==null?0:allDatas.size());
				uiHandler.sendEmptyMessage(1);

			}

			@Override
			public void onRemoveListener() {
				uiHandler.sendEmptyMessage(3);
			}

			@Override
			public void onErrorResponese(WebserviceUtil.ErrorCode error) {
				uiHandler.sendEmptyMessage(3);
			}
		});
	}





	public	View getWheelTitle(){
		return wheelTitle;
	}

	public	interface  SelectCallBack{
		void clickCallback(CityBean[] address);
	}


	/**
	 * Slot 0 holds the province, slot 1 the city and slot 2 the district, updated as the wheels
	 * change.
	 */
	CityBean [] address=new CityBean[3];
	public CityBean[] getAddress() {
		return address;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The three wheels share this listener, so the view id tells them apart.
		switch (wheel.getId()) {
		case R.id.first:
			pChanged(newValue);
			break;
		case R.id.second:
			cChanged(newValue);
			break;
		case R.id.third:
			// The size check keeps an index beyond the loaded districts from changing address[2].
			if(ddataList!=null&&ddataList.size()>newValue){
				address[2]=ddataList.get(newValue);
			}
			break;
		}

	}

	private void pChanged(int newValue) {

		if(pdataList!=null&&pdataList.size()>newValue){
			address[0]=pdataList.get(newValue);
			queryDataC(pdataList.get(newValue).getId());
			// cChanged(0) is called directly below, so the district wheel is reloaded for the new
			// city list.
			wh_c.setCurrentItem(0);
			cChanged(0);
		}
	}

	private void cChanged(int newValue) {
		if(cdataList!=null&&cdataList.size()>newValue){
			address[1]=cdataList.get(newValue);
			queryDataD(cdataList.get(newValue).getId());
			wh_d.setCurrentItem(0);
			// When the chosen city has no districts, address[2] keeps its previous value.
			if(ddataList!=null&&ddataList.size()>0){
				address[2]=ddataList.get(0);
			}
		}
	}


	public void setSelectCallBack(SelectCallBack selectCallBack) {
		this.selectCallBack = selectCallBack;
	}


	/**
	 * Shows each item's getName(). Items must be CityBeans, because both getters cast to CityBean.
	 */
	public class cityAryAdapter<T> extends AbstractWheelTextAdapter {
		// City items
		private T items[];

		/**
		 * Constructor
		 */
		public cityAryAdapter(Context context,T items[]) {
			super(context);

			this.items = items;

		}


		@Override
		public CharSequence getItemText(int index) {

			String text=null;
			// An index outside 0..length-1 yields null text.
			if (index >= 0 && index < items.length) {
				CityBean item = (CityBean) items[index];
				text = item.getName();
			}


			return text;
		}

		public CityBean getItemObj(int index){

			// The index must lie within 0..getItemsCount()-1; unlike getItemText, this method does
			// not check it.
			return (CityBean) items[index];
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}
	}


}
