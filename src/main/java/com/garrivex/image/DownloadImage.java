/*
 * Loads network images in batches. addTask queues a url and its callback in two parallel lists,
 * and doTask drains them. Each url is answered from a static memory cache or downloaded on its own
 * new thread, with results posted back through a main-looper Handler. Downloaded bytes are first
 * measured, then decoded with a power-of-two sample size that keeps the bitmap at least the
 * requested size. Every url must be added before doTask, which empties both lists.
 */
package com.garrivex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garrivex.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 下载网络图片：先查内存缓存，没有再后台下载，结果在主线程回调
 */
public class DownloadImage {
	private static final String TAG = "DownloadImage";
	private static final int TIMEOUT = 15000;
	/**
	 * Static, so a bitmap fetched by one DownloadImage is found by every later instance.
	 */
	private static final ImageMemoryCache imageCache = new ImageMemoryCache();
	/**
	 * urls and callbacks are parallel lists: entry i of one belongs with entry i of the other.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<ImageCallback> callbacks = new ArrayList<ImageCallback>();

	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);

		void imageLoaded(Bitmap imageBitmap, DownloadImageMode callBackTag);
	}

	public void addTask(String url, ImageView view, ImageCallback callback) {
		urls.add(url);
		callbacks.add(callback);
	}

	/**
	 * A cached image is handed to its callback at once; any other is downloaded on its own thread,
	 * decoded at about width x height, cached, and handed over on the main thread (null when the
	 * download or decode fails).
	 */
	public void doTask(final int width, final int height) {
		final Handler handler = new Handler(Looper.getMainLooper());
		for (int i = 0; i < urls.size(); i++) {
			final String url = urls.get(i);
			final ImageCallback callback = callbacks.get(i);
			Bitmap cached = imageCache.getBitmapFromCache(url);
			// A cache hit calls back synchronously on the calling thread, before doTask returns.
			if (cached != null) {
				callback.imageLoaded(cached, url);
				continue;
			}
			new Thread() {
				@Override
				public void run() {
					final Bitmap bitmap = download(url, width, height);
					if (bitmap != null) {
						imageCache.addBitmapToCache(url, bitmap);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(bitmap, url);
						}
					});
				}
			}.start();
		}
		// Clearing lets the instance take a new batch; threads already started hold their own
		// final copies of url and callback.
		urls.clear();
		callbacks.clear();
	}

	private static Bitmap download(String url, int width, int height) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.d(TAG, url + " status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// sizes from unmeasured views can be 0 or negative: those decode at full size
			if (width > 0 && height > 0) {
				// For a 1000x800 image and a 200x200 request, sample 2 gives 500x400 and 4 gives
				// 250x200, but 8 would give 125 wide, so inSampleSize stays 4.
				while (options.outWidth / (options.inSampleSize * 2) >= width
						&& options.outHeight / (options.inSampleSize * 2) >= height) {
					options.inSampleSize *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			MyLog.d(TAG, url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
