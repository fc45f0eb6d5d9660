/*
 * Collects account and password, posts them with the stored client id through HttpUtil, and
 * handles the reply in LoginHandler. The JobCallback does no UI work itself. It turns the job into
 * a LOGIN_SUCCESS or LOGIN_FAIL Message for the handler, which is created during activity
 * construction and so is bound to the main looper. On a successful login the handler saves the
 * user to the local database and stores the userId. It then broadcasts an ORDER_NUM refresh and
 * closes the screen. Register and forgot-password both open RegisterActivity.
 */
package com.garrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.db.DbHelper;
import com.garrivex.http.HttpUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	private ImageView top_back;
	private TextView titleTv;
	private EditText phone_et;
	private EditText password_et;
	private Button login_btn;
	private TextView register_tv;
	private TextView password_fogret;

	/**
	 * Message codes passed from jobCallback to LoginHandler. They must stay distinct, since
	 * handleMessage switches on them.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = 2;
	private LoginHandler mHandler = new LoginHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById();
	}

	@Override
	protected void findViewById() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText("登录");
		phone_et = (EditText) findViewById(R.id.phone_et);
		password_et = (EditText) findViewById(R.id.password_et);
		login_btn = (Button) findViewById(R.id.login_btn);
		register_tv = (TextView) findViewById(R.id.register_tv);
		password_fogret = (TextView) findViewById(R.id.password_fogret);

		top_back.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		password_fogret.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.login_btn:
			// Both fields must be non-empty before any request is made. A missing field stops with
			// a toast and no network call.
			if (TextUtils.isEmpty(phone_et.getText())) {
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(password_et.getText())) {
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			goLogin();
			break;
		case R.id.register_tv:
			Intent intent = new Intent(this, RegisterActivity.class);
			// The Intent type, "register" here and "forget" below, is the only difference between
			// the two launches of RegisterActivity.
			intent.setType("register");
			enterActivity(intent);
			break;
		case R.id.password_fogret:
			Intent intent1 = new Intent(this, RegisterActivity.class);
			intent1.setType("forget");
			enterActivity(intent1);
			break;
		default:
			break;
		}
	}

	private void goLogin() {
		if (checkNetwork()) {
			HttpUtil httpUtil = new HttpUtil();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("account", phone_et.getText().toString());
			params.put("password", password_et.getText().toString());
			// clientId is the value read back through Tool.getStringShared under the key
			// "clientid".
			params.put("clientId", Tool.getStringShared(getApplicationContext(), "clientid"));
			httpUtil.getLoginData(jobCallback, params, Constants.LOGIN_URL);
		}
	}

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// A job counts as a success only when isSuccess is true and obj is non-null. Anything
			// else, including a failed request, becomes LOGIN_FAIL and shows the generic
			// parse-failure toast.
			if (job.isSuccess && job.obj != null) {
				msg.what = LOGIN_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = LOGIN_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				LoginData loginData = (LoginData) msg.obj;
				// LOGIN_SUCCESS only means a reply was parsed. When the server's own flag is
				// false, its message is shown and the screen stays open.
				if (loginData.isSuccess()) {
					MyLog.d(TAG, "login userId-->" + loginData.getUserId());
					// The user row and the userId are written before the ORDER_NUM broadcast is
					// sent. Receivers that reload, such as MyOrderCustomerActivity.getData reading
					// selectUserInfo, therefore already see the new login.
					DbHelper.getInstance(LoginActivity.this).insertUserInfo(loginData);
					Tool.setStringShared(getApplicationContext(), "userId", loginData.getUserId() + "");
					Intent in = new Intent();
					in.setAction(Constants.INTENT_ACTION);
					in.putExtra(Constants.INTENT_RECEIVER, Constants.ORDER_NUM);
					sendBroadcast(in);
					Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
					exitActivity();
				} else {
					Toast.makeText(getApplicationContext(), loginData.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case LOGIN_FAIL:
				dataParseFailed();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
