/*
 * Unlike MediaStore, the pictures are the image files in one app folder, newest by file time
 * first. An empty folder first gets three solid-colour PNGs.
 */
package com.elrenia.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 替身：代替手机的相册（真机上由 MediaStore.Images 查询手机里的图片）。
 * 这里“手机里的图片”就是 getPictureDir(Context) 目录下的图片文件（.jpg/.jpeg/.png），
 * 应用拍的照片也存到这里。目录里一张图片都没有时（新手机），先放进三张纯色图片，好有图可选。
 * 列出、选择、返回图片路径都由应用自己的相册代码完成。
 */
public class DeviceGallery {

	private static final int[] PLACEHOLDER_COLORS = { 0xFFE57373, 0xFF81C784, 0xFF64B5F6 };

	/** 手机图片所在目录 */
	public static File getPictureDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir;
	}

	/** 所有图片的路径，最新的在前（同相册按添加时间倒序） */
	public static List<String> queryImages(Context context) {
		File dir = getPictureDir(context);
		File[] files = listImages(dir);
		if (files.length == 0) {
			seed(dir);
			files = listImages(dir);
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : (d < 0 ? -1 : b.getName().compareTo(a.getName()));
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File f : files) {
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	private static File[] listImages(File dir) {
		File[] files = dir.listFiles();
		List<File> images = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					images.add(f);
				}
			}
		}
		return images.toArray(new File[images.size()]);
	}

	private static void seed(File dir) {
		for (int i = 0; i < PLACEHOLDER_COLORS.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(PLACEHOLDER_COLORS[i]);
			File file = new File(dir, "sample_" + (i + 1) + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
