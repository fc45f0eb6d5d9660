/*
 * Drives the home screen: on create it fetches the banner list and the category tree from the
 * server, and on each resume it reads the stored login and cart, then restarts location. A
 * location fix starts a reverse geocode, and a successful geocode calls getGoodData, which loads
 * the goods of each big category for that position and stores shop state, amounts and category ids
 * in shared preferences. The banner ViewFlipper advances from a background Timer through the
 * Handler, and the sliding menu shows the category tree through classAdapter. Tapping a good opens
 * a quantity dialog whose result is merged into the cart table, after which the list redraws and a
 * broadcast announces the cart change.
 */
package com.garrivex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.ActivityStackControlUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.view.SlidingMenu;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.ClassBean;
import com.garrivex.vo.GoodBean;
import com.garrivex.vo.HomeBean;
import com.garrivex.vo.HomeClassBean;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.LunBoBean;
import com.garrivex.vo.RegisterData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocoder listener itself, so reverse-geocode results come back to
 * onGetReverseGeoCodeResult; clicks on the views registered in findViewById come to onClick.
 */
public class HomeActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private static final String TAG = "HomeActivity";
	private SlidingMenu mMenu;
	private Button loginBtn;
	private Button classBtn;
	private ImageView searchImg;
	private TextView addressTv;
	private TextView shopNumTv;
	private ViewFlipper coverFlipper;
	private LinearLayout dotLayout;
	private ListView goodListView;
	private ExpandableListView classListView;
	private RelativeLayout adverLayout;

	/**
	 * Rebuilt on each getLocation call; stopped once an address resolves or the activity is
	 * destroyed.
	 */
	private LocationClient mLocationClient = null;
	/**
	 * Last fix stored by the listener; getGoodData reads its coordinates, and that call only
	 * happens after a geocode started by a fix.
	 */
	private BDLocation currentLocation;
	private View hintView;
	private ImageView hintImageView;

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Created in findViewById and destroyed in onDestroy; its results arrive at this activity's
	 * two geocoder callbacks.
	 */
	GeoCoder mSearch = null;

	/**
	 * Banner entries; their count sets both the number of flipper pages and the number of dots.
	 */
	private ArrayList<LunBoBean> lunBoBeans = new ArrayList<LunBoBean>();
	/**
	 * Goods grouped by big category, read by ClassGoodsAdapter one row per entry.
	 */
	private ArrayList<HomeClassBean> homeGoodList = new ArrayList<HomeClassBean>();
	/**
	 * Category tree for the sliding menu, sorted by ascending id after loading.
	 */
	private ArrayList<ClassBean> classList = new ArrayList<ClassBean>();
	/**
	 * Cart rows from the local database, used for the quantity badges on tiles and for merging
	 * quantities in addToCart.
	 */
	private ArrayList<CartGoodBean> cartGoodBeans = new ArrayList<CartGoodBean>();
	private classAdapter adapter;
	private ClassGoodsAdapter mAdapter;
	/**
	 * Index of the banner on screen, kept in 0..lunBoBeans.size()-1 by the handler; setDot
	 * highlights the dot at this index.
	 */
	private int seleteIndex = 0;
	/**
	 * Scratch counter for the quantity dialog; it is re-read from the text field on each press, so
	 * the field holds the real value.
	 */
	private int num = 1;
	/**
	 * Prices always show two decimals, e.g. 3.5 becomes 3.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DbHelper dbHelper;
	private LoginData loginData;
	private Bitmap defaultBitmap;
	/**
	 * Pixel width of each good tile: a third of the window minus 40, e.g. a 1080 px window gives
	 * 1080 / 3 - 40 = 320.
	 */
	private int width;
	/**
	 * True during the 3-second window after a first back press; a second press inside it exits.
	 */
	private boolean isfinish = false;
	private String categoryIds = "";
	private ScrollView sView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before any SDK object, such as the GeoCoder created in
		// findViewById, is built.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_home);
		dbHelper = DbHelper.getInstance(this);

		width = Tool.getwindowWidth(getApplicationContext()) / 3 - 40;

		// Placeholder for good images, sized width - 50 square to match the size requested for
		// tiles, e.g. width 320 gives 270 x 270.
		defaultBitmap = Tool.getBitmapById(this, R.drawable.main_default_img,
				width - 50, width - 50);

		// Views and adapters must exist before the two requests start, because their callbacks
		// notify the adapters.
		findViewById();
		getLunBo();
		getAllClass();

	}

	@Override
	protected void onResume() {
		// Read again on each resume, so coming back from the login screen hides the login button.
		loginData = dbHelper.selectUserInfo();
		if (loginData != null
				&& !TextUtils.isEmpty(loginData.getAccount())) {
			loginBtn.setVisibility(View.INVISIBLE);
		} else {
			loginBtn.setVisibility(View.VISIBLE);
		}
		// Location restarts on each resume; its geocode callback is what reloads the goods list.
		getLocation();
		// The cart is reloaded and the list redrawn so tile badges reflect changes made on other
		// screens.
		getShopCartGoods();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void findViewById() {
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		classBtn = (Button) findViewById(R.id.class_btn);
		loginBtn = (Button) findViewById(R.id.login_btn);
		searchImg = (ImageView) findViewById(R.id.search_iv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		shopNumTv = (TextView) findViewById(R.id.shop_num_tv);
		coverFlipper = (ViewFlipper) findViewById(R.id.cover_flipper);
		dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		adverLayout = (RelativeLayout) findViewById(R.id.adver_view);
		// The banner area keeps a 12:5 shape, e.g. a 1080 px wide window gives 1080 * 5 / 12 = 450
		// px of height; getImageView asks for images of the same size.
		adverLayout.setLayoutParams(new LinearLayout.LayoutParams(Tool
				.getwindowWidth(this), Tool.getwindowWidth(this) * 5 / 12));
		hintView = findViewById(R.id.home_hint_layout);
		hintImageView = (ImageView) findViewById(R.id.hint_image);

		goodListView = (ListView) findViewById(R.id.good_list);
		mAdapter = new ClassGoodsAdapter();
		goodListView.setAdapter(mAdapter);

		classListView = (ExpandableListView) findViewById(R.id.class_listview);
		// Hides the default indicator; getGroupView draws its own arrow in right_img.
		classListView.setGroupIndicator(null);
		adapter = new classAdapter();
		classListView.setAdapter(adapter);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		classBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		hintImageView.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_btn:
			mMenu.toggle();
			break;
		case R.id.login_btn:
			Intent intent = new Intent(this, LoginActivity.class);
			enterActivity(intent);
			break;
		case R.id.search_iv:
			// The intent type is used as a mode tag for GoodListActvity: 'search' here, and
			// 'small', 'big' and 'all' elsewhere in this class.
			Intent intent1 = new Intent(this, GoodListActvity.class);
			
			intent1.setType("search");
			enterActivity(intent1);
			break;
		case R.id.hint_image:
			hintView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void getShopCartGoods() {
		// Replaces the list with a fresh query, so later badge and merge lookups see the table as
		// it is now.
		cartGoodBeans = dbHelper.selectShopCart();

	}

	private void getLunBo() {
		// Skipped when checkNetwork reports no connection. The request has no parameters; on
		// success the banners are parsed, the flipper is rebuilt and the switching timer starts
		// with a 4-second delay and period.
		if (checkNetwork()) {

			FinalHttp fHttp = new FinalHttp();
			fHttp.post(Constants.LUN_BO_URL, null,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Toast.makeText(getApplicationContext(), "服务器连接失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG, t.toString());
							// The response is an envelope whose result field holds the payload as
							// a string, hence the second parse into a JSONArray.
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData
										.parseFromJson(new JSONObject(t
												.toString()));
								if (registerData.isSuccess()) {
									LunBoBean bean = new LunBoBean();
									lunBoBeans = bean
											.parseFromJson(new JSONArray(
													registerData.getResult()));
									initAdverView();
									// Each tick of the task posts message 1, which the handler
									// turns into one page change.
									timer.schedule(task, period, period);
								} else {
									Toast.makeText(getApplicationContext(),
											registerData.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed JSON in either the envelope or the inner result ends
								// up here.
								dataParseFailed();
								e.printStackTrace();
							}

							super.onSuccess(t);
						}

					});

		}
	}

	// 获取相应地区商家
	public void getGoodData() {
		// Sends the current fix as longitude and latitude strings. On success it fills
		// homeGoodList and writes 'sallerState': '0' when shops are open, '1' when the shop count
		// is zero, and '2' when the message is '2', in which case the list is emptied and the
		// no-service hint is shown; any other failure only shows the message.
		if (checkNetwork()) {

			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("longitude",
					String.valueOf(currentLocation.getLongitude()));
			params.put("latitude",
					String.valueOf(currentLocation.getLatitude()));
			MyLog.d(TAG, "currentLocation is ===>" + currentLocation.getLongitude() + "  " + currentLocation.getLatitude());
			MyLog.d(TAG, "Url is ===>" + Constants.HOME_GOOD_URL);
			fHttp.post(Constants.HOME_GOOD_URL, params,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG, "good_list_error_no===>" + errorNo + " " + strMsg);
							Toast.makeText(getApplicationContext(), "服务器连接失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG, t.toString());
							HomeBean homeBean = new HomeBean();
							try {
								homeBean = homeBean
										.parseFromJson(new JSONObject(t
												.toString()));
								if (homeBean.isSuccess()) {
									// State starts as '0' and is overwritten with '1' just below
									// when no shop is open.
									Tool.setStringShared(
											getApplicationContext(),
											"sallerState", "0");
									if (homeBean.getShopNum() == 0) {
										hintView.setVisibility(View.VISIBLE);
										hintImageView
												.setImageResource(R.drawable.shop_rest_ic);
										Tool.setStringShared(
												getApplicationContext(),
												"sallerState", "1");
									}
									// Stored under 'showClasses' so other screens can read which
									// categories this area offers.
									categoryIds = homeBean
											.getCategoryIds();
									Tool.setStringShared(getApplicationContext(), "showClasses", categoryIds);
									shopNumTv.setText(getString(
											R.string.shop_num,
											homeBean.getShopNum()));
									shopNumTv.setTextColor(getResources()
											.getColor(R.color.green));
									HomeClassBean homeClassBean = new HomeClassBean();
									homeGoodList = homeClassBean
											.parseFromJson(new JSONArray(
													homeBean.getResult()));
									MyLog.d(TAG, "the homeGoodList size===>" + homeGoodList.size());
									// Takes the 全部 group out of the home list; in the menu that
									// entry opens the goods list in 'all' mode instead.
									for (int i = 0; i < homeGoodList.size(); i++) {
										if (homeGoodList.get(i)
												.getBigCategoryName().equals("全部")) {
											homeGoodList.remove(i);
										}
									}
									mAdapter.notifyDataSetChanged();
									// Recomputes the list height from its rows, so it must run
									// after the data change above.
									Tool.setListViewHeightBasedOnChildren(goodListView);
									// limitAmount and carrayAmount are copied from the response
									// into shared preferences for other screens.
									Tool.setFloatShared(getApplicationContext(),
											"limitAmount",
											homeBean.getLimitAmount());
									Tool.setFloatShared(getApplicationContext(),
											"carrayAmount",
											homeBean.getCarrayAmount());
								} else if (homeBean.getMsg().equals("2")) {
									Tool.setStringShared(
											getApplicationContext(),
											"sallerState", "2");
									hintView.setVisibility(View.VISIBLE);
									hintImageView
											.setImageResource(R.drawable.no_service_ic);
									// Empties the list the adapter reads, so the notify below
									// clears every row.
									homeGoodList.removeAll(homeGoodList);
									mAdapter.notifyDataSetChanged();
									shopNumTv.setText(getString(
											R.string.shop_num, "0"));
									shopNumTv.setTextColor(getResources()
											.getColor(R.color.green));
									// Cleared and stored so no category is marked as offered in
									// this area.
									categoryIds = "";
									Tool.setStringShared(getApplicationContext(), "showClasses", categoryIds);
								} else {
									Toast.makeText(getApplicationContext(),
											homeBean.getMsg(),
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

	// 获取所有分类信息
	private void getAllClass() {
		// Called once from onCreate. On success the categories are sorted by ascending id with
		// ComparatorValues before the menu refreshes; failures show a toast and leave the menu as
		// it was.
		if (checkNetwork()) {

			FinalHttp fHttp = new FinalHttp();
			fHttp.post(Constants.HOME_CLASS_URL, null,
					new AjaxCallBack<Object>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG, "class_list_error_no===>" + errorNo);
							Toast.makeText(getApplicationContext(), "服务器连接失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG, "all class ===>" + t.toString());
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData
										.parseFromJson(new JSONObject(t
												.toString()));
								if (registerData.isSuccess()) {
									ClassBean classBean = new ClassBean();
									classList = classBean.parseFromJson(new JSONArray(
											registerData.getResult()));
									ComparatorValues comp = new ComparatorValues();
									Collections.sort(classList, comp);
									adapter.notifyDataSetChanged();
								} else {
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

	/**
	 * Menu adapter over classList: groups are big categories and children are their
	 * sub-categories. Each call inflates a new view, and ids are plain positions, which
	 * hasStableIds returning false allows.
	 */
	class classAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return classList.get(groupPosition).getChildBeans()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Tapping a child opens the goods list in 'small' mode with that sub-category's id and
		 * name.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(HomeActivity.this).inflate(
					R.layout.child_class_item, null);
			TextView nameTv = (TextView) view.findViewById(R.id.class_name);
			nameTv.setText(classList.get(groupPosition).getChildBeans()
					.get(childPosition).getName());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HomeActivity.this,
							GoodListActvity.class);
					intent.setType("small");
					intent.putExtra("classId", classList.get(groupPosition)
							.getChildBeans().get(childPosition).getId());
					intent.putExtra("name", classList.get(groupPosition)
							.getChildBeans().get(childPosition).getName());
					enterActivity(intent);
				}
			});

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return classList.get(groupPosition).getChildBeans().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return classList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return classList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Each group shows a 30 dp icon. The row whose text is 全部 hides its arrow and opens
			// the goods list in 'all' mode on tap; other rows keep the list's own tap, which
			// expands or collapses them.
			View view = LayoutInflater.from(HomeActivity.this).inflate(
					R.layout.class_group_item, null);
			TextView nameTv = (TextView) view.findViewById(R.id.class_name);
			ImageView classImg = (ImageView) view.findViewById(R.id.class_img);
			ImageView rightImg = (ImageView) view.findViewById(R.id.right_img);
			nameTv.setText(classList.get(groupPosition).getName());
			Tool.getImageForMain(classImg, Constants.IMAGE_URL
					+ classList.get(groupPosition).getImagePath(), Tool
					.dip2px(HomeActivity.this, 30), Tool.dip2px(
					HomeActivity.this, 30), null, HomeActivity.this);
			if (nameTv.getText().equals("全部")) {
				rightImg.setVisibility(View.INVISIBLE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(HomeActivity.this,
								GoodListActvity.class);
						intent.setType("all");
						intent.putExtra("name", classList.get(groupPosition)
								.getName());
						enterActivity(intent);
					}
				});
			}

			// The arrow follows the expand state, since the group view is rebuilt on each change.
			if (isExpanded) {
				rightImg.setImageResource(R.drawable.unexpend);
			} else {
				rightImg.setImageResource(R.drawable.expended);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * One row per big category: a title, a more button, and one tile per good added to
	 * good_layout, each tile width pixels wide with 15 px side and 10 px top and bottom margins.
	 */
	class ClassGoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return homeGoodList.size();
		}

		@Override
		public Object getItem(int position) {
			return homeGoodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {
			View view = LayoutInflater.from(HomeActivity.this).inflate(
					R.layout.home_good_list_item, null);
			TextView class_name_tv = (TextView) view
					.findViewById(R.id.class_name_tv);
			Button more_btn = (Button) view.findViewById(R.id.more_btn);
			LinearLayout good_layout = (LinearLayout) view
					.findViewById(R.id.good_layout);
			MyLog.d(TAG, "width==> " + width);
			class_name_tv.setText(homeGoodList.get(position)
					.getBigCategoryName());
			final ArrayList<GoodBean> goodList = homeGoodList.get(position)
					.getGoodsList();
			for (int i = 0; i < goodList.size(); i++) {
				// A final copy of i, so each tile's listener opens its own good.
				final int index = i;
				MyLog.d(TAG, "image add " + i);
				View goodView = LayoutInflater.from(HomeActivity.this).inflate(
						R.layout.home_good_item, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						width, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 10, 15, 10);
				goodView.setLayoutParams(lp);
				ImageView imageView = (ImageView) goodView
						.findViewById(R.id.good_img);

				Tool.getImageForMain(imageView, Constants.IMAGE_URL
						+ goodList.get(i).getGoodImg(), width - 50, width - 50,
						defaultBitmap, HomeActivity.this);
				TextView goodNameTv = (TextView) goodView
						.findViewById(R.id.good_name_tv);
				goodNameTv.setText(goodList.get(i).getGoodName());
				TextView goodPriceTv = (TextView) goodView
						.findViewById(R.id.good_price_tv);

				goodPriceTv.setText(df.format(goodList.get(i).getPrice()));
				TextView goodGgTv = (TextView) goodView
						.findViewById(R.id.good_gg_tv);
				goodGgTv.setText(goodList.get(i).getGoodsProperty());
				View view1 = goodView.findViewById(R.id.price_layout);
				// The tile color comes from the big category id, not the row position, so a
				// category keeps its color wherever it appears.
				view1.setBackgroundResource(getBgColor(homeGoodList
						.get(position).getBigCategoryId()));
				TextView good_num = (TextView) goodView
						.findViewById(R.id.good_num);
				// Matching goods by id against the cart shows a badge with the cart quantity; the
				// tile is inflated new each time, so goods not in the cart keep the layout's
				// default badge.
				for (int j = 0; j < cartGoodBeans.size(); j++) {
					if (cartGoodBeans.get(j).getId() == goodList.get(i)
							.getId()) {
						good_num.setVisibility(View.VISIBLE);
						good_num.setText(String.valueOf(cartGoodBeans.get(j).getGoodNum()));
					}
				}
				goodView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						createDetailDialog(goodList.get(index));
					}
				});
				good_layout.addView(goodView);
			}
			more_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HomeActivity.this,
							GoodListActvity.class);
					// 'big' mode opens the whole big category of this row.
					intent.setType("big");
					intent.putExtra("classId",
							homeGoodList.get(position).getBigCategoryId());
					intent.putExtra("name", homeGoodList.get(position)
							.getBigCategoryName());
					enterActivity(intent);
				}
			});
			return view;
		}

		/**
		 * Cycles six colors by the value mod 6, e.g. id 14 gives 14 % 6 = 2, light blue. A
		 * negative value gives a negative remainder, matches no case and returns 0.
		 */
		private int getBgColor(int position) {
			int colorId = 0;
			switch (position % 6) {
			case 0:
				colorId = R.color.main_orange;
				break;
			case 1:
				colorId = R.color.main_green;
				break;
			case 2:
				colorId = R.color.main_blue_light;
				break;
			case 3:
				colorId = R.color.main_blue_deep;
				break;
			case 4:
				colorId = R.color.main_purple;
				break;
			case 5:
				colorId = R.color.main_red;
				break;

			default:
				break;
			}
			return colorId;
		}
	}

	/**
	 * Runs on the main thread, so the timer thread never touches views. Message 1 slides the
	 * flipper left one page and wraps seleteIndex, e.g. with 3 banners it goes 0, 1, 2, 0; with
	 * one banner or none nothing moves.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (lunBoBeans.size() > 1) {
					coverFlipper.setInAnimation(AnimationUtils.loadAnimation(
							HomeActivity.this, R.anim.push_left_in));
					coverFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							HomeActivity.this, R.anim.push_left_out));
					coverFlipper.showNext();
					seleteIndex++;
					if (seleteIndex > lunBoBeans.size() - 1) {
						seleteIndex = 0;
					}
					setDot();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/** 定时器，定时进行切换 */
	private Timer timer = new Timer(true);
	/** 切换间隔 */
	private int period = 4000;// 4s 切换一次广告条
	/** 切换任务 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Only posts a message; the page change itself happens in the handler.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	private void initAdverView() {
		// Pages are rebuilt from scratch so a reload does not add duplicates; seleteIndex is kept,
		// so the page shown and its dot stay in step.
		coverFlipper.removeAllViews();
		for (int i = 0; i < lunBoBeans.size(); i++) {
			MyLog.d(TAG,
					"the path is --->"
							+ lunBoBeans.get(i).getImageUrl());
			coverFlipper.addView(getImageView(Constants.IMAGE_URL
					+ lunBoBeans.get(i).getImageUrl()));
		}
		coverFlipper.setDisplayedChild(seleteIndex);
		setDot();
	}

	private View getImageView(String imagePath) {

		View view = getLayoutInflater().inflate(
				R.layout.main_gallery_item, null);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.imageView1);
		// Each banner page asks for the full window width and 5/12 of it in height, the same size
		// as adverLayout.
		Tool.getImageForMain(imageView, imagePath, Tool
				.getwindowWidth(HomeActivity.this), Tool
				.getwindowWidth(HomeActivity.this)
				* 5 / 12, null, this);
		return view;
	}

	private void setDot() {
		// Redraws one dot per banner, white at seleteIndex and dark elsewhere.
		if (dotLayout.getChildCount() != 0) {
			dotLayout.removeAllViews();
		}
		for (int i = 0; i < lunBoBeans.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(10, 10, 10, 10);
			if (i == seleteIndex) {
				imageView.setImageResource(R.drawable.white_dot);
				dotLayout.addView(imageView);
			} else {
				imageView.setImageResource(R.drawable.dark_dot);
				dotLayout.addView(imageView);
			}
		}
	}

	// 开启定位
	private void getLocation() {

		// A running client is stopped before a new one replaces it, so one client reports at a
		// time.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 300000 ms, five minutes, until the client is stopped.
		option.setScanSpan(1000 * 300);
		option.setAddrType("all");
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		MyLog.d(TAG, "定位开始@@@@@@@");
		if (mLocationClient == null) {
			MyLog.d(TAG, "mLocationClient是空的");
		}
		if (!mLocationClient.isStarted()) {
			MyLog.d(TAG, "mLocationClient未启动");
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			MyLog.d(TAG, "BDLocationListener ++>");
			// Null fixes are ignored. A fix that is a different object from the stored one is
			// saved to shared preferences as 'lat' and 'lon' strings and reverse-geocoded; the
			// check compares references, not coordinates.
			if (location == null) {
				return;
			}
			if (currentLocation != location) {
				currentLocation = location;

				Tool.setStringShared(getApplicationContext(), "lat",
						String.valueOf(currentLocation.getLatitude()));
				Tool.setStringShared(getApplicationContext(), "lon",
						String.valueOf(currentLocation.getLongitude()));
				LatLng ll = new LatLng(currentLocation.getLatitude(),
						currentLocation.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				MyLog.d(TAG, "dang qian wei zhi ++>"
						+ location.getLatitude());

			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * Forward geocoding is never requested, so this callback has nothing to do.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty result only shows a toast, so the goods list is not loaded and the
		// client keeps reporting every five minutes.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到您的位置", Toast.LENGTH_LONG).show();
		} else {
			MyLog.d(TAG,
					"地址======》" + result.getAddressDetail().street);
			// Goods load only here, after an address resolves, by which time the listener has set
			// currentLocation.
			getGoodData();
			addressTv.setText(result.getAddressDetail().street);
			addressTv.setTextColor(getResources().getColor(R.color.green));
			// Ends the periodic fixes once an address is found; the next onResume starts a new
			// client.
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		// A cancelled Timer cannot be scheduled again, which fits the activity ending here.
		timer.cancel();
		mSearch.destroy();
		super.onDestroy();
	}

	/**
	 * Shows a modal with the good's name, property, price and image at 300 dp, plus a quantity
	 * field; confirm passes the field text to addToCart, cancel closes with no change.
	 */
	protected void createDetailDialog(final GoodBean goodBean) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.good_detail_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);

		ImageView goodImage = (ImageView) view.findViewById(R.id.good_img);
		ImageView cancelBtn = (ImageView) view.findViewById(R.id.cancel_btn);
		ImageView minusBtn = (ImageView) view.findViewById(R.id.minus_btn);
		ImageView plusBtn = (ImageView) view.findViewById(R.id.plus_btn);
		Button sureBtn = (Button) view.findViewById(R.id.add_cart_btn);
		TextView nameTv = (TextView) view.findViewById(R.id.good_name);
		TextView ggTv = (TextView) view.findViewById(R.id.good_gg);
		TextView priceTv = (TextView) view.findViewById(R.id.good_price);
		final TextView numEt = (TextView) view.findViewById(R.id.num_edit);
		nameTv.setText(goodBean.getGoodName());
		ggTv.setText(goodBean.getGoodsProperty());
		priceTv.setText(getString(R.string.money,
				df.format(goodBean.getPrice())));

		Tool.getImageForMain(goodImage, Constants.IMAGE_URL
				+ goodBean.getGoodImg(), Tool.dip2px(getApplicationContext(),
				300), Tool.dip2px(getApplicationContext(), 300), null, this);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

				addToCart(goodBean, numEt.getText().toString());

			}
		});
		minusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty field counts as 1, and minus stops at 1, e.g. 2 becomes 1 and 1 stays
				// 1.
				if (TextUtils.isEmpty(numEt.getText().toString())) {
					num = 1;
				} else {
					num = Integer.valueOf(numEt.getText().toString());
				}
				if (num != 1) {
					num--;
					numEt.setText(String.valueOf(num));
				}
			}
		});

		plusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty field counts as 1, so it becomes 2; plus has no upper bound.
				if (TextUtils.isEmpty(numEt.getText().toString())) {
					num = 1;
				} else {
					num = Integer.valueOf(numEt.getText().toString());
				}
				num++;
				numEt.setText(String.valueOf(num));
			}
		});

		dialog.show();
	}

	/**
	 * An empty quantity means 1. When the good is already in the cart, the entered amount is added
	 * to its current count, e.g. 3 in the cart plus 2 entered writes 5; otherwise a new row is
	 * inserted with the good's fields. The cart is then reloaded, badges redrawn, and a broadcast
	 * carrying SHOP_CART_NUM tells listeners to update.
	 */
	protected void addToCart(GoodBean goodBean, String string) {
		if (TextUtils.isEmpty(string)) {
			string = "1";
		}
		// The table decides the branch while the old count comes from cartGoodBeans, which is
		// reloaded on each resume and after every add so both stay in step.
		if (dbHelper.isHasGoods(goodBean.getId())) {
			for (int j = 0; j < cartGoodBeans.size(); j++) {
				if (cartGoodBeans.get(j).getId() == goodBean.getId()) {

					int tempnum = Integer.valueOf(string);
					string = String.valueOf(cartGoodBeans
							.get(j).getGoodNum() + tempnum);

				}
			}
			dbHelper.updateShopCartGoodNum(goodBean, string);
		} else {
			CartGoodBean cartGoodBean = new CartGoodBean();
			cartGoodBean.setId(goodBean.getId());
			cartGoodBean.setGoodName(goodBean.getGoodName());
			cartGoodBean.setGoodImg(goodBean.getGoodImg());
			cartGoodBean.setPrice(goodBean.getPrice());
			cartGoodBean.setGoodsProperty(goodBean.getGoodsProperty());
			cartGoodBean.setGoodNum(Integer.valueOf(string));
			cartGoodBean.setGroupCode(goodBean.getGroupCode());
			dbHelper.insertShopCart(cartGoodBean);
		}
		getShopCartGoods();
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.setAction(Constants.INTENT_ACTION);
		intent.putExtra(Constants.INTENT_RECEIVER, Constants.SHOP_CART_NUM);
		sendBroadcast(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 3 seconds to exit: the first sets isfinish and a one-shot
		// timer clears it after 3000 ms, the second calls finishProgram. Back is always consumed;
		// other keys go to the base class.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyLog.d(TAG, "here is the back===>");
			if (isfinish) {
				ActivityStackControlUtil.finishProgram();
			} else {

				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用",
						Toast.LENGTH_SHORT).show();
				TimerTask tt = new TimerTask() {

					@Override
					public void run() {
						isfinish = false;
					}
				};
				new Timer().schedule(tt, 3000);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	/**
	 * Orders categories by ascending id; comparing the ids directly avoids the int overflow that
	 * m1 - m2 could give for ids far apart.
	 */
	public static final class ComparatorValues implements Comparator<ClassBean> {

		@Override
		public int compare(ClassBean object1, ClassBean object2) {
			int m1 = object1.getId();
			int m2 = object2.getId();
			return m1 > m2 ? 1 : m1 < m2 ? -1 : 0;
		}

	}
}
