/*
 * Only call answers, returning the file URI of arg under EXTRA_STREAM. query, insert and getType
 * give null, and delete and update give 0.
 */
package com.elrenia.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 替身：代替手机的媒体库（MediaStore 的 content provider，authority 为 MediaStore.AUTHORITY）。
 * 系统在把拍照意图里的 file:// 输出地址交给相机前会请媒体库“扫描”这个文件；这里只答复扫描，
 * 交回的仍是这个文件的地址。由宿主（测试）用 Robolectric.setupContentProvider 装上。
 */
public class DeviceMediaStore extends ContentProvider {

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
