/*
 * Downloads an update APK in the background and reports progress through a single notification
 * with id 0. onHandleIntent reads the URL and title from the intent and posts a 0% notification.
 * If external storage is present, it starts updateRunnable on a new thread, which writes the file
 * via downloadUpdateFile and checks that the archive's package name matches this app. The result
 * goes to updateHandler as DOWN_SUCCESS or DOWN_FAIL, and the handler turns the notification into
 * a tap-to-install prompt or a failure notice. The notification fields are shared by all of these,
 * so onHandleIntent must set them before the thread starts.
 */
package com.garrivex.activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garrivex.R;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeSoftwareService extends IntentService {

	private static final int DOWN_SUCCESS = 0;
	private static final int DOWN_FAIL = 1;
	private File updateFile = null;
	private String downUrl;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private String notificationName = "";

	/**
	 * Created along with the service on the main thread, so it binds to that Looper and results
	 * sent from the download thread are handled there.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_SUCCESS:
				// 下载完成,点击安装
				Uri uri = Uri.fromFile(updateFile);
				// Tapping the notification sends an ACTION_VIEW intent with the APK MIME type, and
				// reusing id 0 replaces the progress notification.
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent
						.setDataAndType(uri,
								"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpgradeSoftwareService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;//设置声音
				updateNotification.setLatestEventInfo(
						UpgradeSoftwareService.this, notificationName,
						"下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;

			case DOWN_FAIL:
				// 下载失败
				updateNotification.defaults = Notification.DEFAULT_SOUND;//设置声音
				// Reuses the last pending intent, which is still the empty one set in
				// onHandleIntent.
				updateNotification.setLatestEventInfo(
						UpgradeSoftwareService.this, notificationName, "下载失败。",
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			default:
				break;
			}
		}
	};

	public UpgradeSoftwareService() {
		super("UpgradeSoftwareService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the number of bytes written, or 0 on a 404; saveFile is overwritten, and any
	 * exception reaches the runnable, which reports failure.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(20000);
			httpConnection.setReadTimeout(120000);
			// The content length is the divisor for the progress percentage below.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return 0;
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
				if ((downloadCount == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
					downloadCount += 10;
					updateNotification.setLatestEventInfo(
							UpgradeSoftwareService.this, "正在下载"
									+ notificationName,
							(int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					// 通知，进行更新下载百分比和进度条显示
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			// These run in finally, so the connection and streams are released on the 404 return
			// and on exceptions too.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	/**
	 * 下载线程
	 */
	class updateRunnable implements Runnable {
		@Override
		public void run() {
			Message message = updateHandler.obtainMessage();
			try {
				// Deleting and recreating the file means the previous download never remains under
				// the same name.
				if (updateFile.exists()) {
					updateFile.delete();
				}
				updateFile.createNewFile();
				long downloadedSize = downloadUpdateFile(downUrl, updateFile);
				// Success needs a non-empty download and a matching package name; isOwnPackage
				// deletes the file when the names differ.
				if (downloadedSize > 0 && isOwnPackage(updateFile)) {
					message.what = DOWN_SUCCESS;
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWN_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				message.what = DOWN_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 确认下载的安装包属于本应用（系统安装时会再校验签名一致）
	 */
	private boolean isOwnPackage(File apkFile) {
		// A file that cannot be parsed as an APK gives null and is handled like another app's
		// package.
		PackageInfo info = getPackageManager().getPackageArchiveInfo(
				apkFile.getAbsolutePath(), 0);
		if (info != null && getPackageName().equals(info.packageName)) {
			return true;
		}
		apkFile.delete();
		return false;
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String urlString = intent.getStringExtra(Constants.UPGRADE_URL);
		// A missing or empty URL leaves downUrl as it was after the previous intent.
		if (urlString != null && !urlString.equals("")) {
			downUrl = urlString;
		}
		String notificationName = intent
				.getStringExtra(Constants.NOTIFICATION_NAME);
		// The local variable shadows the field, so a missing title shows an empty initial
		// notification while the field keeps any earlier title.
		if (notificationName == null) {
			notificationName = "";
		} else {
			this.notificationName = notificationName;
		}
		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = null;
		updatePendingIntent = PendingIntent.getActivity(UpgradeSoftwareService.this,
				0, new Intent(), 0);
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.setLatestEventInfo(UpgradeSoftwareService.this,
				notificationName, "0%", updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
		// Without external storage no file is made and no download thread starts.
		if (Tool.checkHasSD()) {
			updateFile = new File(Environment.getExternalStorageDirectory(),
					Constants.APK_NAME);
			updateNotification.tickerText = "开始下载";
			new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
		} else {
			updateNotification.tickerText = "您的手机未安装SD卡，请安装！";
		}
	}

}
