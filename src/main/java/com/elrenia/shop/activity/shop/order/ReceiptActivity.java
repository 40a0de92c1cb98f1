/*
 * Lets the user pick a receipt type and a content category and type a title, then hands all three
 * back to the calling screen as result extras when back is pressed. Each radio group's listener
 * writes its choice into a string field. The type listener also shows or hides the content and
 * title sections. The initial check() calls in onCreate run after the listeners are attached, so
 * the defaults are set through the same path as a user tap.
 */
package com.elrenia.shop.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrenia.shop.R;
import com.elrenia.shop.activity.BaseActivity;

public class ReceiptActivity extends BaseActivity {
	
	RadioGroup group_receiptType;
	 
	RadioGroup group_content;
	
	EditText receipt_body;
	
	TextView receipt_no;
	
	View receipt_content_container;
	
	View recipte_body_container;
	
	/**
	 * Type code for the result: "1" for the personal button, "0" for company, "2" for the
	 * no-receipt button. The starting "1" matches the button checked at the end of onCreate.
	 */
	String receiptType = "1";
	
	/**
	 * Holds the label text of the checked content button. It is filled by the check() call at the
	 * end of onCreate.
	 */
	String receiptContent = "";
	
	String receiptTitle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);
		
		group_receiptType = (RadioGroup) findViewById(R.id.group_receipttype);
		group_content = (RadioGroup) findViewById(R.id.receipt_content);
		receipt_body = (EditText) findViewById(R.id.receipt_body);
		receipt_no = (TextView) findViewById(R.id.receipt_no);
		receipt_content_container = findViewById(R.id.receipt_content_container);
		recipte_body_container = findViewById(R.id.recipte_body_container);
		group_receiptType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.receipt_personer:
					receiptType = "1";
					receipt_content_container.setVisibility(View.VISIBLE);
					recipte_body_container.setVisibility(View.VISIBLE);
					break;
				case R.id.receipt_company:
					receiptType = "0";
					receipt_content_container.setVisibility(View.VISIBLE);
					recipte_body_container.setVisibility(View.VISIBLE);
					break;
				// Choosing "2" only hides the content and title sections. receiptContent and the
				// typed title keep their last values and are still returned on back.
				case R.id.receipt_no:
					receiptType = "2";
					receipt_content_container.setVisibility(View.GONE);
					recipte_body_container.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		
		receipt_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		group_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.receipt_bgyp:
					receiptContent = "办公用品";
					break;
				case R.id.receipt_lbyp:
					receiptContent = "劳保用品";
					break;
				case R.id.receipt_hc:
					receiptContent = "耗材";
					break;
				default:
					break;
				}
			}
		});
		
		// This must come after the listeners are set so that the listener fires and sets
		// receiptType and visibility. Checking before the listener exists would leave only the
		// field defaults in place.
		group_receiptType.check(R.id.receipt_personer);
		
		group_content.check(R.id.receipt_bgyp);
	}
	
	@Override
	public void onBackPressed() {
		// The title is read only at this point, so whatever is in the box when back is pressed is
		// returned. The result is always RESULT_OK, under the keys receiptType, receiptContent and
		// receiptTitle.
		receiptTitle = receipt_body.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("receiptType", receiptType);
		intent.putExtra("receiptContent", receiptContent);
		intent.putExtra("receiptTitle", receiptTitle);
		setResult(RESULT_OK,intent);
		finish();
	}
}
