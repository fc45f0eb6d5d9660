/*
 * Lets a signed-in user change their password using three fields: old, new and confirmation. Text
 * watchers enable the commit button only when all three fields are filled. Commit checks that the
 * new password and its confirmation match, clearing both if they don't. If the network is
 * available it then sends the locally stored user id with the old and new passwords to the
 * modify-password URL. The job result comes back through jobCallback as a Message to
 * ModifyPwdHandler, which closes the screen on a server-confirmed success and otherwise shows the
 * server's message or the shared failure handling.
 */
package com.garrivex.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.db.DbHelper;
import com.garrivex.http.HttpUtil;
import com.garrivex.util.Constants;
import com.garrivex.vo.RegisterData;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ResetPassWordActivity extends BaseActivity {
	
	private ImageView top_back;
	private TextView titleTv;
	
	private Button commit_btn;
	private EditText old_password_et;
	private EditText new_password_et;
	private EditText sure_password_et;
	
	private LinearLayout oldPasswordLayout;
	private LinearLayout newPasswordLayout;
	private LinearLayout surePasswordLayout;
	
	/**
	 * These codes only say whether the request job itself succeeded; the server's verdict is read
	 * separately from RegisterData.isSuccess.
	 */
	private static final int MODIFY_PWD_SUCCESS = 1;
	private static final int MODIFY_PWD_FAIL = 2;
	/**
	 * Created with the activity on the main thread, so the toasts and exitActivity in
	 * handleMessage run on the UI thread.
	 */
	private ModifyPwdHandler mHandler = new ModifyPwdHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		findViewById();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void findViewById() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText("修改密码");
		
		oldPasswordLayout = (LinearLayout) findViewById(R.id.old_password_layout);
		newPasswordLayout = (LinearLayout) findViewById(R.id.new_password_layout);
		surePasswordLayout = (LinearLayout) findViewById(R.id.sure_password_layout);
		
		old_password_et = (EditText) findViewById(R.id.old_password_et);
		new_password_et = (EditText) findViewById(R.id.new_password_et);
		sure_password_et = (EditText) findViewById(R.id.sure_password_et);
		
		commit_btn = (Button) findViewById(R.id.commit_btn);
		
		// Each of the three focus listeners highlights its own row and resets the other two;
		// losing focus resets only its own row.
		old_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					oldPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					newPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					oldPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
			}
		});
		sure_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					newPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
					oldPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
			}
		});
		new_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					surePasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
					newPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_selected_bg));
					oldPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}else {
					newPasswordLayout.setBackground(getResources().getDrawable(R.drawable.login_normal_bg));
				}
			}
		});
		// Each watcher enables commit_btn only when its own new text and the other two fields are
		// all non-empty, e.g. filling old and new but leaving the confirmation empty keeps it
		// disabled.
		old_password_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if (!TextUtils.isEmpty(sure_password_et.getText())&&!TextUtils.isEmpty(new_password_et.getText())) {
						commit_btn.setEnabled(true);
					}else {
						commit_btn.setEnabled(false);
					}
				}else {
					commit_btn.setEnabled(false);
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		new_password_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if (!TextUtils.isEmpty(sure_password_et.getText())&&!TextUtils.isEmpty(old_password_et.getText())) {
						commit_btn.setEnabled(true);
					}else {
						commit_btn.setEnabled(false);
					}
				}else {
					commit_btn.setEnabled(false);
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		sure_password_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					if (!TextUtils.isEmpty(old_password_et.getText())&&!TextUtils.isEmpty(new_password_et.getText())) {
						commit_btn.setEnabled(true);
					}else {
						commit_btn.setEnabled(false);
					}
				}else {
					commit_btn.setEnabled(false);
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		top_back.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		super.findViewById();
	}
	
	@Override
	public void onClick(View v) {
		// Handles this screen's buttons first, then passes the click on to BaseActivity.
		switch (v.getId()) {
		case R.id.commit_btn:
			resetPassWord();
			break;
		case R.id.top_back:
			exitActivity();
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	private void resetPassWord() {
		// An exact string comparison, so a difference in case or a trailing space counts as a
		// mismatch. Clearing both fields fires their watchers with empty text, which disables
		// commit_btn again.
		if (!new_password_et.getText().toString().equals(sure_password_et.getText().toString())) {
			Toast.makeText(getApplicationContext(), "新密码与确认密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			new_password_et.setText("");
			sure_password_et.setText("");
			return;
		}else {
			goReset();
		}
	}
	
	private void goReset() {
		// When checkNetwork is false, no request is made and the fields keep their contents.
		if (checkNetwork()) {
			HttpUtil httpUtil = new HttpUtil();
			HashMap<String, String> params = new HashMap<String, String>(); 
			// The user id comes from the user record stored locally through DbHelper, not from
			// anything typed on this screen.
			params.put("userId", DbHelper.getInstance(this).selectUserInfo().getUserId()+"");
			params.put("oldPassword", old_password_et.getText().toString());
			params.put("password", new_password_et.getText().toString());
			// The same getRegisterData call used for registration, so the response is parsed into
			// a RegisterData.
			httpUtil.getRegisterData(jobCallback, params, Constants.MODIFY_PASSWORD_URL);
		}
	}
	
private class ModifyPwdHandler extends Handler{

		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MODIFY_PWD_SUCCESS:
				// The request succeeded, but the password change counts only if
				// RegisterData.isSuccess says so.
				RegisterData registerData = (RegisterData) msg.obj;
				if (registerData.isSuccess()) {
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					// The screen closes only on a confirmed change; on a server refusal it stays
					// open with the fields intact so the user can retry.
					exitActivity();
				}else {
					Toast.makeText(getApplicationContext(), registerData.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MODIFY_PWD_FAIL:
				dataParseFailed();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Success puts job.obj into the message for the handler to cast; failure sends only the code,
	 * which leads to dataParseFailed.
	 */
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess) {
				msg.what = MODIFY_PWD_SUCCESS;
				msg.obj = job.obj;
			}else {
				msg.what = MODIFY_PWD_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};

}
