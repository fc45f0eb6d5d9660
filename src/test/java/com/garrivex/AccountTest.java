/*
 * Robolectric tests of the account screens against the shop server: login with its field checks
 * and stored user, sign-up with code request, countdown, agreement and password confirmation, a
 * forgotten-password reset followed by location lookup, and a password change. Each test types
 * into EditTexts, clicks views, then takes the intent the screen started with opened() and builds
 * the next activity from it. Server replies arrive asynchronously, so the assertions that follow
 * them wait through waitFor or waitForToast. Results on the server side are checked by posting
 * straight to the login URL.
 */
package com.garrivex;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrivex.activity.AgreementActivity;
import com.garrivex.activity.AlterPasswordActivity;
import com.garrivex.activity.LocationActivity;
import com.garrivex.activity.LoginActivity;
import com.garrivex.activity.MainCustomerActivity;
import com.garrivex.activity.RegisterActivity;
import com.garrivex.activity.ResetPassWordActivity;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.db.DbHelper;
import com.garrivex.http.HttpUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ShopTestBase {

	@Test
	public void loginChecksFieldsAndStoresTheUser() throws Exception {
		LoginData user = logInNewUser();
		// Clearing the local user row and userId means the assertions after login can pass only if
		// the login writes them again.
		DbHelper.getInstance(app()).delectTable("userinfo");
		Tool.setStringShared(app(), "userId", "");
		shadowOf(getMainLooper()).idle(); // the push registration stores "clientid"; then unset, login sends the default
		Tool.setStringShared(app(), "clientid", null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Register and forgot-password both open RegisterActivity; only the intent type
		// ("register" or "forget") tells the modes apart.
		click(login, R.id.register_tv);
		assertEquals("register", opened(login, RegisterActivity.class).getType());
		click(login, R.id.password_fogret);
		assertEquals("forget", opened(login, RegisterActivity.class).getType());
		click(login, R.id.login_btn);
		// Empty fields are refused without a server call, so the toast is already there and no
		// wait is needed.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_et, user.getAccount());
		click(login, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password_et, "wrong");
		click(login, R.id.login_btn);
		// A wrong password is refused by the server, and that reply arrives later, so this waits
		// for the toast instead of reading it at once.
		waitForToast("账号或密码错误");
		assertFalse(login.isFinishing());
		// The test relies on the helper-created user having the password pw123.
		type(login, R.id.password_et, "pw123");
		click(login, R.id.login_btn);
		waitFor("login", login::isFinishing);
		assertEquals(user.getUserId(), DbHelper.getInstance(app()).selectUserInfo().getUserId());
		assertEquals(user.getUserId() + "", Tool.getStringShared(app(), "userId"));
		// Besides storing the user, login sends an INTENT_ACTION broadcast whose receiver extra is
		// ORDER_NUM.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Constants.INTENT_ACTION.equals(i.getAction())
				&& Constants.ORDER_NUM.equals(i.getStringExtra(Constants.INTENT_RECEIVER))));
	}

	@Test
	public void jobFailsOnAnAnswerThatIsNotJson() {
		// The callbacks may run off the test thread, so their jobs are collected in a concurrent
		// queue.
		ConcurrentLinkedQueue<BaseJob> done = new ConcurrentLinkedQueue<BaseJob>();
		String png = Constants.IMAGE_URL + "/images/banner1.png";
		// Both requests go to a PNG image URL, so the body that comes back cannot be parsed as
		// JSON.
		new HttpUtil().getLoginData(done::add, new HashMap<String, String>(), png);
		new HttpUtil().getRegisterData(done::add, new HashMap<String, String>(), png);
		waitFor("both jobs", () -> done.size() == 2);
		// The assertion needs both jobs to have failed; if the first poll shows success, the ||
		// skips the second poll, but the test fails anyway.
		assertFalse(done.poll().isSuccess || done.poll().isSuccess);
	}

	@Test
	public void signUpChecksNumberAndCodeThenRegisters() throws Exception {
		RegisterActivity reg = register("register");
		// This number is refused on the device before any request is sent.
		type(reg, R.id.phone_et, "12345678901");
		click(reg, R.id.sender_btn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		String phone = newPhone();
		String code = requestCode(reg, phone);
		Button sender = reg.findViewById(R.id.sender_btn);
		// After a code is sent, the button counts down from 59 and stays disabled until the
		// countdown ends.
		assertEquals("59秒后重新获取", sender.getText().toString());
		assertFalse(sender.isEnabled());
		// Moving the main looper on by one second ticks the countdown to 58, which shows it runs
		// on the main thread.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("58秒后重新获取", sender.getText().toString());
		type(reg, R.id.code_et, code + "1");
		click(reg, R.id.register_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code must not move on to the password screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
		type(reg, R.id.code_et, code);
		click(reg, R.id.register_btn);
		Intent next = opened(reg, AlterPasswordActivity.class);
		assertEquals("register", next.getType());
		AlterPasswordActivity alter = Robolectric.buildActivity(AlterPasswordActivity.class, next).setup().get();
		click(alter, R.id.business_protocol);
		// The agreement opens for a result with request code 101, and AgreementActivity replies
		// with that same code when the user agrees.
		assertEquals(101, shadowOf(alter).getNextStartedActivityForResult().requestCode);
		Intent forResult = opened(alter, AgreementActivity.class);
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, forResult).setup().get();
		WebView web = agreement.findViewById(R.id.textview);
		// The agreement text is loaded into the WebView asynchronously through
		// loadDataWithBaseURL.
		waitFor("agreement text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户协议"));
		click(agreement, R.id.agree_btn);
		assertEquals(101, shadowOf(agreement).getResultCode());
		// The two activities were built separately, so the test hands the agreement's result to
		// the password screen itself.
		shadowOf(alter).receiveResult(forResult, 101, null);
		ImageButton check = alter.findViewById(R.id.check_btn);
		// Receiving result 101 switches the agreement check button to the selected drawable.
		assertEquals(R.drawable.selected, shadowOf(check.getDrawable()).getCreatedFromResId());
		type(alter, R.id.password_et, "pw456");
		type(alter, R.id.sure_password_et, "pw457");
		click(alter, R.id.register_btn);
		// A mismatched confirmation is refused on the device, and no screen is started.
		assertEquals("密码与确认密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(alter).getNextStartedActivity());
		type(alter, R.id.sure_password_et, "pw456");
		assertTrue(alter.findViewById(R.id.register_btn).isEnabled());
		click(alter, R.id.register_btn);
		waitFor("main screen", () -> shadowOf(alter).peekNextStartedActivity() != null);
		opened(alter, MainCustomerActivity.class);
		LoginData stored = DbHelper.getInstance(app()).selectUserInfo();
		assertEquals(phone, stored.getAccount());
		assertEquals(stored.getUserId() + "", Tool.getStringShared(app(), "userId"));
		// Logging in directly with the new password shows that the account exists on the server.
		assertTrue(post(Constants.LOGIN_URL, "account", phone, "password", "pw456", "clientId", "").getBoolean("success"));
	}

	@Test
	public void forgottenPasswordResetsThenLocates() throws Exception {
		LoginData user = logInNewUser();
		// Emptying lat and lon means the later assertions can pass only if LocationActivity writes
		// them.
		Tool.setStringShared(app(), "lat", "");
		Tool.setStringShared(app(), "lon", "");
		RegisterActivity reg = register("forget");
		type(reg, R.id.phone_et, newPhone());
		click(reg, R.id.sender_btn);
		// In forget mode an unregistered number is refused by the server, and the phone field
		// stays editable for another try.
		waitForToast("该手机号未注册");
		assertTrue(reg.findViewById(R.id.phone_et).isEnabled());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a refused request, one second later the send button reads "重新获取", ready for
		// another try.
		assertEquals("重新获取", ((Button) reg.findViewById(R.id.sender_btn)).getText().toString());
		type(reg, R.id.code_et, requestCode(reg, user.getAccount()));
		click(reg, R.id.register_btn);
		Intent next = opened(reg, AlterPasswordActivity.class);
		// In forget mode the password screen gets type "reset" and the user's id as a String
		// extra.
		assertEquals("reset", next.getType());
		assertEquals(user.getUserId() + "", next.getStringExtra("userId"));
		AlterPasswordActivity alter = Robolectric.buildActivity(AlterPasswordActivity.class, next).setup().get();
		type(alter, R.id.password_et, "newpw");
		type(alter, R.id.sure_password_et, "newpw");
		click(alter, R.id.register_btn);
		waitFor("reset", alter::isFinishing);
		assertTrue(post(Constants.LOGIN_URL, "account", user.getAccount(), "password", "newpw", "clientId", "").getBoolean("success"));
		// After a successful reset, the password screen opens LocationActivity.
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, opened(alter, LocationActivity.class)).setup().get();
		waitFor("location", location::isFinishing);
		// These coordinates and this street are what the location lookup returns in this test
		// setup.
		assertEquals("31.2304", Tool.getStringShared(app(), "lat"));
		assertEquals("121.4737", Tool.getStringShared(app(), "lon"));
		assertEquals("南京东路", ((TextView) location.findViewById(R.id.address_tv)).getText().toString());
		opened(location, MainCustomerActivity.class);
	}

	@Test
	public void changePasswordChecksConfirmationAndOldPassword() throws Exception {
		LoginData user = logInNewUser();
		ResetPassWordActivity reset = Robolectric.buildActivity(ResetPassWordActivity.class).setup().get();
		type(reset, R.id.old_password_et, "wrong");
		type(reset, R.id.new_password_et, "pw1");
		type(reset, R.id.sure_password_et, "pw2");
		click(reset, R.id.commit_btn);
		// The confirmation is compared before the old password is sent anywhere, and the
		// new-password field is emptied.
		assertEquals("新密码与确认密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) reset.findViewById(R.id.new_password_et)).getText().toString());
		type(reset, R.id.new_password_et, "pw789");
		type(reset, R.id.sure_password_et, "pw789");
		click(reset, R.id.commit_btn);
		// The old password is checked by the server, so the refusal arrives as a later toast.
		waitForToast("原密码错误");
		type(reset, R.id.old_password_et, "pw123");
		click(reset, R.id.commit_btn);
		waitFor("changed", reset::isFinishing);
		assertTrue(post(Constants.LOGIN_URL, "account", user.getAccount(), "password", "pw789", "clientId", "").getBoolean("success"));
	}

	private static RegisterActivity register(String type) {
		// The intent type picks RegisterActivity's mode.
		return Robolectric.buildActivity(RegisterActivity.class, new Intent(app(), RegisterActivity.class).setType(type)).setup().get();
	}

	/** Asks for a code for phone and returns the code that the app received. */
	private static String requestCode(RegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.phone_et, phone);
		click(reg, R.id.sender_btn);
		waitForToast("验证码已发送");
		// Reads the private String field code by reflection, so this helper breaks if that field
		// is renamed or its type changes.
		Field code = RegisterActivity.class.getDeclaredField("code");
		code.setAccessible(true);
		return (String) code.get(reg);
	}

	private static Intent opened(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// can be checked only once; if nothing was started, next is null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void waitForToast(String text) {
		// Passes only once the latest toast has exactly this text.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
