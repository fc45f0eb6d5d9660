/*
 * Shows one order, fetched by the int "orderId" extra. The ListView holds the goods as rows, with
 * a header view for the order fields and a footer view for freight and total. showDetail fills all
 * of them once the response parses. findViewById must run before getData, because showDetail
 * writes into the views it looks up.
 */
package com.garrivex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.OrderDetailBean;
import com.garrivex.vo.OrderGoodBean;
import com.garrivex.vo.RegisterData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
	private static final String TAG = "OrderDetailActivity";
	/**
	 * Indexed directly by orderState: 0 is in progress, 1 completed, 2 cancelled.
	 */
	private static final String[] STATES = { "交易中", "已完成", "已取消" };
	private ImageView back;
	private TextView titleTv;
	private TextView codeTv, statusTv, timeTv, sendTimeTv, receiverInfoTv,
			receiverAddressTv, senderNameTv, senderPhoneTv, payTypeTv, psTv,
			yunfeiTv, moneyTv;
	/**
	 * The adapter reads this field on every call. showDetail replaces it with the parsed goods and
	 * then notifies the adapter.
	 */
	private ArrayList<OrderGoodBean> goodBeans = new ArrayList<OrderGoodBean>();
	private GoodAdapter adapter;
	private DecimalFormat df = new DecimalFormat("0.00");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		findViewById();
		getData();
	}

	@Override
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText("订单详情");
		ListView goodListView = (ListView) findViewById(R.id.good_listview);
		View topView = LayoutInflater.from(this).inflate(R.layout.order_detail_top_view, null);
		codeTv = (TextView) topView.findViewById(R.id.code_tv);
		statusTv = (TextView) topView.findViewById(R.id.status_tv);
		timeTv = (TextView) topView.findViewById(R.id.time_tv);
		sendTimeTv = (TextView) topView.findViewById(R.id.send_time_tv);
		receiverInfoTv = (TextView) topView.findViewById(R.id.receiver_info_tv);
		receiverAddressTv = (TextView) topView.findViewById(R.id.receiver_address_tv);
		senderNameTv = (TextView) topView.findViewById(R.id.sender_name_tv);
		senderPhoneTv = (TextView) topView.findViewById(R.id.sender_phone_tv);
		payTypeTv = (TextView) topView.findViewById(R.id.paytype_tv);
		psTv = (TextView) topView.findViewById(R.id.ps_tv);
		View bottomView = LayoutInflater.from(this).inflate(R.layout.order_detail_bottom_view, null);
		yunfeiTv = (TextView) bottomView.findViewById(R.id.yunfei_tv);
		moneyTv = (TextView) bottomView.findViewById(R.id.money_tv);
		// Header and footer are added before setAdapter. On older platform versions, adding a
		// header after setAdapter throws.
		goodListView.addHeaderView(topView);
		goodListView.addFooterView(bottomView);
		adapter = new GoodAdapter();
		goodListView.setAdapter(adapter);
		back.setOnClickListener(this);
		super.findViewById();
	}

	private void getData() {
		if (checkNetwork()) {
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// A missing extra defaults to 0, and 0 is still sent as the order id.
			params.put("orderId", getIntent().getIntExtra("orderId", 0) + "");
			fHttp.post(Constants.ORDER_DETAIL_URL, params, new AjaxCallBack<Object>() {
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
						// The reply's result is a JSON string that is parsed a second time into
						// OrderDetailBean. A JSONException there also lands in dataParseFailed.
						if (registerData.isSuccess()) {
							showDetail(new OrderDetailBean().parseFromJson(new JSONObject(registerData.getResult())));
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

	private void showDetail(OrderDetailBean bean) {
		String sendTime = "";
		try {
			// sendTime is a string of epoch milliseconds. Non-numeric text or a value of 0 or less
			// leaves the delivery time blank; for example, "0" or "" shows the label with nothing
			// after it.
			long time = Long.parseLong(bean.getSendTime());
			if (time > 0) {
				sendTime = sdf.format(new Date(time));
			}
		} catch (NumberFormatException e) {
		}
		codeTv.setText("订单编号：" + bean.getOrderCode());
		statusTv.setText("订单状态：" + STATES[bean.getOrderState()]);
		timeTv.setText("下单时间：" + sdf.format(new Date(bean.getCreateTime())));
		sendTimeTv.setText("送达时间：" + sendTime);
		receiverInfoTv.setText(getString(R.string.shou_huo_ren, bean.getReceipterName(), bean.getReceipterPhone()));
		receiverAddressTv.setText(getString(R.string.delivery_address, bean.getDeliveryAddress()));
		senderNameTv.setText("商家联系人：" + bean.getSenderName());
		senderPhoneTv.setText("商家电话：" + bean.getSenderPhone());
		// payMode 0 means online payment. Every other value is shown as cash on delivery.
		payTypeTv.setText("支付方式：" + (bean.getPayMode() == 0 ? "在线支付" : "货到付款"));
		psTv.setText("备注：" + bean.getRemark());
		// Both amounts use "0.00", so 5 shows as "5.00".
		yunfeiTv.setText(getString(R.string.yunfei_money, df.format(bean.getCarriageFee())));
		moneyTv.setText(getString(R.string.money, df.format(bean.getOrderAmount())));
		goodBeans = bean.getGoodDetails();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	class GoodAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return goodBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew on every call, and convertView is not reused.
			View view = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_detail_list_item, null);
			OrderGoodBean bean = goodBeans.get(position);
			Tool.getImage((ImageView) view.findViewById(R.id.good_iv), Constants.IMAGE_URL + bean.getGoodsImg(), null, OrderDetailActivity.this);
			((TextView) view.findViewById(R.id.good_name_tv)).setText(bean.getGoodsName());
			((TextView) view.findViewById(R.id.good_number_tv)).setText("x" + bean.getGoodsNum());
			((TextView) view.findViewById(R.id.good_price_tv)).setText(getString(R.string.money, df.format(bean.getGoodsPrice())));
			return view;
		}
	}
}
