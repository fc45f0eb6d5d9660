/*
 * Shared base for the app's screens. Every instance registers itself with ActivityStackControlUtil
 * in onCreate and unregisters in onDestroy, so a subclass must call super in both. Subclasses
 * override findViewById to look up views and attach listeners, and override onClick to handle
 * clicks from any view given this as its listener. They then use checkNetwork, the toast helpers,
 * the enterActivity and exitActivity wrappers, and the show/cancle progress pair.
 */
package com.garrivex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garrivex.util.ActivityStackControlUtil;

/**
 * 各界面的基类：登记到 ActivityStackControlUtil，提供网络检查、提示、跳转和进度框
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected int width;
	/**
	 * Only the latest dialog created by show is kept here, and cancle dismisses that one if it is
	 * still showing.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackControlUtil.remove(this);
		super.onDestroy();
	}

	/**
	 * 子类在这里查找控件、设置监听
	 */
	protected void findViewById() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Returns false and shows a prompt when there is no active network or it is not available.
	 * Callers use false to skip their request entirely.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = true;
		if (connectivityManager.getActiveNetworkInfo() == null
				|| !connectivityManager.getActiveNetworkInfo().isAvailable()) {
			Toast.makeText(getApplicationContext(), "请打开网络",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	public void dataParseFailed() {
		Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT)
				.show();
	}

	public void enterActivity(Intent intent) {
		startActivity(intent);
	}

	public void enterActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	public void exitActivity() {
		finish();
	}

	public void show(String msg, Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void cancle(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
