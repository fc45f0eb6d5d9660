/*
 * Opens a payment web page for an order. getData posts the intent's orderId extra as orderNum to
 * the payment endpoint. When the JSON envelope reports success, its result, an HTML string, goes
 * to initWebView, which sets up the WebView and renders it. The WebViewClient records every
 * navigation URL in urlString, and that shared field also drives the back key. Reaching the
 * callback page with result=success shows a toast and closes the screen.
 */
package com.garrivex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.asyncjob.BaseJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.RegisterData;
import com.garrivex.vo.UserInfoVo;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AlipayWapActivity extends BaseActivity{
	protected static final String TAG = "AlipayWapActivity";
	private WebView webView;
	private UserInfoVo vo;
	/**
	 * Holds the last URL the page tried to navigate to. It stays empty until the first navigation,
	 * and while it is empty the back key closes the screen outright.
	 */
	String urlString="";
	private ProgressBar progressBar;// 加个进度条
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate_wap);
		// No views are looked up here. webView and progressBar stay null until a successful
		// response reaches initWebView, which is why onKeyDown checks webView for null.
		getData();
	}
	private void getData() {
		if (!checkNetwork()) {
			return;
		}
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("orderNum", getIntent().getStringExtra("orderId"));
		finalHttp.post(Constants.PAY_ALI_URL, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyLog.d(TAG, strMsg);
				Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				MyLog.d(TAG, "here is the reslut===>"+t.toString());
				RegisterData registerData = new RegisterData();
				try {
					registerData = registerData.parseFromJson(new JSONObject(t.toString()));
					if (registerData.isSuccess()) {//success
						// The result passed on is page markup, not an address; initWebView renders
						// it as data.
						initWebView(registerData.getResult());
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

	/**
	 * 初始化网页控件
	 * @param url
	 */
	public void initWebView(String url) {
		progressBar = ((ProgressBar) findViewById(R.id.scan_result_loadbar));

		// 显示网页
		webView = (WebView) findViewById(R.id.scan_result_webview);

		// 充许扩大或缩小
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		// 不保存表单数据
		webView.getSettings().setSaveFormData(false);
		// 充许关闭滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// 要使用javascript支持
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The markup is rendered with a null base URL. Any navigation the loaded content starts
		// afterwards passes through the WebViewClient set below.
		webView.loadDataWithBaseURL(null, url,"text/html", "utf-8", null);

		// 加载页面的时候打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				urlString = url;

				MyLog.d(TAG, "here is url===>"+urlString);
				// Both substrings must appear for the payment to count as done. For example, a URL
				// of the form citymall/call_back_url.jsp?result=success toasts and finishes, while
				// the same page without result=success is logged and loaded normally.
				if (urlString.contains("citymall/call_back_url.jsp") && urlString.contains("result=success")) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Log.d("DonateWapActivity", "payurl:" + urlString);
					return super.shouldOverrideUrlLoading(view, url);
				}
				// Returning false lets the WebView load the callback URL itself while the activity
				// finishes.
				return false;
			}

		});

		// 进度展示
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// WebView reports progress as 0–100, but the window progress feature uses a
				// 0–10000 scale, so 45 becomes 4500.
				AlipayWapActivity.this.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS,
						newProgress * 100);
				progressBar.setProgress(newProgress);
				// The bar is hidden once loading reaches 100.
				if (newProgress == 100)
					progressBar.setVisibility(ProgressBar.GONE);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView history only when the page has history, a URL has
			// been recorded and that URL lacks result=success. In every other case the screen
			// closes.
			if (webView != null && webView.canGoBack()&&!TextUtils.isEmpty(urlString)) {
				if (!urlString.contains("result=success")) {
					webView.goBack();
				}else {
					if (webView.canGoBack()&&urlString.startsWith("result=success")) {
						finish();
					}else {
						finish();
					}
				}
				
				
			} else {
				finish();
			}
		}
		// The back key is always reported as handled, because the branch above has already
		// navigated or finished. Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			if (job.vector != null && job.vector.size() > 0) {
				for (int i = 0; i < job.vector.size(); i++) {
					vo = (UserInfoVo) job.vector.elementAt(i);
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						webView.loadData(vo.getErrmsg(),"text/html", "utf-8");
				
					}
				});
			}else{ // 如果没有 发送信息失败
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AlipayWapActivity.this, getResources().getString(R.string.tip_send_data_fail), Toast.LENGTH_SHORT).show();	
					}
				});
			
			}
		}
	};
}
