/*
 * Robolectric tests of the account screens: personal centre edits, the head picture from the album
 * or camera, feedback, the mine page with logout, and the upgrade download service. Edits travel
 * as activity results. A row click starts a screen for a request code, the test hands back result
 * 101 with an extra, and the personal centre saves the value in the local user row, which stored()
 * reads, and on the server, which login() reads back. The Album provider answers picture queries
 * and file scans once it is registered under an authority.
 */
package com.garrivex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivex.activity.AboutUsActivity;
import com.garrivex.activity.AddressListActivity;
import com.garrivex.activity.FeedBackActivity;
import com.garrivex.activity.LoginActivity;
import com.garrivex.activity.MineActivity;
import com.garrivex.activity.ModifyInfoActivity;
import com.garrivex.activity.PersonCenterCustomerActivity;
import com.garrivex.activity.UpgradeSoftwareService;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ShopServer;

public class PersonCenterTest extends ShopTestBase {

	/**
	 * Request codes seen here: 101 for the name, 102 for the telephone, 107 for the address and
	 * 103 for scale. ModifyInfoActivity refuses an empty value and a malformed phone number,
	 * staying open in both cases, and finishes with result 101 only for a valid number.
	 */
	@Test
	public void personCentreSendsChangedInfoAndStoresIt() throws Exception {
		LoginData user = logInNewUser();
		PersonCenterCustomerActivity pc = Robolectric.buildActivity(PersonCenterCustomerActivity.class).setup().get();
		assertEquals(user.getAccount(), text(pc, R.id.telephone_tv));
		deliver(pc, R.id.shop_name_layout, 101, "shop_name", "小明");
		waitFor("nick name stored", () -> "小明".equals(stored().getNickName()));
		Intent request = requested(pc, R.id.telephone_layout, 102);
		// The request's type tells the ModifyInfoActivity built from it which field it edits.
		assertEquals("telephone", request.getType());
		ModifyInfoActivity modify = Robolectric.buildActivity(ModifyInfoActivity.class, request).setup().get();
		assertEquals(user.getAccount(), text(modify, R.id.edit_text));
		type(modify, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(modify, "12345");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		String phone = newPhone();
		type(modify, phone);
		assertTrue(modify.isFinishing());
		assertEquals(101, shadowOf(modify).getResultCode());
		assertEquals(phone, shadowOf(modify).getResultIntent().getStringExtra("telephone"));
		// The two activities were built separately, so the result is handed to pc explicitly.
		shadowOf(pc).receiveResult(request, 101, shadowOf(modify).getResultIntent());
		waitFor("telephone stored", () -> phone.equals(stored().getMobile()));
		Intent address = deliver(pc, R.id.location_layout, 107, "location", "南京东路1号");
		assertEquals(AddressListActivity.class.getName(), address.getComponent().getClassName());
		waitFor("address stored", () -> "南京东路1号".equals(stored().getShopAddress()));
		// The scale row reads its value from the "location" extra and only shows it in scale_tv.
		// The server check below does not cover it.
		deliver(pc, R.id.scale_layout, 103, "location", "南京东路2号");
		assertEquals("南京东路2号", text(pc, R.id.scale_tv));
		JSONObject onServer = login(user).getJSONObject("result");
		assertEquals("小明", onServer.getString("username"));
		assertEquals(phone, onServer.getString("mobile"));
		assertEquals("南京东路1号", onServer.getString("address"));
	}

	@Test
	public void headImageFromAlbumIsCroppedSavedAndUploaded() throws Exception {
		LoginData user = logInNewUser();
		Robolectric.setupContentProvider(Album.class, "album");
		PersonCenterCustomerActivity pc = Robolectric.buildActivity(PersonCenterCustomerActivity.class).setup().get();
		pc.findViewById(R.id.head_img_iv).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_choose_from_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(pc).getNextStartedActivityForResult();
		// The album pick uses request code 11, and its result leads to a crop request with code 13
		// on the same URI.
		assertEquals(11, pick.requestCode);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri photo = Uri.parse("content://album/1");
		shadowOf(pc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowActivity.IntentForResult crop = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals(13, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// The crop result carries a 150 × 150 bitmap in "data". The screen writes it to the file
		// named in the "headimg" setting, then uploads it, and the stored user's head image
		// becomes that file's path.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(pc).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		File saved = new File(Tool.getStringShared(app(), "headimg"));
		assertTrue(saved.length() > 0);
		waitFor("upload", () -> saved.getPath().equals(stored().getHeadImage()));
		assertTrue(login(user).getJSONObject("result").getString("pic").contains("upload"));

		// Album is registered a second time as the media store, so a scan request for the camera
		// file reaches Album.call.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		pc.findViewById(R.id.head_img_iv).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photograph).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals(100, camera.requestCode);
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("currentimage.jpg", shot.getName());
		assertTrue(shot.getParentFile().isDirectory());
		// One byte gives the camera file content before the camera's result arrives with no data.
		// The screen then crops the file's own URI.
		Files.write(shot.toPath(), new byte[] { 1 });
		shadowOf(pc).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(shot), shadowOf(pc).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void feedbackRefusesEmptyTextThenSends() throws Exception {
		logInNewUser();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.commit_btn).performClick();
		assertEquals("您还没有填写意见", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feed_back_et)).setText("送货很快");
		feedback.findViewById(R.id.commit_btn).performClick();
		// The screen finishes only after the server accepts the feedback, so the toast is checked
		// after that.
		waitFor("sent", feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mineShowsUserOpensRowsChecksVersionAndLogsOut() throws Exception {
		LoginData user = logInNewUser();
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals(user.getAccount(), text(mine, R.id.nick_name_tv));
		assertEquals("账户余额：0.00", text(mine, R.id.money_tv));
		assertEquals("1.0", text(mine, R.id.version_tv));
		assertEquals(PersonCenterCustomerActivity.class.getName(), opened(mine, R.id.account_layout).getComponent().getClassName());
		assertEquals(FeedBackActivity.class.getName(), opened(mine, R.id.feedback_layout).getComponent().getClassName());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, opened(mine, R.id.about_us_layout)).setup().get();
		WebView web = about.findViewById(R.id.textview);
		waitFor("about us text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于我们"));
		mine.findViewById(R.id.check_version_btn).performClick();
		waitFor("upgrade service", () -> shadowOf(app()).peekNextStartedService() != null);
		Intent upgrade = shadowOf(app()).getNextStartedService();
		assertEquals(UpgradeSoftwareService.class.getName(), upgrade.getComponent().getClassName());
		// The upgrade URL is the app's API URL with "/api" replaced by "/download/".
		assertEquals(Constants.URL.replace("/api", "/download/"), upgrade.getStringExtra(Constants.UPGRADE_URL));
		assertEquals(Constants.SOFTWARE_NAME, upgrade.getStringExtra(Constants.NOTIFICATION_NAME));
		// Logout clears the stored user and the "userId" setting, resets the nickname text, and
		// turns the account row into a login link.
		mine.findViewById(R.id.logout_btn).performClick();
		assertNull(stored());
		assertEquals("", Tool.getStringShared(app(), "userId"));
		assertEquals("点击登录", text(mine, R.id.nick_name_tv));
		assertEquals(LoginActivity.class.getName(), opened(mine, R.id.account_layout).getComponent().getClassName());
	}

	/**
	 * Three servers are tried. The main port fails, even across two requests. Port + 51 serves
	 * another package and fails. Port + 50 serves this app's own package and completes. Errors
	 * thrown on any thread are collected, and the test fails if there are any.
	 */
	@Test
	public void upgradeKeepsOnlyThisAppsPackage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int port = new URI(Constants.SERVER).getPort();
		ShopServer own = ShopServer.start(port + 50, new File("target/resources.ap_"));
		ShopServer other = ShopServer.start(port + 51, new File("/usr/share/android-framework-res/framework-res.apk"));
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// The previous handler is restored in finally. The list is copy-on-write because
		// background threads add to it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			assertEquals("下载失败。", upgrade(newestUrl(port), 2));
			assertEquals("下载失败。", upgrade(newestUrl(port + 51), 1));
			assertEquals("下载完成,点击安装。", upgrade(newestUrl(port + 50), 1));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			own.stop();
			other.stop();
		}
		// Comparing with "[]" makes a failure print every collected crash.
		assertEquals("[]", crashes.toString());
	}

