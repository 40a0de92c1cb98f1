/*
 * Shows the device's images in a grid, optionally behind a leading camera cell, lets the user pick
 * one image or up to a maximum, and returns the chosen paths to the caller. onCreate reads the
 * extras and seeds resultList with any preselected paths. resultList is the one selection state:
 * the click handlers change it, the adapter reads it to draw checkmarks, and updateCommitBtn reads
 * it to show the count. Single mode returns as soon as an image is tapped, while multi mode
 * returns when the done button is pressed. A photo taken from the camera cell is saved as a JPEG
 * and returned at once.
 */
package com.elrenia.shop.view.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrenia.shop.R;
import com.elrenia.device.DeviceCamera;
import com.elrenia.device.DeviceGallery;
import com.elrenia.shop.utils.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相册多选
 * 传入：show_camera 是否显示拍照格，max_select_count 最多选几张，
 * select_count_mode 0单选/1多选，default_list 已选中的图片路径
 * 返回：select_result 选中图片的路径列表(ArrayList&lt;String&gt;)
 */
public class MultiImageSelectorActivity extends Activity {

	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;

	private boolean showCamera;
	private int maxCount;
	private int mode;
	/**
	 * Selected paths in pick order; this same list is returned under select_result.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Gallery paths shown in the grid; with the camera cell on, grid position p maps to images[p -
	 * 1].
	 */
	private List<String> images = new ArrayList<String>();

	private Button commitBtn;
	private ImageGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity_default);

		Intent intent = getIntent();
		showCamera = intent.getBooleanExtra("show_camera", true);
		// Defaults when the caller omits the extras: camera cell shown, up to 9 picks, multi mode.
		maxCount = intent.getIntExtra("max_select_count", 9);
		mode = intent.getIntExtra("select_count_mode", MODE_MULTI);
		ArrayList<String> defaultList = intent.getStringArrayListExtra("default_list");
		if (defaultList != null) {
			resultList.addAll(defaultList);
		}

		findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED with no data, so picks made on this screen are
				// dropped.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		commitBtn = (Button) findViewById(R.id.album_right);
		if (mode == MODE_MULTI) {
			commitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Matches the disabled state set by updateCommitBtn, so this button never
					// returns an empty list.
					if (resultList.size() > 0) {
						returnResult();
					}
				}
			});
			updateCommitBtn();
		} else {
			// Single mode needs no done button because a tap returns at once; updateCommitBtn is
			// then never called.
			commitBtn.setVisibility(View.GONE);
		}

		images = DeviceGallery.queryImages(this);
		GridView grid = (GridView) findViewById(R.id.grid);
		adapter = new ImageGridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell only when showCamera is set; checking it first
				// keeps the null item from getItem out of selectImage.
				if (showCamera && position == 0) {
					takePhoto();
				} else {
					selectImage(adapter.getItem(position));
				}
			}
		});
	}

	/**
	 * 点选图片：单选直接返回，多选切换选中状态
	 */
	private void selectImage(String path) {
		if (mode == MODE_SINGLE) {
			resultList.clear();
			resultList.add(path);
			returnResult();
			return;
		}
		// A second tap on a picked image unselects it. A new pick is refused once maxCount is
		// reached: with maxCount 9 and 9 picks, a tenth tap only shows a toast.
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else {
			if (resultList.size() >= maxCount) {
				Toast.makeText(this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
				return;
			}
			resultList.add(path);
		}
		updateCommitBtn();
		// Redraws the grid so the checkmarks follow resultList.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 拍照：照片存进相册目录，加入已选并返回
	 */
	private void takePhoto() {
		// In multi mode the photo counts toward maxCount, so the camera is refused when the list
		// is full.
		if (mode == MODE_MULTI && resultList.size() >= maxCount) {
			Toast.makeText(this, "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap photo = DeviceCamera.takeFrame();
		// The file name comes from the current time to the second, in the pattern
		// IMG_yyyyMMdd_HHmmss.jpg.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		File file = new File(DeviceGallery.getPictureDir(this), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Written as JPEG at quality 90. On IOException a toast is shown and nothing is
			// returned, so the screen stays open.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Single mode replaces any preselected path. Multi mode appends the photo to the earlier
		// picks and returns them all without waiting for the done button.
		if (mode == MODE_SINGLE) {
			resultList.clear();
		}
		resultList.add(file.getAbsolutePath());
		returnResult();
	}

	private void updateCommitBtn() {
		commitBtn.setText("完成(" + resultList.size() + "/" + maxCount + ")");
		// Shows the count over the maximum, for example 3/9, and disables the button while nothing
		// is picked.
		commitBtn.setEnabled(resultList.size() > 0);
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera when it is shown.
			return showCamera ? images.size() + 1 : images.size();
		}

		@Override
		public String getItem(int position) {
			if (showCamera) {
				return position == 0 ? null : images.get(position - 1);
			}
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row types, camera and image, so the GridView only hands back a recycled view of
			// the matching layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showCamera && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.album_camera_listitem, parent, false);
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.album_image_listitem, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
			String path = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + path, image, Globals.localOptions);
			// Checkmarks appear only in multi mode and are redrawn from resultList on each
			// getView.
			if (mode == MODE_MULTI) {
				checkmark.setVisibility(View.VISIBLE);
				checkmark.setImageResource(resultList.contains(path) ? R.drawable.list_pic_checked
						: R.drawable.list_pic_unchecked);
			} else {
				checkmark.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
