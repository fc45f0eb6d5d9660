/*
 * Tests of checkout (JieSuanActivity), the payment page, the order detail and the local cart
 * table. The @Before method logs in a new user and sets the free-delivery threshold to 50 and the
 * delivery fee to 5 in shared preferences. checkout() fills the cart table and opens checkout with
 * its rows. Orders are then read back from the server's order list and detail URLs, and payment
 * choices are made with clicks on the checkout screen.
 */
package com.garrivex;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivex.activity.AddressListActivity;
import com.garrivex.activity.AlipayWapActivity;
import com.garrivex.activity.EditAddressActivity;
import com.garrivex.activity.JieSuanActivity;
import com.garrivex.activity.OrderDetailActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.CartGoodBean;
import com.garrivex.vo.GoodBean;
import com.garrivex.vo.LoginData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends ShopTestBase {
	/**
	 * Indexed by good id; ids 0 and 3 are not used, so their entries are empty.
	 */
	private static final String[] NAMES = { "", "红富士苹果", "砀山香梨", "", "赣南脐橙", "蓝莓" };
	private static final double[] PRICES = { 0, 12.8, 9.9, 0, 18.5, 25.0 };
	private LoginData user;
	private DbHelper db;

	@Before
	public void logIn() throws Exception {
		user = logInNewUser();
		db = DbHelper.getInstance(app());
		// limitAmount is the order total above which delivery is free, and carrayAmount is the fee
		// charged below it.
		Tool.setFloatShared(app(), "limitAmount", 50);
		Tool.setFloatShared(app(), "carrayAmount", 5);
	}

	@Test
	public void onlineOrderBelowThresholdWithBookedTimeShowsInDetail() throws Exception {
		// Lowered to 40 so that this order, 35.50 before delivery, is under the threshold.
		Tool.setFloatShared(app(), "limitAmount", 40);
		address("张三", "上海市", "上海市", "黄浦区", "1");
		// Apples 12.8×2 = 25.6 plus pears 9.9×1 = 35.5, which is under 40, so 5.00 delivery is
		// added for 40.50.
		JieSuanActivity a = checkout(1, 2, 2, 1);
		waitFor("default address", () -> text(a, R.id.receiver_info_tv).equals("收货人：张三 13912345678"));
		assertEquals("收货地址：上海市黄浦区南京东路1号", text(a, R.id.receiver_address_tv));
		assertEquals("运费：¥5.00", text(a, R.id.good_number_tv));
		assertEquals("¥40.50", text(a, R.id.good_price_tv));
		assertEquals("超过40.00元免运费，否则收取5.00元运费", text(a, R.id.yunfei_info));
		a.findViewById(R.id.book_time_btn).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The booked text holds the date and the chosen time; the date depends on the day, so it
		// is matched with a pattern.
		picker.updateTime(18, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String booked = text(a, R.id.get_time_tv);
		assertTrue(booked, booked.matches("\\d{4}-\\d\\d-\\d\\d 18:30"));
		((EditText) a.findViewById(R.id.beizhu_et)).setText("放门口");
		a.findViewById(R.id.commit_btn).performClick();
		waitFor("order saved", a::isFinishing);
		// Committing empties the cart and sends two change broadcasts, cart count first and then
		// order count.
		assertEquals(0, db.getShopCartNum());
		assertEquals("[shopCartNum, orderNum]", changeBroadcasts().toString());
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(AlipayWapActivity.class.getName(), pay.getComponent().getClassName());
		// Payment carries orderId as a String, while the detail screen is given an int extra, so
		// the id is parsed.
		Intent detail = new Intent().putExtra("orderId", Integer.parseInt(pay.getStringExtra("orderId")));
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		ListView lines = d.findViewById(R.id.good_listview);
		// Four rows: a header, one per good, and a footer with delivery fee and total.
		waitFor("detail", () -> lines.getAdapter().getCount() == 4);
		View top = row(lines, 0), bottom = row(lines, 3);
		assertEquals("送达时间：" + booked, text(top, R.id.send_time_tv));
		assertEquals("支付方式：在线支付", text(top, R.id.paytype_tv));
		assertEquals("备注：放门口", text(top, R.id.ps_tv));
		// Each line shows the unit price, not the line total: 12.80 for two apples.
		assertEquals("红富士苹果 x2 ¥12.80", line(row(lines, 1)));
		assertEquals("砀山香梨 x1 ¥9.90", line(row(lines, 2)));
		assertEquals("运费：¥5.00", text(bottom, R.id.yunfei_tv));
		assertEquals("¥40.50", text(bottom, R.id.money_tv));
	}

	@Test
	public void cashOrderAboveThresholdToChosenAddress() throws Exception {
		address("张三", "上海市", "上海市", "黄浦区", "1");
		int other = address("李四", "江苏省", "南京市", "玄武区", "0");
		// Blueberries 25×2 = 50 plus an orange 18.5 = 68.5, which is over 50, so no delivery fee.
		JieSuanActivity a = checkout(5, 2, 4, 1);
		waitFor("default address", () -> text(a, R.id.receiver_info_tv).startsWith("收货人：张三"));
		assertEquals("运费：¥0.0", text(a, R.id.good_number_tv));
		assertEquals("¥68.50", text(a, R.id.good_price_tv));
		a.findViewById(R.id.address_layout).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressListActivity.class.getName(), choose.getComponent().getClassName());
		// The default is changed on the server directly; returning 101 then makes checkout load
		// the default again.
		post(Constants.CHOOSE_ADDRESS_URL, "userId", user.getUserId() + "", "addressId", other + "");
		shadowOf(a).receiveResult(choose, 101, new Intent());
		waitFor("chosen address", () -> text(a, R.id.receiver_info_tv).startsWith("收货人：李四"));
		assertEquals("收货地址：江苏省南京市玄武区中山路2号", text(a, R.id.receiver_address_tv));
		// huodao_layout chooses cash on delivery, so after commit no payment screen is started.
		a.findViewById(R.id.huodao_layout).performClick();
		a.findViewById(R.id.commit_btn).performClick();
		waitFor("order saved", a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
		JSONObject order = post(Constants.ORDER_LIST_URL, "userId", user.getUserId() + "", "type", "1", "pageNum", "0", "pageSize", "10")
				.getJSONArray("result").getJSONObject(0);
		order = post(Constants.ORDER_DETAIL_URL, "orderId", order.getInt("id") + "").getJSONObject("result");
		// The server records cash on delivery as payMode 1.
		assertEquals(1, order.getInt("payMode"));
		assertEquals(0, order.getInt("carriageFee"));
		assertEquals(68.5, order.getDouble("orderAmount"), 0.001);
		assertEquals("李四", order.getString("receipterName"));
		JSONArray goods = new JSONArray(order.getString("goodsDetail"));
		assertEquals(2, goods.length());
		// goodsDetail lists the goods in cart order, each with its id and count.
		assertEquals("5x2 4x1", goods.getJSONObject(0).getInt("goodsId") + "x" + goods.getJSONObject(0).getInt("goodsNum") + " "
				+ goods.getJSONObject(1).getInt("goodsId") + "x" + goods.getJSONObject(1).getInt("goodsNum"));
	}

	@Test
	public void noAddressOffersAddingOneAndRefusesOrder() {
		JieSuanActivity a = checkout(1, 1);
		a.findViewById(R.id.address_layout).performClick();
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditAddressActivity.class.getName(), add.intent.getComponent().getClassName());
		// With no address, the address row opens the editor for a new address with request code
		// 101.
		assertTrue(add.intent.getBooleanExtra("isFrist", false));
		assertEquals(101, add.requestCode);
		a.findViewById(R.id.commit_btn).performClick();
		assertEquals("请完善收货人信息", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		// The refused order leaves the cart as it was.
		assertEquals(1, db.getShopCartNum());
	}

	@Test
	public void paymentPageShowsOrderAndNeverReportsPaid() throws Exception {
		// The order is created straight on the server; its goods use the JSON shape that
		// selectGoodsByGroupId produces.
		int id = post(Constants.COMMIT_ORDER_URL, "userId", user.getUserId() + "", "payMode", "0", "orderAmount", "30.6",
				"goods", "[{\"goodsIds\":\"1\",\"goodsNums\":\"2\",\"group_code\":\"A\"}]").getInt("result");
		String code = post(Constants.ORDER_DETAIL_URL, "orderId", id + "").getJSONObject("result").getString("orderCode");
		AlipayWapActivity a = Robolectric.buildActivity(AlipayWapActivity.class, new Intent().putExtra("orderId", id + "")).setup().get();
		WebView web = a.findViewById(R.id.scan_result_webview);
		waitFor("payment page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page must show the server's order code and the amount formatted as ¥30.60.
		assertTrue(page, page.contains(code) && page.contains("¥30.60"));
		// Running the main looper to idle lets any pending callbacks run; the page must still be
		// open and no toast shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartRowsAndTheirGroups() {
		db.insertShopCart(good(1, 2));
		// The same good added twice makes two rows, so the count is 3, not 2.
		db.insertShopCart(good(1, 3));
		CartGoodBean other = good(2, 1);
		other.setGroupCode("B");
		db.insertShopCart(other);
		assertEquals(3, db.getShopCartNum());
		assertTrue(db.isHasGoods(1));
		assertFalse(db.isHasGoods(4));
		// Rows are grouped by group code; ids and counts in a group are joined with commas in row
		// order.
		assertEquals("[{\"goodsIds\":\"1,1\",\"goodsNums\":\"2,3\",\"group_code\":\"A\"},"
				+ "{\"goodsIds\":\"2\",\"goodsNums\":\"1\",\"group_code\":\"B\"}]", db.selectGoodsByGroupId());
		ArrayList<CartGoodBean> changed = new ArrayList<CartGoodBean>();
		changed.add(good(1, 7));
		// Updating by CartGoodBean sets the count on every row with that id, so both id-1 rows
		// become 7.
		db.updateShopCartGoodNum(changed);
		GoodBean two = new GoodBean();
		two.setId(2);
		db.updateShopCartGoodNum(two, "4");
		assertEquals("[{\"goodsIds\":\"1,1\",\"goodsNums\":\"7,7\",\"group_code\":\"A\"},"
				+ "{\"goodsIds\":\"2\",\"goodsNums\":\"4\",\"group_code\":\"B\"}]", db.selectGoodsByGroupId());
		// Deleting by id removes every row with that id: both id-1 rows go and one row remains.
		db.delectGoodsById(1);
		assertEquals(1, db.getShopCartNum());
		assertFalse(db.isHasGoods(1));
	}

	private int address(String name, String province, String city, String district, String valid) throws Exception {
		// Shanghai addresses get 南京东路1号 and all others 中山路2号, the texts the checkout assertions
		// expect.
		boolean shanghai = "上海市".equals(province);
		return post(Constants.EDIT_ADDRESS_URL, "userId", user.getUserId() + "", "name", name, "phone", "13912345678",
				"province", province, "city", city, "district", district, "street", shanghai ? "南京东路" : "中山路",
				"address", shanghai ? "1号" : "2号", "valid", valid).getInt("result");
	}

	private static CartGoodBean good(int id, int num) {
		CartGoodBean good = new CartGoodBean();
		good.setId(id);
		// The id indexes NAMES and PRICES, so only ids 1 to 5 work; a larger id throws
		// ArrayIndexOutOfBoundsException.
		good.setGoodName(NAMES[id]);
		good.setGoodImg("/images/good" + id + ".png");
		good.setPrice(PRICES[id]);
		good.setGoodsProperty("500g");
		good.setGoodNum(num);
		good.setGroupCode("A");
		return good;
	}

	/** Puts the goods (id, count pairs) in the cart table and opens checkout with them, as ShopCartActivity does. */
	private JieSuanActivity checkout(int... idAndNum) {
		// Arguments come in id, count pairs; an odd count of arguments throws on idAndNum[i + 1].
		for (int i = 0; i < idAndNum.length; i += 2) {
			db.insertShopCart(good(idAndNum[i], idAndNum[i + 1]));
		}
		// All cart rows are passed, including any a test put in the table earlier.
		Intent intent = new Intent(app(), JieSuanActivity.class).putExtra("goodBeans", db.selectShopCart());
		return Robolectric.buildActivity(JieSuanActivity.class, intent).setup().get();
	}

	private static List<String> changeBroadcasts() {
		List<String> sent = new ArrayList<String>();
		// Holds every broadcast sent since the test began, in order, so the result shows both
		// which change broadcasts were sent and their order.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.garrivex.change".equals(i.getAction())) {
				sent.add(i.getStringExtra("receiverString"));
			}
		}
		return sent;
	}

	private static View row(ListView list, int position) {
		// No recycled view is passed, so each call builds the row from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String line(View row) {
		// Joins name, count and unit price with spaces, as in "红富士苹果 x2 ¥12.80".
		return text(row, R.id.good_name_tv) + " " + text(row, R.id.good_number_tv) + " " + text(row, R.id.good_price_tv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
