/*
 * Label editor. It receives the current labels under "lableList", shows them in a LableGridAdapter
 * grid with the same labels checked, and lets the user type new labels of up to seven characters
 * and add them. The 完成 button returns the checked labels under Lable_RESULT with RESULT_OK.
 * initTitle reads the extras, so it has to run before the adapter is built in onCreate.
 */
package com.elrenia.shop.activity.store.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;
import com.elrenia.shop.adapter.store.LableGridAdapter;
import com.elrenia.shop.view.CustomerToast;

import java.util.ArrayList;

/**
 * 
 * @description 管理加入商品的标签的编辑界面
 */
public class LableActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Key under which AddGoodsActivity reads the returned label list.
	 */
	public final static String Lable_RESULT = "LableChecked";
	private LableGridAdapter adapter; // gridview的适配器
	private ImageView clearBtn; // 清楚文本框按钮
	private EditText editText; // 文本编辑框
	private TextView addBtn; // 添加视图
	// 上个界面传递过来的标签列表
	private ArrayList<String> lableList;
	// 最终的结果列表
	private ArrayList<String> resultList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity_lable);
		GridView mGridView = (GridView) findViewById(R.id.lable_gridView);
		clearBtn = (ImageView) findViewById(R.id.lable_clear_btn);
		editText = (EditText) findViewById(R.id.lable_editor);
		addBtn = (TextView) findViewById(R.id.lable_add);
		// initTitle fills lableList, which the adapter below needs; if the order were reversed,
		// the adapter would receive null.
		initTitle();
		initEvent();
		adapter = new LableGridAdapter(this, lableList);
		mGridView.setAdapter(adapter);
		// 加载原有数据
		if(resultList != null && lableList != null){
			adapter.setCheckedList(resultList);
		}
	}

	private void initTitle() {
		TextView textright = (TextView) findViewById(R.id.lable_title_right);
		textright.setText("完成");
		textright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				resultList = adapter.getCheckedList();
				// A null checked list is turned into an empty one, so the caller always receives a
				// list. In AddGoodsActivity an empty list clears the label text.
				if(resultList == null){
					resultList = new ArrayList<String>();
				}
				data.putStringArrayListExtra(Lable_RESULT,resultList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		lableList = getIntent().getStringArrayListExtra("lableList");
		// The incoming labels serve both as the full list and as the initially checked set.
		resultList = getIntent().getStringArrayListExtra("lableList");
		if (lableList == null) {
			lableList = new ArrayList<String>();
		}
	}
	private void initEvent(){
		clearBtn.setOnClickListener(this);
		editText.addTextChangedListener(new EditChangedListener());
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lable_clear_btn:// 清楚编辑框的内容
			// Acts only while the button is visible, that is, while the box holds text.
			if(clearBtn.getVisibility() == View.VISIBLE){
				editText.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.lable_add: // 添加一个视图到底部
			// 先判断是否可以添加
			if(!editText.getText().toString().equals("")){
				lableList.add(editText.getText().toString());
				adapter.notifyDataSetChanged();
				editText.setText("");
			}else{
				CustomerToast.showToast(this, "不能添加空标签！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑框的监听事件处理
	 * 
	 */
	private class EditChangedListener implements TextWatcher {
		private CharSequence temp; // 监听前的文本
		/**
		 * Upper limit on label length, checked after every edit.
		 */
		private final int charMaxNum = 7;// 输入最大的标签字符数
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// When the text is over the limit, the span from one before the cursor to the
			// selection end is removed. For example, typing an eighth character leaves the cursor
			// at 8, and delete(7, 8) removes that character.
			if (temp.length() > charMaxNum) {
				CustomerToast.showToast(LableActivity.this,
						"字数超过限制了噢!");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	}

}
