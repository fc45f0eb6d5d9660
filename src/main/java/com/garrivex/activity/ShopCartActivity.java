/*
 * Shows the shopping cart loaded from the local database on every resume, lets the user switch
 * into an edit mode to change quantities or delete lines, and keeps the item count and payable
 * total up to date, adding a carriage fee below a threshold. The list adapter reads the shared
 * goodBeans list. Quantity edits change those beans in memory only, and updateGoodNumber writes
 * them to the database when edit mode is left or when the screen pauses while editing. Checkout
 * hands the list to JieSuanActivity after the login and seller-state checks pass. The back key and
 * the empty-cart button broadcast a request for the home tab instead of finishing.
 */
package com.garrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.LoginData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShopCartActivity extends BaseActivity {
	private View topView, bottomView;
	private TextView titleTv;
	private TextView editBtn;
	private TextView goodNumberTv, goodPriceTv, commitTv;

	private ImageView emptyIv;
	private ListView goodListView;

	private ArrayList<CartGoodBean> goodBeans = new ArrayList<CartGoodBean>();
	private GoodAdapter mAdapter;
	/**
	 * Every money value is shown with exactly two decimals, e.g. 3.5 becomes "3.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * While true, rows show the plus, minus and delete controls and the quantity field is enabled;
	 * the top-right button toggles it.
	 */
	private boolean isEdit = false;
	private LoginData loginData;

	private Button go_shop_btn;
	/**
	 * Pixel size requested for every row image; it is computed once in onCreate and read in
	 * getView.
	 */
	private int width = 0;

	private TextView yunFeiTv, yunFeiHintTv, limit_money_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		findViewById();
		// 获取屏幕的宽带
		width = Tool.getwindowWidth(ShopCartActivity.this) * 2 / 7 - 10;
	}

	@Override
	protected void onResume() {
		// 从数据库中加载数据
		loginData = DbHelper.getInstance(ShopCartActivity.this)
				.selectUserInfo();
		getData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Quantities changed in edit mode exist only in goodBeans, so they must be saved here or
		// they are lost when the list is reloaded on the next resume.
		if (isEdit) {
			updateGoodNumber();
		}
		super.onPause();
	}

	private void getData() {
		// Replaces the list reference, and the adapter reads the field directly, so
		// notifyDataSetChanged shows the new rows; mAdapter already exists because findViewById
		// runs in onCreate.
		goodBeans = DbHelper.getInstance(ShopCartActivity.this)
				.selectShopCart();
		// 判断数据是否为空
		checkListNull();
		mAdapter.notifyDataSetChanged();
		getTotalData();
	}

	@Override
	protected void findViewById() {
		editBtn = (TextView) findViewById(R.id.top_right);
		goodNumberTv = (TextView) findViewById(R.id.good_number_tv);
		goodPriceTv = (TextView) findViewById(R.id.good_price_tv);
		commitTv = (TextView) findViewById(R.id.commit_tv);

		emptyIv = (ImageView) findViewById(R.id.empty_iv);
		goodListView = (ListView) findViewById(R.id.good_listview);
		bottomView = findViewById(R.id.bottom_layout);
		go_shop_btn = (Button) findViewById(R.id.go_shop_btn);

		// The header shows the free-carriage threshold "limitAmount" and the footer the fee
		// "carrayAmount", both from shared preferences; both are added before setAdapter, which
		// older ListView versions require.
		View headView = LayoutInflater.from(ShopCartActivity.this).inflate(
				R.layout.shop_cart_top_view, null);
		limit_money_tv = (TextView) headView.findViewById(R.id.limit_money_tv);
		limit_money_tv.setText(getString(R.string.shop_cart_yunfei,
				df.format(Tool.getFloatShared(getApplicationContext(),
						"limitAmount"))));
		goodListView.addHeaderView(headView);

		View footView = LayoutInflater.from(ShopCartActivity.this).inflate(
				R.layout.shop_cart_bottom_view, null);
		yunFeiTv = (TextView) footView.findViewById(R.id.yunfei_tv);
		// This is only the starting text; getTotalData overwrites it with 0.00 whenever the goods
		// total exceeds the threshold.
		yunFeiTv.setText(getString(R.string.yunfei_money, df.format(Tool
				.getFloatShared(getApplicationContext(), "carrayAmount"))));
		goodListView.addFooterView(footView);

		mAdapter = new GoodAdapter();
		goodListView.setAdapter(mAdapter);
		editBtn.setOnClickListener(ShopCartActivity.this);
		commitTv.setOnClickListener(ShopCartActivity.this);
		go_shop_btn.setOnClickListener(ShopCartActivity.this);

		super.findViewById();
	}

	/**
	 * Positions passed to this adapter index goodBeans directly, because ListView offsets them
	 * past the header row.
	 */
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is never reused, so every call builds a fresh row whose listeners are
			// bound to this position only.
			View view = LayoutInflater.from(ShopCartActivity.this).inflate(
					R.layout.shop_cart_list_item, null);
			final TextView numberTv = (TextView) view
					.findViewById(R.id.num_edit);
			TextView nameTv = (TextView) view.findViewById(R.id.good_name_tv);
			TextView priceTv = (TextView) view.findViewById(R.id.good_price_tv);
			TextView ggTv = (TextView) view.findViewById(R.id.good_gg_tv);

			ImageView goodImg = (ImageView) view.findViewById(R.id.good_iv);
			ImageView minusBtn = (ImageView) view.findViewById(R.id.minus_btn);
			ImageView plusBtn = (ImageView) view.findViewById(R.id.plus_btn);
			final ImageView deleteBtn = (ImageView) view
					.findViewById(R.id.delete_iv);
			final TextView deleteTv = (TextView) view
					.findViewById(R.id.delete_tv);
			numberTv.setText(goodBeans.get(position).getGoodNum() + "");
			nameTv.setText(goodBeans.get(position).getGoodName());
			priceTv.setText(df.format(goodBeans.get(position).getPrice()));
			ggTv.setText(goodBeans.get(position).getGoodsProperty());
			Tool.getImageForMain(
					goodImg,
					Constants.IMAGE_URL
							+ goodBeans.get(position).getGoodImg(),
					width, width, null, ShopCartActivity.this);

			// notifyDataSetChanged after toggling isEdit re-runs this for every visible row, so
			// all rows switch together.
			if (isEdit) {
				deleteBtn.setVisibility(View.VISIBLE);
				plusBtn.setVisibility(View.VISIBLE);
				minusBtn.setVisibility(View.VISIBLE);
				numberTv.setEnabled(true);
			} else {
				deleteBtn.setVisibility(View.GONE);
				plusBtn.setVisibility(View.GONE);
				minusBtn.setVisibility(View.GONE);
				numberTv.setEnabled(false);
			}
			// 减
			minusBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty field counts as 1, and the value never drops below 1: 3 becomes 2,
					// 1 stays 1; setText fires the TextWatcher below, which stores the number and
					// recomputes totals.
					int num = 1;
					if (TextUtils.isEmpty(numberTv.getText().toString())) {
						num = 1;
					} else {
						num = Integer
								.valueOf(numberTv.getText().toString());
					}
					if (num != 1) {
						num -= 1;
						numberTv.setText(num + "");
					}
				}
			});
			// 加
			plusBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty field is read as 1 before adding, so empty becomes 2 and 4 becomes
					// 5.
					int num = 1;
					if (TextUtils.isEmpty(numberTv.getText().toString())) {
						num = 1;
					} else {
						num = Integer
								.valueOf(numberTv.getText().toString());
					}
					num += 1;
					numberTv.setText(num + "");
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap only swaps the icon for the confirm text; the row is deleted
					// only when deleteTv is tapped.
					deleteBtn.setVisibility(View.GONE);
					deleteTv.setVisibility(View.VISIBLE);

				}
			});
			deleteTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 从数据库删除后刷新
					DbHelper.getInstance(ShopCartActivity.this)
							.delectGoodsById(goodBeans.get(position).getId());

					Intent in = new Intent();
					in.setAction(Constants.INTENT_ACTION);
					in.putExtra(Constants.INTENT_RECEIVER, Constants.SHOP_CART_NUM);
					sendBroadcast(in);
					goodBeans.remove(position);
					notifyDataSetChanged();
					checkListNull();
					getTotalData();
				}
			});
			numberTv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					// Empty or "0" only shows a toast and leaves the bean's previous quantity in
					// place; any other number is stored and the totals are recomputed.
					if (TextUtils.isEmpty(arg0) || arg0.toString().equals("0")) {
						Toast.makeText(getApplicationContext(), "数量不能为零",
								Toast.LENGTH_SHORT).show();
					} else {
						goodBeans.get(position).setGoodNum(
								Integer.valueOf(numberTv.getText().toString()));
						getTotalData();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right:
			// Leaving edit mode saves the quantities, and entering it only relabels the button; in
			// both cases the rows are redrawn.
			isEdit = !isEdit;
			if (isEdit) {
				editBtn.setText("完成");
			} else {
				editBtn.setText("编辑");
				updateGoodNumber();
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.commit_tv:
			// Checks run in order: login first, then sallerState "1" (sellers resting) and "2"
			// (area not covered) block checkout, and finally an empty cart.
			if (loginData == null) {
				Intent intent = new Intent(ShopCartActivity.this,
						LoginActivity.class);
				enterActivity(intent);
			} else {
				if (Tool.getStringShared(getApplicationContext(), "sallerState")
						.equals("1")) {// 送货员都休息了
					Toast.makeText(getApplicationContext(), "送货员都休息了，无法结算",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (Tool.getStringShared(getApplicationContext(),
						"sallerState").equals("2")) {// 本地服务区域
					Toast.makeText(getApplicationContext(), "服务未覆盖附近区域，无法结算",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (goodBeans == null || goodBeans.size() == 0) {
						Toast.makeText(getApplicationContext(), "购物车为空，无法结算",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ShopCartActivity.this,
								JieSuanActivity.class);
						// The in-memory list goes to checkout, so quantities edited but not yet
						// saved are included.
						intent.putExtra("goodBeans", goodBeans);
						enterActivity(intent);
					}
				}
			}
			break;
		case R.id.go_shop_btn:
			// Asks the receiver to show the home tab instead of opening a new screen.
			Intent intent = new Intent();
			intent.setAction(Constants.INTENT_ACTION);
			intent.putExtra(Constants.INTENT_RECEIVER, Constants.SHOU_YE);
			sendBroadcast(intent);
			break;
		}
		// The two seller-state branches return early, so they skip this call.
		super.onClick(v);
	}

	/**
	 * Writes the current quantity of every bean in one call.
	 */
	private void updateGoodNumber() {
		DbHelper.getInstance(ShopCartActivity.this).updateShopCartGoodNum(
				goodBeans);
	}

	/**
	 * An empty cart hides the list and the bottom bar and shows the empty image and the
	 * go-shopping button; otherwise the reverse.
	 */
	protected void checkListNull() {
		if (goodBeans == null || goodBeans.size() == 0) {
			goodListView.setVisibility(View.GONE);
			emptyIv.setVisibility(View.VISIBLE);
			go_shop_btn.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		} else {
			goodListView.setVisibility(View.VISIBLE);
			emptyIv.setVisibility(View.GONE);
			go_shop_btn.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: 2 × 5.00 plus 1 × 3.50 gives count 3 and total 13.50. With limitAmount 20, 13.50 is
	 * not above it, so a 5.00 fee is added to give 18.50. A total exactly equal to the limit still
	 * pays the fee.
	 */
	private void getTotalData() {
		int goodNum = 0;
		double totle = 0;
		for (int i = 0; i < goodBeans.size(); i++) {
			totle += goodBeans.get(i).getPrice()
					* goodBeans.get(i).getGoodNum();
			goodNum += goodBeans.get(i).getGoodNum();
		}

		if (totle > Tool.getFloatShared(getApplicationContext(), "limitAmount")) {
			yunFeiTv.setText(getString(R.string.yunfei_money, "0.00"));
		} else {
			yunFeiTv.setText(getString(R.string.yunfei_money, df.format(Tool
					.getFloatShared(getApplicationContext(), "carrayAmount"))));
			totle += Tool
					.getFloatShared(getApplicationContext(), "carrayAmount");
		}
		// Without this reset an empty cart would show the carriage fee as the amount due.
		if (goodBeans.size() == 0) {
			totle = 0;
		}
		goodNumberTv.setText(getString(R.string.total_num, goodNum));
		goodPriceTv.setText(getString(R.string.total_price, df.format(totle)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back broadcasts the home-tab request and returns true to consume the key, so the
		// activity is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
			in.setAction(Constants.INTENT_ACTION);
			in.putExtra(Constants.INTENT_RECEIVER, Constants.SHOU_YE);
			sendBroadcast(in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
