/*
 * Supplies one page of an emoji picker: from the faces array it takes up to 21 file names starting
 * at pageNum × 21. Each cell decodes its image from the "face/" asset folder, and a tap passes
 * that asset path to FaceCallBack.
 */
package com.elrenia.shop.adapter.shop.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrenia.shop.R;
import com.elrenia.shop.adapter.ViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter {
	Context mContext;
	
	int pageNum;
	
	List<String> faceList;
	
	String[] faces;
	
	FaceCallBack faceCallBack;
	
	public FaceAdapter(Context mContext, String[] faces , int pageNum) {
		super();
		this.mContext = mContext;
		this.faces = faces;
		this.pageNum = pageNum;
		faceList = new ArrayList<String>();
		
		// Example: 50 faces on page 2 give start 42, size 8 and end 50, so eight cells; a page
		// past the end gives a negative size, end falls below start and the page is empty.
		int start = pageNum*21;//表情的开始序号
		
		int size = faces.length - pageNum*21;
		
		int length = size >= 21 ? 21 : size;
		
		int end = start+21;
		if(length < 21){
			end = start+length;
		}
		for(int i = start; i < end; i++){
			faceList.add(faces[i]);
		}
	}

	@Override
	public int getCount() {
		return faceList == null ? 0 : faceList.size();
	}
	
	public void setFaceCallBack(FaceCallBack faceCallBack) {
		this.faceCallBack = faceCallBack;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.face_imageview, position);
		
		ImageView img = (ImageView)holder.getView(R.id.faceimg);
		
		final String fileName = faceList.get(position);
		final String fileUrl = "face/" + fileName;
		
		// The bitmap is decoded from assets on every bind; if opening fails, the error is printed
		// and the ImageView keeps whatever it showed before.
		InputStream in = null;
		try {
			in = mContext.getAssets().open(fileUrl);
			Bitmap mBitmap = BitmapFactory.decodeStream(in);
			img.setImageBitmap(mBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		View view = holder.getConvertView();
		// The click passes the asset path "face/<name>" rather than the bare file name.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(faceCallBack != null){
					faceCallBack.callback(fileUrl);
				}
			}
		});
		return view;
	}
	
	
	
	public interface FaceCallBack{
		void callback(String fileUrl);
	}

}
