/*
 * The "mine" screen shows the user stored in the local database, plus feedback, about,
 * update-check and logout entries. onResume re-reads the user every time, so a login or logout
 * done on another screen shows up on return. The cached loginData also decides whether tapping the
 * account row opens the profile or the login screen. checkVersion compares the server's
 * versionCode with the installed one read in findViewById. When the server's is newer, it starts
 * UpgradeSoftwareService with the download url.
 */
package com.garrivex.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MineActivity extends BaseActivity {
	private static final String TAG = "MineActivity";
	private RelativeLayout account_layout, feedback_layout, about_us_layout;
	private TextView nick_name_tv, money_tv, version_tv;
	private Button check_version_btn, logout_btn;
	private LoginData loginData;
	/**
	 * Installed version code, read once in findViewById. It stays 0 if the package lookup throws,
	 * and then any server versionCode above 0 counts as newer.
	 */
	private int versionCode;
	/**
	 * Always prints two decimals; for example, 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
	}

	@Override
	protected void findViewById() {
		account_layout = (RelativeLayout) findViewById(R.id.account_layout);
		nick_name_tv = (TextView) findViewById(R.id.nick_name_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		about_us_layout = (RelativeLayout) findViewById(R.id.about_us_layout);
		version_tv = (TextView) findViewById(R.id.version_tv);
		check_version_btn = (Button) findViewById(R.id.check_version_btn);
		logout_btn = (Button) findViewById(R.id.logout_btn);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			version_tv.setText(info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		account_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		about_us_layout.setOnClickListener(this);
		check_version_btn.setOnClickListener(this);
		logout_btn.setOnClickListener(this);
		super.findViewById();
	}

	private void showUserInfo() {
		loginData = DbHelper.getInstance(this).selectUserInfo();
		if (loginData != null) {
			// Falls back to the account when the nickname is null or empty.
			nick_name_tv.setText(TextUtils.isEmpty(loginData.getNickName()) ? loginData.getAccount() : loginData.getNickName());
			money_tv.setText("账户余额：" + df.format(loginData.getAccountAmount()));
			money_tv.setVisibility(View.VISIBLE);
			logout_btn.setVisibility(View.VISIBLE);
		} else {
			nick_name_tv.setText("点击登录");
			money_tv.setVisibility(View.GONE);
			logout_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_layout:
			if (loginData != null) {
				enterActivity(new Intent(this, PersonCenterCustomerActivity.class));
			} else {
				enterActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.feedback_layout:
			enterActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.about_us_layout:
			enterActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.check_version_btn:
			checkVersion();
			break;
		case R.id.logout_btn:
			// Logout clears the "userinfo" table and blanks the stored userId, then calls
			// showUserInfo again. That call now finds no user and switches to the "click to log
			// in" state. The broadcast makes listening screens, such as the order list, reload as
			// well.
			DbHelper.getInstance(this).delectTable("userinfo");
			Tool.setStringShared(getApplicationContext(), "userId", "");
			showUserInfo();
			Intent in = new Intent();
			in.setAction(Constants.INTENT_ACTION);
			in.putExtra(Constants.INTENT_RECEIVER, Constants.ORDER_NUM);
			sendBroadcast(in);
			break;
		default:
			break;
		}
	}

	// 检查新版本
	private void checkVersion() {
		if (checkNetwork()) {
			FinalHttp fHttp = new FinalHttp();
			// The version endpoint is posted with no parameters.
			fHttp.post(Constants.GET_VERSION_URL, null, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					MyLog.d(TAG, t.toString());
					RegisterData registerData = new RegisterData();
					try {
						// The reply is parsed as RegisterData, whose result is itself a JSON
						// string holding versionCode, url and versionName, so a second JSONObject
						// is built from it. A JSONException at either level ends in the generic
						// parse-failure toast.
						registerData = registerData.parseFromJson(new JSONObject(t.toString()));
						if (registerData.isSuccess()) {
							JSONObject json = new JSONObject(registerData.getResult());
							// Example: with installed versionCode 3, a server value of 4 starts
							// the download, while 3 or lower shows the already-latest toast.
							if (json.getInt("versionCode") > versionCode) {
								Intent intent = new Intent(MineActivity.this, UpgradeSoftwareService.class);
								intent.putExtra(Constants.UPGRADE_URL, json.getString("url"));
								intent.putExtra(Constants.NOTIFICATION_NAME, Constants.SOFTWARE_NAME);
								startService(intent);
								Toast.makeText(getApplicationContext(), "开始下载新版本" + json.getString("versionName"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), registerData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						dataParseFailed();
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
			});
		}
	}
}
