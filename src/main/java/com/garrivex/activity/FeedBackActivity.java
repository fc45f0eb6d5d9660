/*
 * Sends free-text feedback, together with the user id from shared preferences, through HttpUtil
 * and shows the outcome. goComit starts the request with jobCallback, which turns the finished job
 * into a success or failure Message for FeedBackHandler, so the toast and the exit run on the
 * handler's thread. A success message whose RegisterData reports success closes the screen. A
 * rejected one shows the server message, and a failed job is reported through dataParseFailed.
 */
package com.garrivex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.http.HttpUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.RegisterData;

import java.util.HashMap;

/**
 * 意见反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity {
	private ImageView top_back;
	private TextView titleTv;
	private Button commitBtn;
	private EditText feedBackEt;
	
	/**
	 * Message codes passed from jobCallback to the handler; only the success code carries the
	 * parsed RegisterData in obj.
	 */
	private static final int FEED_BACK_SUCCESS = 1;
	private static final int FEED_BACK_FAIL = 2;

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity, normally the main thread.
	 */
	private FeedBackHandler mHandler = new FeedBackHandler();
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess) {
				msg.what = FEED_BACK_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = FEED_BACK_FAIL;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		findViewById();
	}

	protected void findViewById() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText("意见反馈");
		
		feedBackEt = (EditText) findViewById(R.id.feed_back_et);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		top_back.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		// Here the base class handles the click first, even when the empty-text check below
		// returns early.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.commit_btn:
			if (TextUtils.isEmpty(feedBackEt.getText())) {
				Toast.makeText(getApplicationContext(), "您还没有填写意见",
						Toast.LENGTH_SHORT).show();
				return;
			}
			goComit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交
	 */
	private void goComit(){
		if(checkNetwork()){
			HttpUtil httpUtil = new HttpUtil();
			HashMap<String, String> params = new HashMap<String, String>();
			
			// The user id is read from the shared preference key userId, and the text is sent
			// under the key Content.
			params.put("userId", Tool.getStringShared(getApplicationContext(), "userId"));
			params.put("Content", feedBackEt.getText().toString());
			
			httpUtil.getRegisterData(jobCallback, params,
					Constants.FEED_BACK_URL);
		}
	}

	private class FeedBackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEED_BACK_SUCCESS:
				RegisterData registerData = (RegisterData) msg.obj;
				if(registerData.isSuccess()){
					Toast.makeText(getApplicationContext(),
							"提交成功", Toast.LENGTH_SHORT).show();
					exitActivity();
				}else {
					Toast.makeText(getApplicationContext(), registerData.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case FEED_BACK_FAIL:
				dataParseFailed();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity and then still falls through to the default key handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
