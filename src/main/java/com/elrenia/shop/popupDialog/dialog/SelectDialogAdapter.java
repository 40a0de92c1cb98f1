/*
 * Binds a JSON array of objects to list rows, showing each entry's 'title' string and its 'check'
 * flag as a checkbox. getView inflates a row only when no recycled view is offered, and stores a
 * holder with the two child views in its tag. After that it just rebinds the row from jsonArr.
 */
package com.elrenia.shop.popupDialog.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elrenia.shop.R;

public class SelectDialogAdapter extends BaseAdapter {

	private Context context;

	private JSONArray jsonArr;

	public SelectDialogAdapter(Context context, JSONArray jsonArr) {
		super();
		this.context = context;
		this.jsonArr = jsonArr;

	}

	@Override
	public int getCount() {
		// jsonArr must be non-null; an empty array yields zero rows.
		return jsonArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the JSON entry, so callers that need the
		// data must index jsonArr themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_select_dialog, null);
			viewHodler = new ViewHodler();
			viewHodler.title = (TextView) convertView.findViewById(R.id.title);
			viewHodler.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.title.setText(jsonArr.getJSONObject(position).getString("title"));
		// getBooleanValue yields false when 'check' is absent. A user's toggle is not written back
		// into jsonArr, so a recycled row shows the stored value again.
		viewHodler.checkbox.setChecked(jsonArr.getJSONObject(position).getBooleanValue("check"));
		return convertView;
	}

	class ViewHodler {
		TextView title;
		CheckBox checkbox;
	}

}
