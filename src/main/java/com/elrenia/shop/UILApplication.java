/*
 * Configures the global Universal Image Loader singleton once, when the application starts, so
 * every later ImageLoader call shares one thread pool, one set of caches and one downloader. The
 * custom downloader passes each network image URI through Globals.local before fetching it.
 */
package com.elrenia.shop;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elrenia.shop.utils.Globals;

import java.io.IOException;
import java.io.InputStream;

public class UILApplication extends Application {

	private final static int CWJ_HEAP_SIZE = 6* 1024* 1024 ;
	@Override
    public void onCreate() {
       super.onCreate();
       
       initImageLoader(getApplicationContext());
    }
	
	/**
	 * 初始化ImageLoader
	 * @param context
	 */
	public static void initImageLoader(Context context){
		//以上方法对给定的ImageLoader设置一组配置。之后每次进行ImageLoader的默认初始化都将使用这些配置。
		//这里单例唯一ImageLoader实例
		ImageLoader.getInstance().init(getImageConfigcuration(context));
	}
	
	/**
	 * 异步图片加载配置参数
	 * @param context
	 * @return
	 */
	public static ImageLoaderConfiguration getImageConfigcuration(Context context){
		// Three low-priority threads take tasks LIFO, so the most recently requested image loads
		// first. The memory cache uses weak references within 13% of available memory, and the
		// disk cache is capped at 50 MB (52,428,800 bytes) or 1000 files, named by hash code.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(3) //线程池内加载的数量
		.denyCacheImageMultipleSizesInMemory() // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
		.threadPriority(Thread.NORM_PRIORITY - 2) //线程优先级
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.memoryCache(new WeakMemoryCache())
		.memoryCacheSizePercentage(13) //可用内存的百分比
		.diskCacheSize(50 * 1024 * 1024)   // 缓存到文件中
		.diskCacheFileCount(1000)       //max files of cache
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs() // Remove for release app
		.imageDownloader(new BaseImageDownloader(context) {
			@Override
			protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
				// Only network fetches are rewritten; other URI schemes are handled by the base
				// downloader unchanged.
				return super.getStreamFromNetwork(Globals.local(imageUri), extra);
			}
		})
		.build();
		return config;
	}
}
