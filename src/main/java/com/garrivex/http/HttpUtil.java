/*
 * Each method builds a job from callback, params and url, submits it to the AsyncQueue singleton
 * and returns without waiting. getRegisterData and getCode build the same job type, so they differ
 * only in the params and url they pass.
 */
package com.garrivex.http;

import com.garrivex.asyncjob.AsyncQueue;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.vo.LoginManager;
import com.garrivex.vo.RegisterManager;

import java.util.HashMap;

/**
 * 把请求作为后台任务提交到 AsyncQueue，结果交给 callback
 */
public class HttpUtil {

	public void getRegisterData(JobCallback callback, HashMap<String, String> params, String url) {
		AsyncQueue.getInstance().submitJob(new RegisterManager(callback, params, url));
	}

	public void getCode(JobCallback callback, HashMap<String, String> params, String url) {
		AsyncQueue.getInstance().submitJob(new RegisterManager(callback, params, url));
	}

	public void getLoginData(JobCallback callback, HashMap<String, String> params, String url) {
		AsyncQueue.getInstance().submitJob(new LoginManager(callback, params, url));
	}
}
