/*
 * Shows the user agreement. On creation it sets up a zoomable WebView, then posts type "2" to the
 * about-us endpoint and renders the returned HTML string in that view. Tapping the agree button
 * sets result code 101 and leaves. AlterPasswordActivity opens this screen with request code 101
 * and treats that result as ticking its agreement box.
 */
package com.garrivex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.RegisterData;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议界面
 */
public class AgreementActivity extends BaseActivity{

	private static final String TAG = "AgreementActivity";
	private Button agreeBtn;
	private WebView contentWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// Views must be bound before getdata runs, because the success callback writes into
		// contentWebView.
		findViewById();
		
	
			
		getdata();
		
	}
	
	/**
	 * 初始化控件
	 */
	protected void findViewById() {	
		agreeBtn = (Button) findViewById(R.id.agree_btn);
		contentWebView = (WebView)findViewById(R.id.textview);
		//-----------------------按屏幕密度设置缩放-----------------
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		// The default zoom follows screen density: high density gets FAR and medium gets MEDIUM.
		// Every other bucket, whether low or extra-high, falls to CLOSE.
		if(densityDpi == DisplayMetrics.DENSITY_HIGH){
			contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}else {
			contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		
		
		contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条
		contentWebView.setHorizontalScrollBarEnabled(true);//滚动条
		contentWebView.getSettings().setSupportZoom(true);//设置可缩放
		contentWebView.getSettings().setBuiltInZoomControls(true);//支持捏合
		contentWebView.setHorizontalScrollbarOverlay(true);//滚动条覆盖在内容上
		
		agreeBtn.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree_btn:
			// 101 is the result code AlterPasswordActivity checks in onActivityResult. Leaving by
			// any other path does not set 101, so the caller's agreement box stays as it was.
			setResult(101);
			exitActivity();
			break;
		default:
			break;
		}
		
		super.onClick(v);
	}
	
	/**
	 * 拿到数据
	 */
	private void getdata() {
		// Without a network the request is skipped and the WebView stays empty; nothing retries it
		// later.
		if (!checkNetwork()) {
			return;
		}
		
		FinalHttp fHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("type", "2");
		fHttp.post(Constants.ABOUT_US_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(!TextUtils.isEmpty(strMsg))MyLog.d(TAG, strMsg);
				
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				MyLog.d(TAG, t.toString());
				RegisterData registerData = new RegisterData();
				try {
					// The response is a JSON envelope. On success its result field is the HTML
					// itself, loaded with a null base URL. Otherwise the server's msg is shown,
					// and malformed JSON goes to dataParseFailed.
					registerData = registerData.parseFromJson(new JSONObject(t.toString()));
					if (registerData.isSuccess()) {//success
						contentWebView.loadDataWithBaseURL(null, registerData.getResult(), "text/html",
								"utf-8", null);
					}else {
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
