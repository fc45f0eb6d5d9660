package com.garrivex;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.LocationClient;
import com.garrivex.activity.GoodListActvity;
import com.garrivex.activity.HomeActivity;
import com.garrivex.activity.MainCustomerActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.LoginData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndHomeTest extends ShopTestBase {

	@After
	public void restoreLocation() {
		System.clearProperty("baidu.lat");
		System.clearProperty("baidu.lon");
	}

	@Test
	public void startFillsCitiesOnceAndStoresPushId() {
		DbHelper db = DbHelper.getInstance(app());
		assertEquals("上海市", db.selectProvince().get(0).getCity());
		assertEquals(3, db.selectProvince().size());
		int rows = db.selectAreaList("").size();
		Tool.setStringShared(app(), "clientid", "");
		app().onCreate();
		waitFor("clientid", () -> !Tool.getStringShared(app(), "clientid").isEmpty());
		assertEquals(rows, db.selectAreaList("").size());
	}

	@Test
	public void mainShowsCountsAndFollowsBroadcasts() throws Exception {
		LoginData user = logInNewUser();
		String order = post(Constants.COMMIT_ORDER_URL, "userId", user.getUserId() + "", "goods",
				"[{\"goodsIds\":\"1\",\"goodsNums\":\"2\",\"group_code\":\"A\"}]").getString("result");
		addToCart(1, 2);
		addToCart(2, 1);
		MainCustomerActivity main = Robolectric.buildActivity(MainCustomerActivity.class).setup().get();
		TextView cartNum = main.findViewById(R.id.shop_car_num);
		TextView orderNum = main.findViewById(R.id.order_num);
		assertEquals("2", cartNum.getText().toString());
		waitFor("order count", () -> orderNum.getVisibility() == View.VISIBLE);
		assertEquals("1", orderNum.getText().toString());

		addToCart(3, 1);
		post(Constants.CANCEL_ORDER_URL, "orderId", order, "reason", "test");
		send("shopCartNum");
		send("orderNum");
		assertEquals("3", cartNum.getText().toString());
		waitFor("no order count", () -> orderNum.getVisibility() == View.GONE);

		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		assertEquals(2, main.getTabHost().getCurrentTab());
		send("shouye");
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked());
	}

	@Test
	public void swipeFromLastTabGoesToFirstAndBack() {
		MainCustomerActivity main = Robolectric.buildActivity(MainCustomerActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true);
		assertEquals(3, main.getTabHost().getCurrentTab());
		View content = main.findViewById(android.R.id.tabcontent);
		fling(content, 400, 100);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked());
		fling(content, 100, 400);
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button4)).isChecked());
	}

	@Test
	public void homeShowsBannersMenuAndNearbyGoods() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		LocationClient first = ReflectionHelpers.getField(home, "mLocationClient");
		controller.pause().resume();
		assertFalse(first.isStarted());
		waitFor("home goods", () -> "0".equals(Tool.getStringShared(app(), "sallerState")));
		ViewFlipper flipper = home.findViewById(R.id.cover_flipper);
		waitFor("banners", () -> flipper.getChildCount() == 3);
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.dot_layout)).getChildCount());
		ExpandableListView menu = home.findViewById(R.id.class_listview);
		waitFor("categories", () -> menu.getExpandableListAdapter().getGroupCount() == 5);
		ExpandableListAdapter classes = menu.getExpandableListAdapter();
		classes.getChildView(1, 0, false, null, menu).performClick();
		Intent small = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodListActvity.class.getName(), small.getComponent().getClassName());
		assertEquals("small", small.getType());
		assertEquals(21, small.getIntExtra("classId", 0));
		classes.getGroupView(0, false, null, menu).performClick();
		assertEquals("all", shadowOf(home).getNextStartedActivity().getType());

		assertEquals("南京东路", ((TextView) home.findViewById(R.id.address_tv)).getText().toString());
		assertEquals("附近有1家商铺为您服务", ((TextView) home.findViewById(R.id.shop_num_tv)).getText().toString());
		ListView goods = home.findViewById(R.id.good_list);
		assertEquals(3, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(1, null, goods);
		assertEquals("时令蔬菜", ((TextView) row.findViewById(R.id.class_name_tv)).getText().toString());
		assertEquals(4, ((LinearLayout) row.findViewById(R.id.good_layout)).getChildCount());
		assertEquals("0", Tool.getStringShared(app(), "sallerState"));
		assertEquals("2,3,4", Tool.getStringShared(app(), "showClasses"));
		assertEquals(50f, Tool.getFloatShared(app(), "limitAmount"), 0);
		controller.pause().stop().destroy();
		Timer bannerTimer = ReflectionHelpers.getField(home, "timer");
		assertThrows(IllegalStateException.class, () -> bannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void homeHintsOutsideTheAreaAndWhileShopsRest() {
		System.setProperty("baidu.lat", "0");
		System.setProperty("baidu.lon", "0");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		waitFor("no service", () -> "2".equals(Tool.getStringShared(app(), "sallerState")));
		View hint = home.findViewById(R.id.home_hint_layout);
		ImageView hintImage = home.findViewById(R.id.hint_image);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.no_service_ic, shadowOf(hintImage.getDrawable()).getCreatedFromResId());
		assertEquals("附近有0家商铺为您服务", ((TextView) home.findViewById(R.id.shop_num_tv)).getText().toString());

		System.setProperty("baidu.lat", "39.9042");
		System.setProperty("baidu.lon", "116.4074");
		controller.pause().resume();
		waitFor("shops resting", () -> "1".equals(Tool.getStringShared(app(), "sallerState")));
		assertEquals(R.drawable.shop_rest_ic, shadowOf(hintImage.getDrawable()).getCreatedFromResId());
		hintImage.performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void homeDialogAddsToCartAndLoginHides() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ListView goods = home.findViewById(R.id.good_list);
		waitFor("goods", () -> goods.getAdapter().getCount() == 3);
		addFromDialog(goods, true);
		assertEquals(2, DbHelper.getInstance(app()).selectShopCart().get(0).getGoodNum());
		addFromDialog(goods, false);
		ArrayList<CartGoodBean> cart = DbHelper.getInstance(app()).selectShopCart();
		assertEquals(1, cart.size());
		assertEquals(1, cart.get(0).getId());
		assertEquals(3, cart.get(0).getGoodNum());
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("3", ((TextView) row.findViewById(R.id.good_num)).getText().toString());
		((LinearLayout) row.findViewById(R.id.good_layout)).getChildAt(0).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num_edit)).setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.add_cart_btn).performClick();
		assertEquals(4, DbHelper.getInstance(app()).selectShopCart().get(0).getGoodNum());

		View login = home.findViewById(R.id.login_btn);
		assertEquals(View.VISIBLE, login.getVisibility());
		logInNewUser();
		controller.pause().resume();
		assertEquals(View.INVISIBLE, login.getVisibility());
	}

	private void addFromDialog(ListView goods, boolean plus) {
		View row = goods.getAdapter().getView(0, null, goods);
		((LinearLayout) row.findViewById(R.id.good_layout)).getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (plus) {
			dialog.findViewById(R.id.plus_btn).performClick();
		}
		dialog.findViewById(R.id.add_cart_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	private static void addToCart(int id, int num) {
		CartGoodBean good = new CartGoodBean();
		good.setId(id);
		good.setGoodName("good" + id);
		good.setPrice(1);
		good.setGoodNum(num);
		good.setGroupCode("A");
		DbHelper.getInstance(app()).insertShopCart(good);
	}

	private static void send(String what) {
		Intent intent = new Intent("com.garrivex.change");
		intent.putExtra("receiverString", what);
		app().sendBroadcast(intent);
		waitFor("broadcast " + what, () -> true);
	}

	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
