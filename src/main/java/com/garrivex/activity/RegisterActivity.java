/*
 * Drives one phone-verification screen for both sign-up and password recovery. The intent type
 * picks mode 1 or 2, which sets the title, is sent as the "type" request parameter and decides
 * what the next screen is told. The send button validates the number, locks the phone field, asks
 * HttpUtil for a code and starts a countdown. The async jobCallback hands the result as a Message
 * to CodeHandler, which stores the returned code (and, in mode 2, the user id). The register
 * button proceeds only when the typed code equals that stored code, then opens
 * AlterPasswordActivity with the phone number.
 */
package com.garrivex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.http.HttpUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.RegisterData;

import java.util.HashMap;

@SuppressLint("NewApi")
@TargetApi(16)
public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";
	/**
	 * Countdown length in one-second ticks; countDownTime is reset to it when a countdown ends, so
	 * every send starts from the full count.
	 */
	private static final int NUMBER = 60;
	private int countDownTime = NUMBER;
	/**
	 * Built on the main thread, so the countdown runnable it runs may update sender_btn directly.
	 */
	Handler countDownHandler = new Handler();
	
	private ImageView top_back;
	private ImageView top_other;
	private TextView titleTv;
	private Button register_btn;
	private EditText phone_et;
	private EditText password_et;
	private EditText code_et;
	private Button sender_btn;
	private LinearLayout codeLayout;
	private RelativeLayout phoneLayout;
	
	
	/**
	 * Stays empty until a successful response stores the server's code, so a register attempt
	 * before that always shows the wrong-code toast.
	 */
	private String code = "";
	/**
	 * 1 for a "register" intent, 2 for "forget"; any other type leaves 0, which takes the else
	 * branches for the title and in nextSetp.
	 */
	private int type;
	/**
	 * Filled only in mode 2 by CodeHandler and passed on by nextSetp.
	 */
	private String userId;
	/**
	 * Created during field initialisation on the main thread, so job results posted to it are
	 * handled where views can be touched.
	 */
	private CodeHandler mHandler = new CodeHandler();
	private static final int GET_CODE_SUCCESS = 1;
	private static final int GET_CODE_FAIL = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// The caller chooses the mode through the intent's MIME type field, not through an extra.
		if(getIntent().getType().equals("register"))
		{
			type =1;
		}else if(getIntent().getType().equals("forget"))
		{
			type =2;
		}
		// Must run after type is set, because the title is chosen from it.
		findViewById();
		
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		top_other = (ImageView) findViewById(R.id.top_other);
		titleTv = (TextView) findViewById(R.id.top_title);
		register_btn = (Button) findViewById(R.id.register_btn);
		sender_btn = (Button)findViewById(R.id.sender_btn);
		phone_et = (EditText) findViewById(R.id.phone_et);
		code_et = (EditText) findViewById(R.id.code_et);
		phoneLayout = (RelativeLayout )findViewById(R.id.phone_layout);
		codeLayout = (LinearLayout)findViewById(R.id.code_layout);
		if (type==1) {
			titleTv.setText("注册");
		}else {
			titleTv.setText("忘记密码");
		}
		// Highlights whichever of the two rows has focus and resets the other; losing focus resets
		// only its own row.
		phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					phoneLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					codeLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					phoneLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
			}
		});
		code_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					codeLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					phoneLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					codeLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
				
			}
		});
		// Together with the watcher on code_et, keeps register_btn enabled only while both fields
		// are non-empty, e.g. typing a number while the code field is empty leaves it disabled.
		phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if (!TextUtils.isEmpty(code_et.getText())) {
						register_btn.setEnabled(true);
					}else {
						register_btn.setEnabled(false);
					}
				}else {
						register_btn.setEnabled(false);
					}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		code_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if (!TextUtils.isEmpty(phone_et.getText())) {
						register_btn.setEnabled(true);
					}else {
						register_btn.setEnabled(false);
					}
				}else {
						register_btn.setEnabled(false);
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// All three clicks are routed to this activity's onClick.
		register_btn.setOnClickListener(this);
		sender_btn.setOnClickListener(this);
		top_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register_btn:
			if (TextUtils.isEmpty(phone_et.getText())) {
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(code_et.getText())) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			MyLog.d(TAG, "here is code -->"+(TextUtils.isEmpty(code) ? "empty" : "received"));
			// the entered code must match the one returned by the server
			if (code_et.getText().toString().equals(code)&&!TextUtils.isEmpty(code)) {
				nextSetp();
			}else {
				Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.sender_btn:
			if (TextUtils.isEmpty(phone_et.getText())) {
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}else {
				// The number format is checked here so no request goes out for a malformed number.
				if (!Tool.isMobileNO(phone_et.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing if checkNetwork fails. The phone field is locked so the number the code was
	 * sent to cannot change before registering; only the failure paths in CodeHandler unlock it.
	 */
	private void sendMessage() {
		if (checkNetwork()) {
			phone_et.setEnabled(false);
			HttpUtil httpUtil = new HttpUtil();
			HashMap<String, String> params = new HashMap<String, String>(); 
			params.put("phoneNo", phone_et.getText().toString());
			// Sent as "1" or "2" so the server knows which flow the code is for.
			params.put("type", type+"");
			httpUtil.getCode(jobCallback, params, Constants.GET_CODE_URL);
			// The countdown starts immediately, without waiting for the response, so the button
			// stays blocked while the request is in flight.
			countDownHandler.post(countDownRunnable);
		}
	}
	
	/**
	 * Turns the job outcome into a Message: success carries job.obj for CodeHandler to cast to
	 * RegisterData, failure carries nothing.
	 */
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess) {
				msg.what = GET_CODE_SUCCESS;
				msg.obj = job.obj;
			}else {
				msg.what = GET_CODE_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		
			super.handleMessage(msg);
		}
		
	};
	
	// counts the resend button down once per second
	Runnable countDownRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Trace: the first run, posted right away, takes 60 to 59 and shows 59; each later run
			// follows one second apart until the decrement reaches 0, which re-enables the button
			// and resets the count. Setting countDownTime to 0 elsewhere makes the next tick reach
			// -1 and end the same way.
			countDownTime--;
			if (countDownTime>0) {
				sender_btn.setText(getString(R.string.refresh_code1, countDownTime));
				sender_btn.setEnabled(false);
				countDownHandler.postDelayed(this, 1000);
			}else {
				sender_btn.setText(R.string.refresh_code);
				sender_btn.setEnabled(true);
				countDownTime = NUMBER;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the self-reposting runnable so it no longer updates the button after the activity
		// is destroyed.
		countDownHandler.removeCallbacks(countDownRunnable);
		super.onDestroy();
	}
	
	/**
	 * Mode 1 marks the next screen "register"; any other mode marks it "reset" and also passes the
	 * stored userId.
	 */
	private void nextSetp() {
		Intent it = new Intent(RegisterActivity.this,AlterPasswordActivity.class);
		if (type == 1) {
			it.setType("register");
		}else {
			it.setType("reset");
			it.putExtra("userId", userId+"");
		}
		it.putExtra("phoneNo", phone_et.getText().toString());
		startActivity(it);
	}
	
	private class CodeHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				// job.obj from getCode is expected to be a RegisterData; the request can succeed
				// while the server reports failure through isSuccess.
				RegisterData registerData = (RegisterData) msg.obj;
				if (registerData.isSuccess()) {
					if (type == 2) {
						userId = registerData.getUserId();
					}
					// This stored value is what the register button compares against the typed
					// code.
					code = registerData.getResult();
					Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), registerData.getMsg(), Toast.LENGTH_SHORT).show();
					// Cuts the countdown short: the next tick drops below zero and re-enables the
					// send button.
					countDownTime = 0;
					phone_et.setEnabled(true);
				}
				break;
			case GET_CODE_FAIL:
				countDownTime = 0;
				phone_et.setEnabled(true);
				// Network or parse failures also unlock the phone field and end the countdown,
				// then leave the message to BaseActivity's dataParseFailed.
				dataParseFailed();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
