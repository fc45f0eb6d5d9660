/*
 * Runs one HTTP POST as an AsyncJob and turns the reply into a RegisterData stored in obj. The
 * constructor takes the callback, the form parameters and the URL. execute() posts the parameters
 * as UTF-8, parses the response and sets the job's success flag from whether obj is non-null.
 */
package com.garrivex.vo;

import android.util.Log;

import com.garrivex.asyncjob.AsyncJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.http.HttpClientUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class RegisterManager extends AsyncJob {

	private static final String TAG = "RegisterManager";
	private String url;
	/**
	 * Replaced by the constructor's map, which is stored by reference and not copied.
	 */
	Map<String, String> params = new HashMap<String, String>();

	public RegisterManager(JobCallback jobcallback, Map<String, String> params, String url) {
		super(jobcallback);
		this.url = url;
		this.params = params;
	}

	@Override
	public void execute() {
		super.execute();

		HttpClientUtil util = new HttpClientUtil();
		String code = util.post(url, params, "UTF-8");
		MyLog.d(TAG, "code ===>" + code);
		RegisterData _data = new RegisterData();
		this.obj = _data.parseFromJson(Tool.parseFromJson(code));
		if (this.obj != null) {
			this.setSuccess(true);
		} else {
			this.setSuccess(false);
		}

		if (Constants.ISLOG)
			Log.d(TAG, "code:" + code);
	}
}
