/*
 * Shows the about-us HTML, fetched from the server, in a WebView. onCreate binds the views and
 * then calls getdata, which posts type=1 to Constants.ABOUT_US_URL. On success the response's
 * result string is rendered as the page; on failure its message is shown in a toast. Both the back
 * image and the back key leave through exitActivity.
 */
package com.garrivex.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
 * 
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {
	private static final String TAG = "AboutUsActivity";
	private ImageView back;
	private WebView contentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById();
		getdata();
	}

	@Override
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.back);
		contentWebView = (WebView) findViewById(R.id.textview);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The default zoom follows screen density. High density gets FAR, medium gets MEDIUM, and
		// every other density, lower or higher, gets CLOSE.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		default:
			contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		}
		contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWebView.setHorizontalScrollBarEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.setHorizontalScrollbarOverlay(true);
		back.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 获取关于我们
	 */
	private void getdata() {
		// When checkNetwork reports no connection, no request is sent and nothing is shown, so the
		// WebView stays blank.
		boolean isConnectionAvailable = checkNetwork();
		if (isConnectionAvailable) {
			FinalHttp fHttp = new FinalHttp();
			final AjaxParams params = new AjaxParams();
			params.put("type", "1");
			fHttp.post(Constants.ABOUT_US_URL, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG, errorNo + strMsg);
							Toast.makeText(getApplicationContext(), "网络连接失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG, t.toString());
							RegisterData registerData = new RegisterData();
							try {
								// The body is parsed into a RegisterData. When it reports success,
								// its result string is loaded as HTML with a null base URL and
								// UTF-8 encoding.
								registerData = registerData
										.parseFromJson(new JSONObject(t
												.toString()));
								if (registerData.isSuccess()) {
									contentWebView.loadDataWithBaseURL(null,
											registerData.getResult(),
											"text/html", "utf-8", null);
								} else {
									Toast.makeText(getApplicationContext(),
											registerData.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A body that is not valid JSON goes to BaseActivity's
								// dataParseFailed instead of being displayed.
								dataParseFailed();
								e.printStackTrace();
							}
							super.onSuccess(t);
						}

					});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs exitActivity and then still passes the event on to the superclass.
			exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
