package com.garrivex;

import android.app.Application;
import android.os.Looper;

import com.garrivex.db.DbHelper;
import com.garrivex.http.HttpClientUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;

import java.net.BindException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import stubserver.ShopServer;

/** Starts the replacement shop server once per JVM and gives the tests a way to wait for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);

	@BeforeClass
	public static void startServer() throws Exception {
		try {
			ShopServer.start(new URI(Constants.SERVER).getPort(), null);
		} catch (BindException alreadyRunning) {
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds, the replies of the app's requests arriving there. */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A mobile number no other test has used. */
	protected static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	protected static JSONObject post(String url, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(new HttpClientUtil().post(url, params, "UTF-8"));
	}

	/** Registers a new account on the server and stores it as the logged-in user, as LoginActivity does. */
	protected static LoginData logInNewUser() throws Exception {
		String phone = newPhone();
		post(Constants.REGISTER_URL, "account", phone, "password", "pw123", "roleId", "1", "devideType", "1", "clientId", "");
		LoginData user = new LoginData().parseFromJson(post(Constants.LOGIN_URL, "account", phone, "password", "pw123", "clientId", ""));
		DbHelper.getInstance(app()).insertUserInfo(user);
		Tool.setStringShared(app(), "userId", user.getUserId() + "");
		return user;
	}
}
