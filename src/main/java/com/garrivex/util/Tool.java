/*
 * Static helpers with no shared state: density math, drawing a drawable into a bitmap, string and
 * float values in one private SharedPreferences file, sizing a ListView to its rows, and image
 * loading. Image loading takes a square size from the ImageView's layout width. getImage and
 * getImageForMain pass the work to ImageDownloadUtil. getImageToRound drives DownloadImage itself,
 * so it can crop the result into a circle before showing it.
 */
package com.garrivex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrivex.image.DownloadImage;
import com.garrivex.image.DownloadImageMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用工具方法
 */
public class Tool {
	private static final String TAG = "Tool";
	private static final String SHARED_NAME = "garrivex";

	public static int getwindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 25dp at density 1.5 is 37.5,
		// which becomes 38.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The drawable drawn at width x height; at its own size when either is not positive.
	 */
	public static Bitmap getBitmapById(Context context, int resId, int width, int height) {
		Drawable drawable = context.getResources().getDrawable(resId);
		if (width <= 0 || height <= 0) {
			// A drawable with no intrinsic size reports -1, and the floor of 1 keeps createBitmap
			// from getting a zero or negative size.
			width = Math.max(drawable.getIntrinsicWidth(), 1);
			height = Math.max(drawable.getIntrinsicHeight(), 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public static void setStringShared(Context context, String key, String value) {
		// commit writes synchronously, blocking the caller until the file is saved.
		getShared(context).edit().putString(key, value).commit();
	}

	public static String getStringShared(Context context, String key) {
		// A key that was never set returns the empty string, not null.
		return getShared(context).getString(key, "");
	}

	public static void setFloatShared(Context context, String key, float value) {
		getShared(context).edit().putFloat(key, value).commit();
	}

	public static float getFloatShared(Context context, String key) {
		return getShared(context).getFloat(key, 0);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, for a list inside a ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports the height it
			// wants with no parent limit.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers between them: three rows of 50px with a 2px divider give 154.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void getImageForMain(ImageView imageView, String url, int width, int height,
			Bitmap bm, Context context) {
		ImageDownloadUtil.getImage(imageView, url, width, height, bm);
	}

	public static void getImage(ImageView imageView, String url, Bitmap bm, Context context) {
		// The layout width is also used as the height, so the request is always square.
		int size = getViewSize(imageView, context);
		ImageDownloadUtil.getImage(imageView, url, size, size, bm);
	}

	/**
	 * Downloads the image like getImage and shows it cropped to a circle; bm when the download
	 * fails.
	 */
	public static void getImageToRound(final ImageView imageView, String url, final Bitmap bm,
			Context context) {
		int size = getViewSize(imageView, context);
		DownloadImage downloadImage = new DownloadImage();
		downloadImage.addTask(url, imageView, new DownloadImage.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// A failed download falls back to bm; when both are null the view is left as it
				// was.
				Bitmap bitmap = imageBitmap != null ? imageBitmap : bm;
				if (bitmap != null) {
					imageView.setImageBitmap(toRound(bitmap));
				}
			}

			@Override
			public void imageLoaded(Bitmap imageBitmap, DownloadImageMode callBackTag) {
			}
		});
		// A cached image is set before this method returns; otherwise it is set later on the main
		// thread.
		downloadImage.doTask(size, size);
	}

	/**
	 * A round drawable of the image file at path, scaled to width x height; null when the file
	 * cannot be decoded.
	 */
	public static Drawable getRoundBitmapByWidth(String path, int width, int height, int unused) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Same halving rule as DownloadImage: the sample size doubles while the halved image still
		// covers width x height, then createScaledBitmap brings it to the exact size.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			MyLog.d(TAG, "can not decode " + path);
			return null;
		}
		return new BitmapDrawable(toRound(Bitmap.createScaledBitmap(bitmap, width, height, true)));
	}

	private static int getViewSize(ImageView imageView, Context context) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so those views fall back to
		// 60dp.
		if (params != null && params.width > 0) {
			return params.width;
		}
		return dip2px(context, 60);
	}

	private static Bitmap toRound(Bitmap bitmap) {
		// The diameter is the shorter side: a 200x120 bitmap gives a 120x120 output, with the
		// image drawn from x = -40 so it is centred.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle is already painted, so everything
		// outside the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
				(size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * 大陆手机号：1 开头，第二位 3 到 9，共 11 位
	 */
	public static boolean isMobileNO(String mobiles) {
		// An 11-digit string starting 13 passes; one starting 12, or with only 10 digits, fails.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static boolean checkHasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The JSONObject of text, or null when text is null or not a JSON object.
	 */
	public static JSONObject parseFromJson(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			MyLog.d(TAG, "not json: " + text);
			return null;
		}
	}
}
