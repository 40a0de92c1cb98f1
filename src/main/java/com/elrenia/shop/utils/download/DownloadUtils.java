/*
 * Downloads one HTTP resource to a file, blocking the calling thread, and reports whole-percent
 * progress through DownloadCallBack. A lazily created singleton with no fields does the work.
 * download opens the connection with 10-second connect and read timeouts and streams the body
 * through an 8 KB buffer; the finally block closes whatever streams are still open and
 * disconnects.
 */
package com.elrenia.shop.utils.download;

import android.content.Context;

import com.elrenia.shop.utils.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具（在后台线程里调用 download）
 */
public class DownloadUtils {

	private static DownloadUtils instance;

	private DownloadUtils() {
	}

	/**
	 * synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized DownloadUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadUtils();
		}
		return instance;
	}

	/**
	 * 下载进度回调
	 */
	public interface DownloadCallBack {
		/** value 为下载进度百分比 1~100，每升高 1 回调一次，完成时为 100 */
		void downCallBack(int value);
	}

	/**
	 * 把 url 下载到 dirPath 目录下的 fileName，成功返回文件路径，失败返回 null（并删除不完整的文件）。
	 * 会阻塞直到下载完成。
	 */
	public String download(String url, String fileName, String dirPath, DownloadCallBack callBack) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(Globals.local(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 status returns null before the output stream is opened, so no file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength returns -1 when the length is unknown; per-chunk progress is then
			// skipped and only the final 100 is reported.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long count = 0;
			int progress = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					// Example: with 10 MB total, the value after 2.5 MB is 25. A value is reported
					// only when it rises and stays below 100, so 100 is sent just once, after the
					// loop.
					int value = (int) (count * 100 / total);
					if (value > progress && value < 100) {
						progress = value;
						callBack.downCallBack(progress);
					}
				}
			}
			// The file is closed before the final callback and return; nulling out keeps the
			// finally block from closing it again.
			out.close();
			out = null;
			callBack.downCallBack(100);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
