/*
 * Starts camera, gallery and crop Activities for a result and writes Bitmaps as JPEG into the
 * app's external Pictures directory. The camera flow creates a timestamped file in getImageDir and
 * hands it to the camera as a FileProvider content URI with write permission. It returns the
 * absolute path, so the caller can read the photo when REQUEST_CAMERA comes back. Crop results
 * arrive as a Bitmap in the "data" extra, and saveBitmap can store such a Bitmap in the same
 * directory.
 */
package com.elrenia.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、相册选图、裁剪和保存图片。
 * 返回码：相册 1，裁剪 3，拍照 34（调用方的 onActivityResult 按这些码处理）
 */
public class PhoteImageUtil {

	/** 相册选图的请求码 */
	private static final int REQUEST_GALLERY = 1;
	/** 裁剪的请求码 */
	private static final int REQUEST_CROP = 3;
	/** 拍照的请求码 */
	private static final int REQUEST_CAMERA = 34;
	/** 清单里 FileProvider 的 authority，交给相机和裁剪的图片地址由它给出 */
	private static final String FILE_PROVIDER = "com.elrenia.shop.fileprovider";

	/**
	 * 打开相机拍照，照片写入返回的路径；没有 sd 卡时不拍照，返回 ""
	 */
	public static String getImagebyCamera(Activity activity) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = getImageDir(activity);
		// The millisecond timestamp gives each photo its own file name.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera receives a FileProvider content URI rather than a file path;
		// FLAG_GRANT_WRITE_URI_PERMISSION lets the camera app write through it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FILE_PROVIDER, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		// The path is returned as soon as the camera starts; the file is filled only if the camera
		// finishes and saves.
		return file.getAbsolutePath();
	}

	/**
	 * 打开相册选一张图片
	 */
	public static void getImagebyGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * 裁剪图片，裁剪后的图片以 Bitmap 放在结果的 "data" 里。
	 * flag 1 为头像（1:1），2 为背景图（2:1）
	 */
	public static void ImageCrop(Activity activity, Uri uri, int flag) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if ("file".equals(uri.getScheme())) {
			uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(uri.getPath()));
		}
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// Any flag other than 2 takes the 1:1, 300x300 branch, not only flag 1.
		if (flag == 2) {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 320);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}
		// return-data asks the crop Activity to put the result Bitmap in the result extras rather
		// than in a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 把图片以 jpg 保存到本地图片目录，返回文件；保存失败时返回 null
	 */
	public File saveBitmap(Context context, Bitmap bitmap, String name) {
		File file = new File(getImageDir(context), name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality setting. flush runs before the file is
			// returned, and the finally block closes the stream on both the success and the
			// failure path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 本应用在 sd 卡上的图片目录
	 */
	private static File getImageDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// mkdirs creates the Pictures directory and any missing parents on first use.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
