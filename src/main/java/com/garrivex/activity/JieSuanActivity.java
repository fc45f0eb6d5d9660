/*
 * Runs the checkout screen for the cart items passed in the "goodBeans" intent extra, and posts
 * the order to the server. onCreate computes the total and the delivery fee once, builds the
 * thumbnail strip after layout, and loads the user's default address over HTTP into bean. Clicks
 * choose the payment mode, a delivery time and the address. commit reads the shared fields totle,
 * goodNum, carriageFee, payType, sendTime and bean, so it depends on getTotalData and a successful
 * address load having run first.
 */
package com.garrivex.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.AddressBean;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects the delivery address, payment mode, time and remark, then submits them
 * along with the amounts computed from the cart items.
 */
public class JieSuanActivity extends BaseActivity {
	private static final String TAG = "JieSuanActivity";
	private ImageView back, zhifubaoIv, huodaoIv;
	private TextView address_empty_tv, receiver_info_tv, receiver_address_tv,
			good_number_tv, good_price_tv, get_time_tv,yunfei_info_tv;
	private RelativeLayout address_layout, zhifubao_layout, huodao_layout;
	private Button commitBtn, getTimeBtn;
	private LinearLayout good_infos,imageLayout,address_show_layout;

	private ArrayList<CartGoodBean> goodBeans = new ArrayList<CartGoodBean>();
	/**
	 * 0 selects the zhifubao layout and is the default; 1 selects the huodao layout. Only 0 leads
	 * to AlipayWapActivity after a successful commit.
	 */
	private int payType = 0;
	/**
	 * Sum of price times quantity, plus the delivery fee when one applies; it is sent as
	 * orderAmount.
	 */
	private double totle = 0.0;
	private int goodNum = 0;
	private LoginData loginData;
	private FinalHttp fHttp;
	/**
	 * Filled only when the server's default-address reply succeeds; commit refuses to submit while
	 * it is null or has an empty name.
	 */
	private AddressBean bean;
	private DecimalFormat df = new DecimalFormat("0.00");
	private EditText beizhu_et;
	private String goodsIds = "";
	private String goodsNums = "";
	private String groupCodes = "";
	private long sendTime = 0;// 预约送货时间, 毫秒
	private int carriageFee = 0;// 运费, 未达免运费金额时才收取

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan);
		goodBeans = (ArrayList<CartGoodBean>) getIntent().getSerializableExtra(
				"goodBeans");
		loginData = DbHelper.getInstance(this).selectUserInfo();
		fHttp = new FinalHttp();
		findViewById();
		getTotalData();
		this.setGoodImage();
		getDefaultAddress();
	}

	/**
	 * Waits for the first global layout so that good_infos has a measured width before working out
	 * how many thumbnails fit beside it.
	 */
	private void setGoodImage() {
		ViewTreeObserver vto = imageLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				good_infos.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// Free width is the window width minus the info block. Item i is drawn only if
				// this exceeds (i+1)*70dp (60dp image plus spacing). For example, about 250dp free
				// shows three items, because the fourth would need more than 280dp. Since the
				// threshold grows with i, every item after the first one that fails is also
				// skipped.
				width = Tool.getwindowWidth(JieSuanActivity.this)
						- good_infos.getWidth();
				MyLog.d(TAG, "the width ==>" + imageLayout.getWidth());
				for (int i = 0; i < goodBeans.size(); i++) {
					if (width > Tool.dip2px(JieSuanActivity.this, (i + 1) * 70)) {
						String path = goodBeans.get(i).getGoodImg();
						ImageView imageView = new ImageView(
								JieSuanActivity.this);
						imageView.setLayoutParams(new Gallery.LayoutParams(Tool.dip2px(
								JieSuanActivity.this, 60), Tool.dip2px(
								JieSuanActivity.this, 60)));
						imageView.setPadding(0, 0, 10, 0);
						Tool.getImage(imageView, Constants.IMAGE_URL + path, null,
								JieSuanActivity.this);
						imageLayout.addView(imageView);
					}
				}
				// not every image fits: show an ellipsis after the visible ones
				if (imageLayout.getChildCount() < goodBeans.size()) {
					MyLog.d(TAG, "here is the textView `````");
					TextView textView = new TextView(JieSuanActivity.this);
					textView.setText("···");
					textView.setTextSize(18);
					textView.setGravity(Gravity.CENTER);
					Gallery.LayoutParams param = new Gallery.LayoutParams(Tool.dip2px(
							JieSuanActivity.this, 30), Tool.dip2px(
							JieSuanActivity.this, 60));
					textView.setLayoutParams(param);
					imageLayout.addView(textView);
				}
			}
		});
	}

	@Override
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.top_back);
		zhifubaoIv = (ImageView) findViewById(R.id.zhifubao_iv);
		huodaoIv = (ImageView) findViewById(R.id.huodao_iv);
		address_empty_tv = (TextView) findViewById(R.id.address_empty_tv);
		receiver_info_tv = (TextView) findViewById(R.id.receiver_info_tv);
		receiver_address_tv = (TextView) findViewById(R.id.receiver_address_tv);
		good_number_tv = (TextView) findViewById(R.id.good_number_tv);
		good_price_tv = (TextView) findViewById(R.id.good_price_tv);
		get_time_tv = (TextView) findViewById(R.id.get_time_tv);
		yunfei_info_tv = (TextView) findViewById(R.id.yunfei_info);
		// With a positive fee stored under "carrayAmount", the hint shows the "limitAmount"
		// threshold and the fee to two decimals; otherwise it shows a fixed free-delivery text.
		if(Tool.getFloatShared(getApplicationContext(), "carrayAmount")>0){
			yunfei_info_tv.setText(getString(R.string.yunfei_info, df.format(Tool.getFloatShared(getApplicationContext(), "limitAmount")),df.format(Tool.getFloatShared(getApplicationContext(), "carrayAmount"))));
		}else{
			yunfei_info_tv.setText("全场免运费");
		}
		beizhu_et = (EditText) findViewById(R.id.beizhu_et);
		good_infos = (LinearLayout)findViewById(R.id.good_infos);
		imageLayout = (LinearLayout)findViewById(R.id.image_layout);
		address_show_layout = (LinearLayout)findViewById(R.id.address_show_layout);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		zhifubao_layout = (RelativeLayout) findViewById(R.id.zhifubao_layout);
		huodao_layout = (RelativeLayout) findViewById(R.id.huodao_layout);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		getTimeBtn = (Button) findViewById(R.id.book_time_btn);
		back.setOnClickListener(this);
		zhifubao_layout.setOnClickListener(this);
		huodao_layout.setOnClickListener(this);
		address_layout.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		getTimeBtn.setOnClickListener(this);
		// The parent's version runs only after this screen's own views and listeners are bound.
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			commit();
			break;
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.address_layout:
			// The visible empty-address text means no default address was loaded. In that case the
			// user is sent to create a first address; otherwise they pick one from the list. Both
			// use request code 101, which onActivityResult checks.
			if (address_empty_tv.isShown()) {
				Intent intent = new Intent(this, EditAddressActivity.class);
				intent.putExtra("isFrist", true);
				enterActivity(intent, 101);
			} else {
				Intent intent = new Intent(this, AddressListActivity.class);
				enterActivity(intent, 101);
			}
			break;
		case R.id.book_time_btn:
			createBookTimeDialog();
			break;
		case R.id.zhifubao_layout:
			payType = 0;
			zhifubaoIv.setImageResource(R.drawable.selected);
			huodaoIv.setImageResource(R.drawable.unselected);
			break;
		case R.id.huodao_layout:
			payType = 1;
			zhifubaoIv.setImageResource(R.drawable.unselected);
			huodaoIv.setImageResource(R.drawable.selected);
			break;
		default:
			break;
		}
		// The parent's handler runs after every click, including the ones handled above.
		super.onClick(v);
	}

	/**
	 * Opens a 24-hour time picker preset to the current time. Only hour and minute can change, so
	 * the resulting timestamp always falls on today's date.
	 */
	private void createBookTimeDialog() {
		final Calendar calendar = Calendar.getInstance();
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				// Zeroing seconds and milliseconds makes sendTime exact to the minute. Picking
				// 18:30 gives today's 18:30:00.000 in epoch milliseconds.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				sendTime = calendar.getTimeInMillis();
				get_time_tv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

	/**
	 * Must run only once, because totle and goodNum are accumulated with += and a second call
	 * would double them. With no items it returns early, leaving the totals at zero and the fee
	 * and price views unset.
	 */
	private void getTotalData() {
		if (goodBeans == null || goodBeans.size() == 0) {
			return;
		}
		for (int i = 0; i < goodBeans.size(); i++) {
			totle += goodBeans.get(i).getPrice() * goodBeans.get(i).getGoodNum();
			goodNum += goodBeans.get(i).getGoodNum();
		}
		//add the carry cost 
		if(totle>Tool.getFloatShared(getApplicationContext(), "limitAmount")){
			// good_number_tv shows the delivery-fee line, not the item count.
			good_number_tv.setText(getString(R.string.jiesuan_yunfei, "0.0"));
		}else{
			good_number_tv.setText(getString(R.string.jiesuan_yunfei, df.format(Tool.getFloatShared(getApplicationContext(), "carrayAmount"))));
			totle+=Tool.getFloatShared(getApplicationContext(), "carrayAmount");
			carriageFee = (int) Tool.getFloatShared(getApplicationContext(), "carrayAmount");
		}
		good_price_tv.setText(getString(R.string.money, df.format(totle)));
	}

	/**
	 * Does nothing when checkNetwork fails. It is called at start-up and again after the address
	 * screens return with code 101.
	 */
	private void getDefaultAddress() {
		if (this.checkNetwork()) {
			AjaxParams params = new AjaxParams();
			params.put("userId", loginData.getUserId() + "");
			fHttp.post(Constants.GET_DEFAULT_ADDRESS_URL, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG, "here is error" + strMsg);
							Toast.makeText(getApplicationContext(), "服务器连接失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG, t.toString());
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData
										.parseFromJson(new JSONObject(t
												.toString()));
								// A successful reply carries the address as a JSON string in its
								// result. An unsuccessful reply shows the empty-address text,
								// which also changes what tapping the address row opens.
								if (registerData.isSuccess()) {
									address_empty_tv.setVisibility(View.GONE);
									address_show_layout.setVisibility(View.VISIBLE);
									bean = new AddressBean();
									bean = bean.praseFromJson(new JSONObject(
											registerData.getResult()));
									receiver_info_tv.setText(getString(R.string.shou_huo_ren, bean.getName(), bean.getPhone()));
									String address;
									// When province and city have the same name, the province is
									// left out so it is not printed twice. For example, a province
									// and city both named X give "X" followed by district, street
									// and address.
									if(bean.getProvince().equals(bean.getCity())){
										address = new StringBuilder(bean.getCity()).append(bean.getDistrict()).append(bean.getStreet()).append(bean.getAddress()).toString();
									}else{
										address = new StringBuilder(bean.getProvince()).append(bean.getCity()).append(bean.getDistrict()).append(bean.getStreet()).append(bean.getAddress()).toString();
									}
									receiver_address_tv.setText(getString(R.string.delivery_address, address));
								} else {
									address_empty_tv.setVisibility(View.VISIBLE);
									address_show_layout.setVisibility(View.GONE);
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

	/**
	 * The progress dialog is shown before validation, so every exit path calls cancle to dismiss
	 * it.
	 */
	private void commit() {
		if (this.checkNetwork()) {
			this.show("正在提交订单，请稍后···", this);
			if (bean == null || TextUtils.isEmpty(bean.getName())) {
				cancle(this);
				Toast.makeText(getApplicationContext(), "请完善收货人信息", Toast.LENGTH_SHORT).show();
				return;
			}
			AjaxParams params = new AjaxParams();
			params.put("userId", "" + loginData.getUserId());
			// The goods payload is read from the local database grouping, not built from
			// goodBeans.
			String result = DbHelper.getInstance(this)
					.selectGoodsByGroupId();
			MyLog.d(TAG, "the goods sql result is ===>" + result);
			params.put("goods", result);
			params.put("payMode", "" + payType);
			params.put("orderAmount", "" + totle);
			params.put("goodsNum", goodNum + "");
			params.put("street", bean.getStreet());
			params.put("remark", beizhu_et.getText().toString());
			// Unlike the displayed address, this string always starts with the province, even when
			// it equals the city.
			params.put("deliveryAddress", new StringBuilder(String.valueOf(bean.getProvince()))
					.append(bean.getCity()).append(bean.getDistrict())
					.append(bean.getStreet()).append(bean.getAddress())
					.toString());
			params.put("receipterName", bean.getName());
			params.put("receipterPhone", bean.getPhone());
			params.put("longitude", Tool.getStringShared(getApplicationContext(), "lon"));
			params.put("latitude", Tool.getStringShared(getApplicationContext(), "lat"));
			// totle here already includes any fee added in getTotalData, so the fee decided there is sent.
			// The fee is sent as a whole number. A fee of 5.5 is sent as 5.
			params.put("carriageFee", carriageFee + "");
			// The delivery time is sent only when the user picked one, since sendTime stays 0
			// until the time dialog sets it.
			if (sendTime > 0) {
				params.put("sendTime", sendTime + "");
			}
			goodsIds = "";
			goodsNums = "";
			fHttp.post(Constants.COMMIT_ORDER_URL, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG, strMsg + "");
							cancle(JieSuanActivity.this);
							Toast.makeText(getApplicationContext(), "服务器连接失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG, t.toString());
							// The dialog is dismissed before parsing, so a parse failure does not
							// leave it showing.
							cancle(JieSuanActivity.this);
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData
										.parseFromJson(new JSONObject(t
												.toString()));
								if (registerData.isSuccess()) {
									Toast.makeText(getApplicationContext(),
											"订单提交成功", Toast.LENGTH_SHORT)
											.show();
									// On success the local cart is emptied. Two broadcasts then
									// tell receivers to refresh the cart count and the order
									// count.
									DbHelper.getInstance(JieSuanActivity.this)
											.delectTable("shopcart");
									Intent intent = new Intent();
									intent.setAction(Constants.INTENT_ACTION);
									intent.putExtra(Constants.INTENT_RECEIVER, Constants.SHOP_CART_NUM);
									sendBroadcast(intent);
									Intent orderIntent = new Intent();
									orderIntent.setAction(Constants.INTENT_ACTION);
									orderIntent.putExtra(Constants.INTENT_RECEIVER, Constants.ORDER_NUM);
									sendBroadcast(orderIntent);
									// Only payment mode 0 continues to AlipayWapActivity, using
									// the order id returned by the server. Both modes then close
									// this screen.
									if (payType == 0) {
										Intent in = new Intent(
												JieSuanActivity.this,
												AlipayWapActivity.class);
										in.putExtra("orderId",
												registerData.getResult());
										startActivity(in);
									}
									JieSuanActivity.this.finish();
								} else {
									// A rejected order keeps the screen open and shows the
									// server's message, so the user can retry.
									Toast.makeText(getApplicationContext(),
											registerData.getMsg(),
											Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The address is reloaded only when the address screens return result code 101 for request
		// 101. Other results leave the current address as it is.
		if (requestCode == 101
				&& resultCode == 101) {
			getDefaultAddress();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
