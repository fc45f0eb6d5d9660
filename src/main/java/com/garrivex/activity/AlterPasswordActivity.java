/*
 * Lets a user set a password either while registering or as a new one for an existing account; the
 * launching intent's type string chooses which. Both fields must hold text for the submit button
 * to be enabled. On click the two must match, and registration also requires the agreement box,
 * ticked by hand or by a 101 result from AgreementActivity. The request runs through HttpUtil with
 * one of two JobCallbacks, which turn the job outcome into a message code for AlterHandler.
 * Registration then stores the user id in preferences and the local database and opens the
 * customer main screen; a reset opens the location screen.
 */
package com.garrivex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garrivex.vo.RegisterData;

import java.util.HashMap;

@SuppressLint("NewApi")
public class AlterPasswordActivity extends BaseActivity{

	private static final String TAG = "AlterPasswordActivity";
	private ImageView top_back;
	private TextView titleTv;
	private Button register_btn;
	private TextView business_protocol_tv;
	private ImageButton agree_btn;
	/**
	 * 0 is registration, 1 is a reset and 2 is any other intent type. Only 0 goes to goRegister,
	 * so 1 and 2 both take the reset path, and 2 keeps the layout's default title and button text.
	 */
	private int type = 0;
	private LinearLayout passwordLayout,surePasswordLayout,protocol_layout;
	private EditText password_et,surePassword_et;
	private String phoneNo = "";
	/**
	 * Toggled by the check button and set true by a 101 result from AgreementActivity. It is
	 * consulted only for type 0.
	 */
	private boolean isAgree = false;
	/**
	 * Message codes posted by the two callbacks and switched on in AlterHandler. The success codes
	 * carry the job's RegisterData as msg.obj.
	 */
	private static final int REGISTER_SUCCESS = 1;
	private static final int REGISTER_FAIL = 2;
	private static final int RESET_SUCCESS = 3;
	private static final int RESET_FAIL = 4;
	/**
	 * Created with the activity on the main thread, so its no-argument constructor binds it to the
	 * main looper. That lets handleMessage update views and start activities.
	 */
	private AlterHandler mHandler = new AlterHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_password);
		
		// The mode comes from the intent's type field, not an extra. Anything other than register
		// or reset is treated as type 2.
		if (getIntent().getType().equals("register")) {
			//注册
			type = 0;
		}else if (getIntent().getType().equals("reset")) {
			//重置密码
			type = 1;
		}else {
			//找回密码
			type = 2;
		}
		// phoneNo becomes the account on registration; the reset path reads userId from the intent
		// instead.
		phoneNo = getIntent().getStringExtra("phoneNo");
		
		
		findViewById();
		
	}
	
	/**
	 * 初始化控件
	 */
	protected void findViewById() {	
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		
		passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
		surePasswordLayout = (LinearLayout) findViewById(R.id.sure_password_layout);
		
		password_et = (EditText) findViewById(R.id.password_et);
		surePassword_et = (EditText) findViewById(R.id.sure_password_et);
		
		register_btn = (Button) findViewById(R.id.register_btn);
		
		business_protocol_tv = (TextView)findViewById(R.id.business_protocol);
		//-------------------设置下划线--------------
		business_protocol_tv.setText(Html.fromHtml(getString(R.string.business_protocol_register, "用户协议")));
		
		
		protocol_layout = (LinearLayout) findViewById(R.id.protocol_layout);
		
		agree_btn = (ImageButton) findViewById(R.id.check_btn);
		
		// Only type 1 hides the agreement row and relabels the button; type 0 only changes the
		// title.
		if (type == 0) {
			titleTv.setText("设置密码");
		}else if (type == 1) {
			titleTv.setText("重置密码");
			register_btn.setText("重新登录");
			protocol_layout.setVisibility(View.GONE);
		}
		
		//密码框焦点变化时切换背景
		password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					// Focusing either field highlights its own row and resets the other, so only
					// one row looks selected. Losing focus resets only the field's own row.
					passwordLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					passwordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
				
				
			}
		});
		//确认密码框焦点变化时切换背景
		surePassword_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					passwordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
				
				
			}
		});
		
		password_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The button is enabled only while both fields hold text. Each watcher checks the
				// other field, so clearing either one disables it.
				if (TextUtils.isEmpty(arg0)||TextUtils.isEmpty(surePassword_et.getText())) {
					register_btn.setEnabled(false);
				}else {
					register_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		
		surePassword_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (TextUtils.isEmpty(arg0)||TextUtils.isEmpty(password_et.getText())) {
					register_btn.setEnabled(false);
				}else {
					register_btn.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		
		
		
		top_back.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		agree_btn.setOnClickListener(this);
		business_protocol_tv.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, before the switch below.
		super.onClick(v);
		switch (v.getId()) {
		//返回按钮
		case R.id.top_back:
			exitActivity();
			break;
		//注册按钮
		case R.id.register_btn:
			// Equality is checked only on submit, not while typing. A mismatch stops before any
			// network call.
			if (!password_et.getText().toString().equals(surePassword_et.getText().toString())) {
				Toast.makeText(getApplicationContext(), "密码与确认密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			if (type == 0) {
				if (!isAgree) {
					Toast.makeText(getApplicationContext(), "请先同意用户协议", Toast.LENGTH_SHORT).show();
					return;
				}
				goRegister();
			}else {
				goReset();
			}
			break;
		case R.id.check_btn:
			isAgree = !isAgree;
			if (isAgree) {
				agree_btn.setImageResource(R.drawable.selected);
			}else {
				agree_btn.setImageResource(R.drawable.unselected);
			}
			
			break;
		case R.id.business_protocol:
			Intent intent = new Intent(this,AgreementActivity.class);
			// Request code 101 pairs with onActivityResult, where a 101 result from the agree
			// button ticks the box.
			enterActivity(intent,101);
			break;

		default:
			break;
		}
		
		
		
		
	}

	private void goReset() {
		
		if (!checkNetwork()) {
			return;
		}
		
		HttpUtil httpUtil = new HttpUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		// A reset identifies the account by the intent's userId extra rather than the phone
		// number, and sends the new password as newPwd.
		params.put("userId", getIntent().getStringExtra("userId"));
		params.put("newPwd", password_et.getText().toString());
		
		httpUtil.getRegisterData(resetJobCallback,params, Constants.RESET_PASSWORD_URL);
		
		
		
	}

	private void goRegister() {
		if (!checkNetwork()) {
			return;
		}
		
		HttpUtil httpUtil = new HttpUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", phoneNo);
		params.put("password", password_et.getText().toString());
		// roleId and devideType are fixed at 1 for every registration. clientId is read from the
		// clientid shared preference.
		params.put("roleId", "1");
		params.put("devideType", "1");
		params.put("clientId", Tool.getStringShared(getApplicationContext(), "clientid"));
		httpUtil.getRegisterData(jobCallback,params, Constants.REGISTER_URL);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 101. The request code confirms the call came from the protocol link,
		// and the result code shows the agree button was pressed.
		if (requestCode == 101 && resultCode == 101) {
			isAgree = true;
			agree_btn.setImageResource(R.drawable.selected);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			// The callbacks only translate the job outcome into a message. All UI work happens
			// when mHandler processes it on its own thread, not wherever the callback is invoked.
			Message msg = new Message();
			if (job.isSuccess) {
				msg.what = REGISTER_SUCCESS;
				msg.obj = job.obj;
			}else {
				// A failed job carries no object, and the handler treats it as a parse failure.
				msg.what = REGISTER_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private JobCallback resetJobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess) {
				msg.what = RESET_SUCCESS;
				msg.obj = job.obj;
			}else {
				msg.what = RESET_FAIL;
			}
			mHandler.sendMessage(msg);
			
		}
	};
	
	private class AlterHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCCESS:
				RegisterData registerData = (RegisterData) msg.obj;
				// Job success only means a RegisterData arrived. The server's own isSuccess flag
				// decides whether to proceed or show its msg.
				if (registerData.isSuccess()) {//success
					Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
					String userId = "";
					String result = registerData.getResult();
					// The result is either a bare user id or userId,shopId split at the first
					// comma. For example, "12,34" gives userId 12 and shopId 34, which is only
					// logged, while "12" alone gives userId 12.
					if (result.contains(",")) {
						userId = result.substring(0,result.indexOf(","));
						String shopId = result.substring(result.indexOf(",") + 1);
						MyLog.d(TAG, "userId-->"+userId + "  shopId-->"+shopId);
					}else {
						userId = result;
					}
					
					Tool.setStringShared(getApplicationContext(), "userId", userId);
					
					//注册成功后，存入数据库
					LoginData loginData = new LoginData();
					loginData.setAccount(phoneNo);
					// Integer.valueOf needs the id part to be numeric. A non-numeric id throws
					// here, after the preference has already been written.
					loginData.setUserId(Integer.valueOf(userId));
					DbHelper.getInstance(AlterPasswordActivity.this).insertUserInfo(loginData);
					
					Intent intent = new Intent(AlterPasswordActivity.this,MainCustomerActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
					// MainCustomerActivity in the task; this screen is not finished explicitly.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					enterActivity(intent);
					
				}else {
					Toast.makeText(getApplicationContext(), registerData.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case REGISTER_FAIL:
				dataParseFailed();
				break;
			case RESET_SUCCESS:
				RegisterData resetData = (RegisterData) msg.obj;
				if (resetData.isSuccess()) {//success
					Toast.makeText(getApplicationContext(), "重置成功", Toast.LENGTH_SHORT).show();

					// A reset goes to LocationActivity and finishes this screen, so back does not
					// return to it.
					Intent intent = new Intent(AlterPasswordActivity.this,LocationActivity.class);
					enterActivity(intent);
					AlterPasswordActivity.this.finish();
				}else {
					Toast.makeText(getApplicationContext(), resetData.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case RESET_FAIL:
				dataParseFailed();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
}
