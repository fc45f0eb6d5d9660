/*
 * Order list for the signed-in customer, with two tabs: in progress (type 1) and completed (type
 * 2). getData reloads on every onResume, every tab switch and every ORDER_NUM broadcast. With no
 * user in the local database, it clears the list and shows the login button instead of making a
 * request. Each row's buttons use this activity's onClick and carry their RobOrderBean as the view
 * tag. Cancel, confirm-receipt and delete go through changeOrder. changeOrder's success broadcast
 * is caught by this activity's own Receiver, which reloads the list. The receiver lives from
 * onCreate to onDestroy, so refreshes also happen while the screen is in the background.
 */
package com.garrivex.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;
import com.garrivex.vo.RobOrderBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单: 交易中 / 已完成
 */
public class MyOrderCustomerActivity extends BaseActivity {
	private static final String TAG = "MyOrderCustomerActivity";
	/**
	 * Indexed directly by orderState, so 0 is in progress, 1 completed and 2 cancelled. Any other
	 * value throws when the row is drawn.
	 */
	private static final String[] STATES = { "交易中", "已完成", "已取消" };
	private TextView leftTv, rightTv;
	private ListView orderListView;
	private Button loginBtn;
	/**
	 * The adapter reads this field on every call. The list is refreshed by replacing this object
	 * and calling notifyDataSetChanged, never by changing it in place.
	 */
	private ArrayList<RobOrderBean> orderBeans = new ArrayList<RobOrderBean>();
	private OrderAdapter adapter;
	/**
	 * The current tab. It is sent to the server as the list type and compared against the tab of
	 * each in-flight response.
	 */
	private int type = 1;// 1 交易中 2 已完成
	private LoginData loginData;
	private Receiver mReceiver;
	private DecimalFormat df = new DecimalFormat("0.00");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_order);
		findViewById();
		mReceiver = new Receiver();
		registerReceiver(mReceiver, new IntentFilter(Constants.INTENT_ACTION));
	}

	@Override
	protected void onResume() {
		// Reloading here also picks up a login made in LoginActivity or a logout made in
		// MineActivity.
		getData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		leftTv = (TextView) findViewById(R.id.left);
		rightTv = (TextView) findViewById(R.id.right);
		loginBtn = (Button) findViewById(R.id.login_btn);
		orderListView = (ListView) findViewById(R.id.order_listview);
		// The empty_iv view appears whenever orderBeans is empty: when logged out, just after a
		// tab switch, and while a request is pending.
		orderListView.setEmptyView(findViewById(R.id.empty_iv));
		adapter = new OrderAdapter();
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				Intent intent = new Intent(MyOrderCustomerActivity.this, OrderDetailActivity.class);
				// Positions map straight onto orderBeans because this list has no header views.
				intent.putExtra("orderId", orderBeans.get(position).getId());
				enterActivity(intent);
			}
		});
		leftTv.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		showTab();
		super.findViewById();
	}

	private void showTab() {
		leftTv.setTextColor(getResources().getColor(type == 1 ? R.color.green : R.color.black));
		rightTv.setTextColor(getResources().getColor(type == 2 ? R.color.green : R.color.black));
	}

	private void getData() {
		// Re-read from the database on every call, so a logout made elsewhere is noticed here.
		loginData = DbHelper.getInstance(this).selectUserInfo();
		if (loginData == null) {
			orderBeans = new ArrayList<RobOrderBean>();
			adapter.notifyDataSetChanged();
			loginBtn.setVisibility(View.VISIBLE);
			return;
		}
		loginBtn.setVisibility(View.GONE);
		if (checkNetwork()) {
			// Captured so the callback knows which tab it was made for. Example: if the user taps
			// left (1) and then right (2) before the first reply arrives, the tab-1 reply finds
			// type == 2 and is dropped.
			final int listType = type;
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", loginData.getUserId() + "");
			params.put("type", listType + "");
			// Only page 0 is requested, with at most 20 orders.
			params.put("pageNum", "0");
			params.put("pageSize", "20");
			fHttp.post(Constants.ORDER_LIST_URL, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					MyLog.d(TAG, strMsg);
					Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					MyLog.d(TAG, t.toString());
					RegisterData registerData = new RegisterData();
					try {
						registerData = registerData.parseFromJson(new JSONObject(t.toString()));
						if (!registerData.isSuccess()) {
							Toast.makeText(getApplicationContext(), registerData.getMsg(), Toast.LENGTH_SHORT).show();
						} else if (listType == type) {
							// 切换标签后旧请求的结果不再显示
							orderBeans = new RobOrderBean().parseFromJson(new JSONArray(registerData.getResult()));
							adapter.notifyDataSetChanged();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
		case R.id.right:
			// Left means tab 1 and right means tab 2. The list is emptied before the request, so
			// the old tab's orders never show under the new tab's highlight.
			type = v.getId() == R.id.left ? 1 : 2;
			showTab();
			orderBeans = new ArrayList<RobOrderBean>();
			adapter.notifyDataSetChanged();
			getData();
			break;
		case R.id.login_btn:
			enterActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.middle_btn:
			showCancelDialog((RobOrderBean) v.getTag());
			break;
		case R.id.operation_btn:
			RobOrderBean bean = (RobOrderBean) v.getTag();
			// State 0 posts orderState 1 to confirm receipt. For any other state this button is
			// only visible on completed orders without a comment (see getView), so it opens
			// CommentActivity.
			if (bean.getOrderState() == 0) {
				AjaxParams params = new AjaxParams();
				params.put("orderId", bean.getId() + "");
				params.put("orderState", "1");
				changeOrder(Constants.UPDATE_STATE_URL, params, "已确认收货");
			} else {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("orderId", bean.getId() + "");
				enterActivity(intent);
			}
			break;
		case R.id.delete_btn:
			AjaxParams params = new AjaxParams();
			params.put("orderId", ((RobOrderBean) v.getTag()).getId() + "");
			changeOrder(Constants.DELETE_ORDER_URL, params, "删除成功");
			break;
		default:
			break;
		}
		// BaseActivity.onClick is empty, so this call after the switch has no effect.
		super.onClick(v);
	}

	private void showCancelDialog(final RobOrderBean bean) {
		// The reason typed in the dialog is sent exactly as entered and may be empty.
		View view = LayoutInflater.from(this).inflate(R.layout.cancel_order_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		final EditText reasonEt = (EditText) view.findViewById(R.id.edit_text);
		view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request is sent, so a failed request leaves
				// no dialog open.
				dialog.dismiss();
				AjaxParams params = new AjaxParams();
				params.put("orderId", bean.getId() + "");
				params.put("reason", reasonEt.getText().toString());
				changeOrder(Constants.CANCEL_ORDER_URL, params, "订单已取消");
			}
		});
		dialog.show();
	}

	/**
	 * 取消, 确认收货, 删除订单; 成功后广播订单数量变化, 本页随之刷新
	 */
	private void changeOrder(String url, AjaxParams params, final String successMsg) {
		if (checkNetwork()) {
			new FinalHttp().post(url, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					MyLog.d(TAG, strMsg);
					Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					MyLog.d(TAG, t.toString());
					RegisterData registerData = new RegisterData();
					try {
						registerData = registerData.parseFromJson(new JSONObject(t.toString()));
						// Success does not touch orderBeans directly. The reload comes only
						// through the broadcast handled by Receiver.
						if (registerData.isSuccess()) {
							Toast.makeText(getApplicationContext(), successMsg, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction(Constants.INTENT_ACTION);
							intent.putExtra(Constants.INTENT_RECEIVER, Constants.ORDER_NUM);
							sendBroadcast(intent);
						} else {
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

	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return orderBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never used. Thumbnails added
			// to image_layout therefore never pile up across reused rows.
			View view = LayoutInflater.from(MyOrderCustomerActivity.this).inflate(R.layout.seller_order_list_item, null);
			RobOrderBean bean = orderBeans.get(position);
			((TextView) view.findViewById(R.id.order_id_tv)).setText("订单编号：" + bean.getOrderCode());
			((TextView) view.findViewById(R.id.status_tv)).setText(STATES[bean.getOrderState()]);
			((TextView) view.findViewById(R.id.date_tv)).setText(sdf.format(new Date(bean.getCreateTime())));
			((TextView) view.findViewById(R.id.number_tv)).setText("共" + bean.getGoodsNum() + "件");
			((TextView) view.findViewById(R.id.money_tv)).setText(getString(R.string.money, df.format(bean.getOrderAmount())));
			LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
			// Adds one 50dp square thumbnail per image path, converted to pixels by Tool.dip2px,
			// with 10px of right padding as spacing.
			for (String path : bean.getGoodImage()) {
				ImageView imageView = new ImageView(MyOrderCustomerActivity.this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(Tool.dip2px(MyOrderCustomerActivity.this, 50),
						Tool.dip2px(MyOrderCustomerActivity.this, 50)));
				imageView.setPadding(0, 0, 10, 0);
				Tool.getImage(imageView, Constants.IMAGE_URL + path, null, MyOrderCustomerActivity.this);
				imageLayout.addView(imageView);
			}
			Button middleBtn = (Button) view.findViewById(R.id.middle_btn);
			Button operationBtn = (Button) view.findViewById(R.id.operation_btn);
			Button deleteBtn = (Button) view.findViewById(R.id.delete_btn);
			int state = bean.getOrderState();
			// Buttons by state: state 0 shows cancel and confirm receipt and hides delete. State 1
			// shows delete, and shows "评价" only while isComment is false. State 2 shows delete
			// only.
			middleBtn.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
			operationBtn.setVisibility(state == 0 || (state == 1 && !bean.isComment()) ? View.VISIBLE : View.GONE);
			operationBtn.setText(state == 0 ? "确认收货" : "评价");
			deleteBtn.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
			// Tagging each button with its bean lets the shared onClick recover which order was
			// tapped.
			middleBtn.setTag(bean);
			operationBtn.setTag(bean);
			deleteBtn.setTag(bean);
			middleBtn.setOnClickListener(MyOrderCustomerActivity.this);
			operationBtn.setOnClickListener(MyOrderCustomerActivity.this);
			deleteBtn.setOnClickListener(MyOrderCustomerActivity.this);
			return view;
		}
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose INTENT_RECEIVER extra equals ORDER_NUM trigger a reload. Other
			// broadcasts on the same action are ignored.
			if (Constants.ORDER_NUM.equals(intent.getStringExtra(Constants.INTENT_RECEIVER))) {
				getData();
			}
		}
	}
}
