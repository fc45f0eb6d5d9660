/*
 * Android screen that shows a paged grid of goods from the server, three per row, filtered by a
 * big category, a small category or a typed name, and lets the user add a good to the local
 * shopping cart. onCreate reads the mode from the intent type and the id from "classId", loads the
 * cart rows from DbHelper and calls getData. Pull-to-refresh, load-more and the search button all
 * set pageNo and then call getData. The success callback either replaces the adapter's list or
 * appends to it. addToCart writes to the database, reloads cartGoodBeans, clears the adapter's row
 * cache so the quantity badges redraw, and sends a broadcast carrying Constants.SHOP_CART_NUM.
 */
package com.garrivex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.view.DragListView;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.GoodBean;
import com.garrivex.vo.RegisterData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GoodListActvity
 * @Description: 商品列表页面
 */
public class GoodListActvity extends BaseActivity {
	private static final String TAG = "GoodListActvity";
	private ImageView back;
	private TextView topTitleTv;
	private TextView searchBtn;
	private EditText searchEt;
	/**
	 * Only the literals "big", "small" and "search" change the request built in getData. onCreate
	 * dereferences this value, so the intent must carry a non-null type.
	 */
	private String type = "";// 商品列表请求的方式，大类型，小类型，搜索
	private int searchId = 0;// 大类或者小类的ID
	/**
	 * Zero-based page index sent as pageNum. 0 makes the success handler replace the list; any
	 * higher page appends to it.
	 */
	private int pageNo = 0;// 获取商品列表的页码
	private DragListView goodListView;// 拖动刷新控件
	private TextView searchNullTv;// 搜索结果为空
	/**
	 * Quantity scratch shared by the dialog's minus and plus buttons. It is reread from the
	 * quantity text on every click, so a stale value never carries over between dialogs.
	 */
	private int num = 1;
	private DecimalFormat df = new DecimalFormat("0.00");
	private DbHelper dbHelper;
	/**
	 * Starts as the adapter's backing list, but getData reassigns it to each parsed page. After a
	 * load-more it holds only the latest page, while adapter.vector holds everything loaded so
	 * far.
	 */
	private ArrayList<GoodBean> goodBeans = new ArrayList<GoodBean>();
	/**
	 * Snapshot of the cart table, used for tile badges and for summing quantities in addToCart. It
	 * is only current after getShopCartGoods runs.
	 */
	private ArrayList<CartGoodBean> cartGoodBeans = new ArrayList<CartGoodBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views, the adapter and the list listeners are created in findViewById, so this must run
		// before getData touches goodListView or adapter.
		setContentView(R.layout.activity_good_list);
		findViewById();
		// 初始化数据库
		dbHelper = DbHelper.getInstance(this);
		// 获取请求的方式
		type = getIntent().getType();
		searchId = getIntent().getIntExtra("classId", 0);
		// 如果不是搜索的话，就显示类别的名称
		if (!type.equals("search")) {
			topTitleTv.setText(getIntent().getStringExtra("name"));
			searchEt.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
		} else {
			searchBtn.setVisibility(View.VISIBLE);
			searchEt.setVisibility(View.VISIBLE);
		}
		// 获取购物车中的商品
		getShopCartGoods();
		getData();

	}

	/**
	 * @Title: getShopCartGoods
	 * @Description: 获取购物车中的商品
	 */
	private void getShopCartGoods() {
		cartGoodBeans = dbHelper.selectShopCart();
	}

	/**
	 * Builds the adapter over goodBeans and wires refresh and load-more. The base class
	 * findViewById is called last.
	 */
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.top_back);
		topTitleTv = (TextView) findViewById(R.id.top_title);
		searchBtn = (TextView) findViewById(R.id.top_right);
		searchEt = (EditText) findViewById(R.id.top_Search);
		goodListView = (DragListView) findViewById(R.id.good_listview);
		searchNullTv = (TextView) findViewById(R.id.null_hint_tv);
		searchNullTv.setVisibility(View.GONE);
		adapter = new GoodAdapter(this, goodBeans);
		goodListView.setAdapter(adapter);
		// 设置刷新和获取更多
		goodListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				pageNo = 0;
				getData();

			}

			@Override
			public void onLoadMore() {
				// goodBeans is the last page received, so an empty last page restarts from page 0
				// instead of asking for the page after it.
				if (goodBeans.size() > 0) {
					pageNo++;
					getData();
				} else {
					// 如果列表为空的话，就从第一页重新获取
					pageNo = 0;
					getData();
				}

			}
		});
		back.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		super.findViewById();
	}

	/**
	 * Handles back and search, then always forwards the click to the base class.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.top_right:
			searchGood();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 
	 * @Title: searchGood
	 * @Description: 搜索商品列表
	 */
	private void searchGood() {
		// 开启搜索
		pageNo = 0;
		getData();

	}

	/**
	 * 
	 * @Title: getData
	 * @Description: 获取商品列表
	 */
	private void getData() {
		// With no network, or an empty "showClasses" preference, no request is sent. Both spinners
		// are stopped, and load-more is marked finished with true.
		if (!checkNetwork()) {
			goodListView.onRefreshComplete();
			goodListView.onLoadMoreComplete(true);
			return;
		}
		if (TextUtils.isEmpty(Tool.getStringShared(
				getApplicationContext(), "showClasses"))) {
			goodListView.onRefreshComplete();
			goodListView.onLoadMoreComplete(true);
			return;
		}

		MyLog.d(TAG, "the type is ==>" + type + " the searchId ===>" + searchId);
		FinalHttp fHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Each mode fills only its own field and sends the other two empty. For example, type
		// "small" with searchId 7 sends bigCategory "", categoryId "7", goodsName "".
		if (type.equals("big")) {
			// 如果是大类，则传递参数
			params.put("bigCategory", searchId + "");
		} else {
			params.put("bigCategory", "");
		}
		if (type.equals("small")) {
			MyLog.d(TAG, "the type is ==>" + type + " the searchId ===>"
					+ searchId);
			params.put("categoryId", searchId + "");
		} else {
			params.put("categoryId", "");
		}
		if (type.equals("search")) {
			// 搜索
			params.put("goodsName", searchEt.getText().toString());
		} else {
			params.put("goodsName", "");
		}
		// The stored class list is sent with every request, whatever the mode.
		params.put("categoryIds", Tool.getStringShared(
				getApplicationContext(), "showClasses"));
		params.put("pageNum", pageNo + "");
		// The success handler compares the page length against this same 12 to detect the end of
		// the data, so the two values must change together.
		params.put("pageSize", "12");
		fHttp.post(Constants.GOOD_SEARCH_URL,
				params, new AjaxCallBack<Object>() {

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						goodListView.onRefreshComplete();
						goodListView.onLoadMoreComplete(false);
						// Rolls back the increment made by onLoadMore, so the next load-more asks
						// for the same page again. Page 0 is left as is.
						if (pageNo > 0) {
							pageNo--;
						}
						MyLog.d(TAG, "error_no===>" + errorNo);
						Toast.makeText(getApplicationContext(), "服务器连接失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						MyLog.d(TAG, t.toString());
						goodListView.onRefreshComplete();
						RegisterData registerData = new RegisterData();
						try {
							registerData = registerData
									.parseFromJson(new JSONObject(t.toString()));
							if (registerData.isSuccess()) {
								if (registerData.getResult() != null) {
									GoodBean bean = new GoodBean();
									goodBeans = bean.praseFromJson(new JSONArray(
											registerData.getResult()));
									// A short page ends paging. A page of exactly 12 leaves
									// load-more open, so a final full page leads to one more
									// request that returns 0 goods.
									if (goodBeans.size() != 12) {
										// 不足一页，没有更多数据
										goodListView.onLoadMoreComplete(true);
									} else {
										goodListView.onLoadMoreComplete(false);
									}
									// An empty first page hides the list and shows the
									// empty-result hint. An empty later page keeps what was
									// already shown.
									if (goodBeans.size() == 0) {
										if (pageNo == 0) {
											goodListView.setVisibility(View.GONE);
											searchNullTv
													.setVisibility(View.VISIBLE);
										} else {
											goodListView.setVisibility(View.VISIBLE);
											searchNullTv.setVisibility(View.GONE);
										}
									} else {
										goodListView.setVisibility(View.VISIBLE);
										searchNullTv.setVisibility(View.GONE);
									}
									// Page 0 swaps in the new list and drops every cached row
									// view, so rows are rebuilt. Later pages append, and existing
									// cached rows are kept.
									if (pageNo == 0) {
										adapter.vector = goodBeans;
										adapter.hashMap = new HashMap<Integer, View>();
									} else {
										adapter.vector.addAll(goodBeans);
									}
									adapter.notifyDataSetChanged();
									MyLog.d(TAG, "Good bean list size ==>"
											+ goodBeans.size());
								} else {
									Toast.makeText(getApplicationContext(),
											"暂无数据", Toast.LENGTH_SHORT).show();
									// A null result only hides the list when it came from the
									// first page.
									if (pageNo == 0) {
										goodListView.setVisibility(View.GONE);
									} else {
										goodListView.setVisibility(View.VISIBLE);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										registerData.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// Malformed JSON goes to the base class's dataParseFailed, and
							// super.onSuccess still runs afterwards.
							dataParseFailed();
							e.printStackTrace();
						}

						super.onSuccess(t);
					}

				});

	}

	GoodAdapter adapter;

	/**
	 * Each list row holds up to three goods. A row view is built once, cached in hashMap by row
	 * position, and returned from there on later calls instead of reusing convertView.
	 */
	class GoodAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private Context context;
		private ListItemView listItemView;
		private ArrayList<GoodBean> vector;
		/**
		 * Tile width in pixels, recomputed from the row's measured width each time a row is laid
		 * out.
		 */
		private int width = 0;
		/**
		 * Row view cache keyed by row position. Replacing it with an empty map is how callers
		 * force every row to be rebuilt.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public GoodAdapter(Context context, ArrayList<GoodBean> vector) {
			listContainer = LayoutInflater.from(GoodListActvity.this);
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;

		}

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		// 每行显示三个商品
		public int getCount() {
			// Rounds up to whole rows: 12 goods give 4 rows, 13 give 5.
			return vector.size() % 3 != 0 ? vector.size() / 3 + 1 : vector
					.size() / 3;
		}

		public Object getItem(int arg0) {
			// Always null. Rows read vector directly at index position*3+i.
			return null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public class ListItemView { // 自定义控件集合
			private LinearLayout goodLayout;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyLog.d(TAG, "here is position==>" + position);
			// The recycled convertView passed in is discarded. The row comes only from the cache,
			// and a row is inflated only when it is missing.
			convertView = hashMap.get(position);
			listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.good_list_item,
						null);
				listItemView.goodLayout = (LinearLayout) convertView
						.findViewById(R.id.good_layout);
				convertView.setTag(listItemView);
				ViewTreeObserver vto2 = listItemView.goodLayout
						.getViewTreeObserver();
				// 布局完成后才能得到宽度，再添加商品
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so tiles are added once per row
						// rather than on every later layout pass.
						listItemView.goodLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// A third of the row minus 30 for the 15 px side margins. A 1080 px row
						// gives 330, and its images are loaded at 280 by 280.
						width = listItemView.goodLayout.getWidth() / 3 - 30;
						Bitmap defaultBitmap = Tool.getBitmapById(GoodListActvity.this,
								R.drawable.main_default_img, width - 50,
								width - 50);
						MyLog.d(TAG, "the width ==>"
								+ listItemView.goodLayout.getWidth());
						for (int i = 0; i < 3; i++) {
							final int index = i;
							// Row 2 shows goods 6, 7 and 8. The bound check leaves empty slots in
							// a short last row.
							if (position * 3 + i < vector.size()) {
								String path = vector.get(position * 3 + i)
										.getGoodImg();
								View goodView = LayoutInflater.from(GoodListActvity.this)
										.inflate(R.layout.home_good_item, null);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(15, 10, 15, 10);
								goodView.setLayoutParams(lp);
								ImageView imageView = (ImageView) goodView
										.findViewById(R.id.good_img);
								Tool.getImageForMain(imageView, Constants.IMAGE_URL
										+ path, width - 50, width - 50,
										defaultBitmap, GoodListActvity.this);
								TextView goodNameTv = (TextView) goodView
										.findViewById(R.id.good_name_tv);
								goodNameTv.setText(vector.get(
										position * 3 + i).getGoodName());

								TextView goodPriceTv = (TextView) goodView
										.findViewById(R.id.good_price_tv);
								goodPriceTv.setText(df.format(vector.get(
										position * 3 + i).getPrice()));
								TextView goodGgTv = (TextView) goodView
										.findViewById(R.id.good_gg_tv);
								goodGgTv.setText(vector.get(position * 3 + i)
										.getGoodsProperty());
								View view = goodView
										.findViewById(R.id.price_layout);
								MyLog.d(
										TAG,
										"here is the big Id===>"
												+ vector.get(position * 3 + i)
														.getBigCategory());
								// The price strip colour comes from the good's big category id,
								// not from its position.
								view.setBackgroundResource(getBgColor(vector
										.get(position * 3 + i).getBigCategory()));
								final TextView good_num = (TextView) goodView
										.findViewById(R.id.good_num);
								// The badge shows the quantity of the matching cart row. With no
								// match, its visibility is left as the layout defines it.
								for (int j = 0; j < cartGoodBeans.size(); j++) {
									if (cartGoodBeans.get(j).getId() == vector
											.get(position * 3 + i).getId()) {
										good_num.setVisibility(View.VISIBLE);
										good_num.setText(cartGoodBeans.get(j)
												.getGoodNum()
												+ "");
									}
								}
								// index is a final copy of i, so each tile opens the dialog for
								// its own good.
								goodView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										createDetailDialog(vector
												.get(position * 3 + index));
									}
								});
								((LinearLayout) hashMap.get(position)
										.findViewById(R.id.good_layout))
										.addView(goodView);
							}
						}
					}
				});
				// The row is stored here at once, before any layout pass. The layout listener
				// above needs this, because it fetches the row from hashMap to add its tiles.
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, convertView);
				}

			} else {
				// A cached row is returned unchanged, with no tiles rebuilt.
				listItemView = (ListItemView) convertView.getTag();
			}
			return convertView;
		}
	}

	/**
	 * Maps a category id to one of six colours by id mod 6; for example 8 gives 2,
	 * main_blue_light. A negative id leaves a negative remainder, matches no case and returns 0.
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
		}
		return colorId;
	}

	/**
	 * 
	 * @Title: createDetailDialog
	 * @Description: 商品详情还有添加到购物车
	 */
	protected void createDetailDialog(final GoodBean goodBean) {
		// The dialog shows the good with a 300 dp image. The quantity text starts from the layout
		// and is changed only by the minus and plus buttons. Confirming passes that text to
		// addToCart.
		View view = LayoutInflater.from(this).inflate(
				R.layout.good_detail_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		ImageView goodImage = (ImageView) view.findViewById(R.id.good_img);
		final ImageView cancelBtn = (ImageView) view
				.findViewById(R.id.cancel_btn);
		final ImageView minusBtn = (ImageView) view.findViewById(R.id.minus_btn);
		final ImageView plusBtn = (ImageView) view.findViewById(R.id.plus_btn);
		final Button sureBtn = (Button) view.findViewById(R.id.add_cart_btn);
		TextView nameTv = (TextView) view.findViewById(R.id.good_name);
		TextView ggTv = (TextView) view.findViewById(R.id.good_gg);
		final TextView priceTv = (TextView) view.findViewById(R.id.good_price);
		final TextView numEt = (TextView) view.findViewById(R.id.num_edit);
		nameTv.setText(goodBean.getGoodName());
		ggTv.setText(goodBean.getGoodsProperty());
		priceTv.setText(getString(R.string.money, df.format(goodBean.getPrice())));
		Tool.getImageForMain(goodImage, Constants.IMAGE_URL
								+ goodBean.getGoodImg(), Tool.dip2px(
								getApplicationContext(), 300), Tool.dip2px(
								getApplicationContext(), 300),
								null, GoodListActvity.this);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 增加到购物车中
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the cart write, so the row rebuild in addToCart
				// happens behind a closed dialog.
				dialog.dismiss();
				addToCart(goodBean, numEt.getText().toString());
			}
		});
		minusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text counts as 1, and the quantity never goes below 1.
				if (TextUtils.isEmpty(numEt.getText().toString())) {
					num = 1;
				} else {
					num = Integer.valueOf(numEt.getText().toString());
				}
				if (num != 1) {
					num--;
					numEt.setText(num + "");
				}
			}
		});
		plusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(numEt.getText().toString())) {
					num = 1;
				} else {
					num = Integer.valueOf(numEt.getText().toString());
				}
				// No upper limit is applied to the quantity.
				num++;
				numEt.setText(num + "");

			}
		});
		dialog.show();
	}

	/**
	 * 
	 * @Title: addToCart
	 * @Description:添加到购物车中
	 */
	protected void addToCart(GoodBean goodBean, String goodNum) {
		// An empty quantity adds one unit.
		if (TextUtils.isEmpty(goodNum)) {
			goodNum = "1";
		}

		if (dbHelper.isHasGoods(goodBean.getId())) {
			// The new total adds the requested amount to the quantity in the cartGoodBeans
			// snapshot. For example, requesting 2 with 3 already in the cart stores 5.
			for (int j = 0; j < cartGoodBeans.size(); j++) {
				if (cartGoodBeans.get(j).getId() == goodBean.getId()) {
					goodNum = (Integer.valueOf(goodNum) + cartGoodBeans.get(j)
							.getGoodNum())
							+ "";
				}
			}
			dbHelper.updateShopCartGoodNum(goodBean, goodNum);
		} else {
			// A good not yet in the cart is copied field by field into a new cart row with the
			// requested quantity.
			CartGoodBean cartGoodBean = new CartGoodBean();
			cartGoodBean.setId(goodBean.getId());
			cartGoodBean.setGoodName(goodBean.getGoodName());
			cartGoodBean.setGoodImg(goodBean.getGoodImg());
			cartGoodBean.setPrice(goodBean.getPrice());
			cartGoodBean.setGoodsProperty(goodBean.getGoodsProperty());
			cartGoodBean.setGoodNum(Integer.valueOf(goodNum));
			cartGoodBean.setGroupCode(goodBean.getGroupCode());
			dbHelper.insertShopCart(cartGoodBean);
		}
		// Reloads the snapshot and empties the row cache, so every row is rebuilt with the new
		// badges before the broadcast is sent.
		getShopCartGoods();
		adapter.hashMap = new HashMap<Integer, View>();
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.setAction(Constants.INTENT_ACTION);
		intent.putExtra(Constants.INTENT_RECEIVER, Constants.SHOP_CART_NUM);
		sendBroadcast(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls exitActivity, and the key event is still passed on to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