	/** Runs one upgrade service for url as many times as requests and returns its notification's final text. */
	private static String upgrade(String url, int requests) {
		// a fresh card each time: Robolectric keeps the package it parsed from a path
		ShadowEnvironment.setExternalStorageDirectory(app().getDir("card" + url.hashCode(), Context.MODE_PRIVATE).toPath());
		// The service is created once, and each request is a separate handleIntent on that same
		// instance.
		Intent intent = new Intent(app(), UpgradeSoftwareService.class).putExtra(Constants.UPGRADE_URL, url)
				.putExtra(Constants.NOTIFICATION_NAME, Constants.SOFTWARE_NAME);
		IntentServiceController<UpgradeSoftwareService> service = Robolectric.buildIntentService(UpgradeSoftwareService.class, intent).create();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < requests; i++) {
			service.handleIntent();
			// Progress text ends in "%" while downloading, so each request ends when the
			// notification shows a final message.
			waitFor("download of " + url, () -> !shadowOf(notice(manager)).getContentText().toString().endsWith("%"));
		}
		return shadowOf(notice(manager)).getContentText().toString();
	}

	private static Notification notice(NotificationManager manager) {
		// The service posts its notification under id 0.
		return shadowOf(manager).getNotification(0);
	}

	private static String newestUrl(int port) throws Exception {
		// Asks the server on the given port for its newest version and returns that version's
		// "url" value.
		return post("http://127.0.0.1:" + port + "/citymall/api/setting/getVersion.shtml").getJSONObject("result").getString("url");
	}

	private static JSONObject login(LoginData user) throws Exception {
		// Logs in again only to read the user's fields as the server holds them, under "result".
		return post(Constants.LOGIN_URL, "account", user.getAccount(), "password", "pw123", "clientId", "");
	}

	private static LoginData stored() {
		// Returns null once the user has logged out, as the mine test asserts.
		return DbHelper.getInstance(app()).selectUserInfo();
	}

	private static Intent requested(Activity from, int row, int requestCode) {
		from.findViewById(row).performClick();
		// Fails the test unless the click started an activity for exactly the expected request
		// code.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		return request.intent;
	}

	/** Opens row's screen and delivers its result 101 with value in extra. */
	private static Intent deliver(Activity from, int row, int requestCode, String extra, String value) {
		Intent request = requested(from, row, requestCode);
		// 101 is the same result code that ModifyInfoActivity returns on success.
		shadowOf(from).receiveResult(request, 101, new Intent().putExtra(extra, value));
		return request;
	}

	private static Intent opened(Activity from, int row) {
		// Returns the next started intent, or null if the click started nothing.
		from.findViewById(row).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	private static void type(ModifyInfoActivity modify, String value) {
		((EditText) modify.findViewById(R.id.edit_text)).setText(value);
		// Each submit validates the text; a refusal shows a toast and leaves the screen open.
		modify.findViewById(R.id.sure_btn).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The photo album: every picture's DATA path; as the media store, it scans a file under its own path. */
	public static class Album extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Answers a scan by returning the scanned path as a file URI under EXTRA_STREAM.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Every query, whatever its URI, gets one row holding the same photo path, so the
			// projection must name exactly one column.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "/sdcard/DCIM/photo1.jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a JPEG type.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
