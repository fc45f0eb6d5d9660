/*
 * Hosts the customer side's four screens as tabs, keeping the selected tab, the bottom radio
 * buttons and the currentView index in step whether the change comes from a tap, a horizontal
 * swipe or a broadcast. Two badges sit on the tab bar: the cart count comes from the local
 * database, and the unfinished-order count comes from a server POST keyed by the stored user id.
 * The receiver registered in onCreate and removed in onDestroy lets other screens ask for either
 * badge to be refreshed or for a jump back to the first tab. Pressing back twice within three
 * seconds exits the app.
 */
package com.garrivex.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.ActivityStackControlUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCustomerActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "MainCustomerActivity";
	private RadioGroup mainTab;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3,
			mRadioButton4;
	private Intent mHomepage, mShopCart, mMyOrder, mPersonCenter, mClassify;
	private TabHost tabhost;
	private Receiver mReceiver;
	private DbHelper dbHelper;
	private TextView shopCartNumTv, orderNumTv;
	private LoginData loginData;

	/**
	 * Registers the receiver only after findViewById has built the tabs, so a broadcast never
	 * reaches a tab host or badge that is still unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_main);
		dbHelper = DbHelper.getInstance(this);
		findViewById();

		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter(
				Constants.INTENT_ACTION);
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Binds the views and adds the tabs. Their order fixes the indices 0 to 3 that
	 * onCheckedChanged, the swipe handler and the receiver all rely on.
	 */
	private void findViewById() {
		shopCartNumTv = (TextView) findViewById(R.id.shop_car_num);
		orderNumTv = (TextView) findViewById(R.id.order_num);
		mRadioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		mRadioButton3 = (RadioButton) findViewById(R.id.radio_button3);
		mRadioButton4 = (RadioButton) findViewById(R.id.radio_button4);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		tabhost = getTabHost();

		mHomepage = new Intent(MainCustomerActivity.this, HomeActivity.class);
		tabhost.addTab(tabhost.newTabSpec("mHomepage").setIndicator("", null)
				.setContent(mHomepage));

		mShopCart = new Intent(MainCustomerActivity.this,
				ShopCartActivity.class);
		tabhost.addTab(tabhost.newTabSpec("mShopCart").setIndicator("", null)
				.setContent(mShopCart));

		mMyOrder = new Intent(MainCustomerActivity.this,
				MyOrderCustomerActivity.class);
		tabhost.addTab(tabhost.newTabSpec("mMyOrder").setIndicator("", null)
				.setContent(mMyOrder));

		mPersonCenter = new Intent(MainCustomerActivity.this,
				MineActivity.class);
		tabhost.addTab(tabhost.newTabSpec("mPersonCenter")
				.setIndicator("", null).setContent(mPersonCenter));
		
		/**
		 * 菜单左右滑动布局
		 */
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Swipes on the tab content area go through the gesture detector, which turns them into
		// tab changes in MyGestureDetector.onFling.
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		};
		findViewById(android.R.id.tabcontent).setOnTouchListener(gestureListener);
		// The optional "page" extra picks the first tab shown and defaults to 0. currentView is
		// set from the same extra, so the first swipe starts from the right tab.
		tabhost.setCurrentTab(getIntent().getIntExtra("page", 0));
		currentView = getIntent().getIntExtra("page", 0);
		getShopCartNum();
		getUnfinishOrderNum();
	}

	/**
	 * 获取购物车商品数量
	 */
	private void getShopCartNum() {
		// A count of 0 hides the badge. Any other count, for example 3, is shown as the text "3".
		int num = dbHelper.getShopCartNum();
		if (num != 0) {
			shopCartNumTv.setText(num + "");
			shopCartNumTv.setVisibility(View.VISIBLE);
		} else {
			shopCartNumTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取未完成订单数量
	 */
	private void getUnfinishOrderNum() {
		// With no network, checkNetwork has already shown a toast, and the badge keeps whatever
		// state it had.
		if (checkNetwork()) {
			loginData = dbHelper.selectUserInfo();
			// With no stored user, the order badge is hidden and no request is sent.
			if (loginData == null) {
				orderNumTv.setVisibility(View.GONE);
			} else {

				// 设置提交的参数
				FinalHttp fHttp = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("userId", loginData.getUserId() + "");
				String url = Constants.UNFINISH_ORDER_NUM_URL;
				fHttp.post(url, params, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(getApplicationContext(), "服务器连接失败",
								Toast.LENGTH_SHORT).show();
						// A failed request only shows a toast and leaves the badge as it was.
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {

						// 请求正确返回数据后的回调函数
						MyLog.d(TAG, t.toString());
						RegisterData registerData = new RegisterData();
						try {
							registerData = registerData
									.parseFromJson(new JSONObject(t.toString()));
							// The count comes back as a string in result. "0" hides the badge and
							// any other value is shown as it is.
							if (registerData.isSuccess()) {
								if (registerData.getResult().equals("0")) {
									orderNumTv.setVisibility(View.GONE);
								} else {
									orderNumTv.setVisibility(View.VISIBLE);
									orderNumTv.setText(registerData.getResult());
								}
							} else {
								Toast.makeText(getApplicationContext(),
										registerData.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A body that is not valid JSON ends with a parse-failure toast and
							// leaves the badge unchanged.
							dataParseFailed();
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});

			}
		}
	}

	/**
	 * Keeps currentView equal to the tab index so that a later swipe moves from the tab the user
	 * actually chose.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			tabhost.setCurrentTab(0);
			currentView = 0;
			break;
		case R.id.radio_button2:
			tabhost.setCurrentTab(1);
			currentView = 1;
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTab(2);
			currentView = 2;
			break;
		case R.id.radio_button4:
			tabhost.setCurrentTab(3);
			currentView = 3;
			Intent intent = new Intent();
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	private boolean isfinish = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyLog.d(TAG, "here is the back===>");
			// A second back press while the flag is still set sends the user to the home screen
			// and then closes the tracked activities.
			if (isfinish) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
                ActivityStackControlUtil.finishProgram();
			} else {
				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用",
						Toast.LENGTH_SHORT).show();
				// The flag is cleared after 3000 ms, so two presses further apart than that only
				// show the hint again.
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {
						isfinish = false;
					}
				};
				Timer timer = new Timer();
				timer.schedule(tt, 3000);
			}
		}
		// Always consumes the back key. Other keys go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 手指切换
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	int currentView = 0;
	/**
	 * Highest tab index. Swipes wrap around between 0 and this value.
	 */
	private static int maxTabIndex = 3;// 0 開始

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			TabHost tabHost = getTabHost();
			try {
				// A fling that drifts more than 250 pixels vertically is ignored. Otherwise, for
				// example, a drag from x=500 to x=300 (200 > 120) with enough horizontal speed
				// moves to the next tab, and from tab 3 it wraps to 0.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test ", "right");
					if (currentView == maxTabIndex) {
						currentView = 0;
					} else {
						currentView = currentView + 1;
					}
					tabHost.setCurrentTab(currentView);

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test ", "left");

					if (currentView == 0) {
						currentView = maxTabIndex;
					} else {
						currentView = currentView - 1;
					}
					tabHost.setCurrentTab(currentView);
				}

				// Checking the matching radio button calls onCheckedChanged, which selects the
				// same tab and currentView again, so the bar stays in step with the swipe.
				switch (currentView) {
				case 0:
					mRadioButton1.setChecked(true);
					break;
				case 1:
					mRadioButton2.setChecked(true);
					break;
				case 2:
					mRadioButton3.setChecked(true);
					break;
				case 3:
					mRadioButton4.setChecked(true);
					break;
				}
			} catch (Exception e) {
			}
			return false;
		}
	}

	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without extras carries no request and is ignored.
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			// The string value decides what happens: refresh the cart badge, refresh the order
			// badge from the server, or return to the first tab with its button checked.
			String receiverString = extras.getString(Constants.INTENT_RECEIVER);
			MyLog.d(TAG, "here is Receiver inReceiver main");
			if (Constants.SHOP_CART_NUM.equals(receiverString)) {
				getShopCartNum();
			}
			if (Constants.ORDER_NUM.equals(receiverString)) {
				getUnfinishOrderNum();
			}
			if (Constants.SHOU_YE.equals(receiverString)) {
				tabhost.setCurrentTab(0);
				currentView = 0;
				mRadioButton1.setChecked(true);
			}
		}

	}

	/**
	 * Returns false, after a toast, when there is no active network or it is not available.
	 * Otherwise it returns true.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = true;
		if (connectivityManager.getActiveNetworkInfo() == null
				|| !connectivityManager.getActiveNetworkInfo()
						.isAvailable()) {
			Toast.makeText(getApplicationContext(), "请打开网络",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * Shown when the server's reply cannot be parsed as JSON.
	 */
	public void dataParseFailed() {
		Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT)
				.show();
	}

}
