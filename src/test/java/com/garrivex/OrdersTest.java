/*
 * Robolectric tests of the customer's order list, order actions, comments and push message
 * handling, run against the server that post() reaches. Orders are created and finished through
 * server URLs rather than the UI. A MyOrderCustomerActivity is then built, and its rows are looked
 * up by order id once the asynchronously loaded list shows them. Tests read row texts and
 * visibilities, click row buttons, wait for the toast that ends each server round trip, and scan
 * the recorded broadcasts for the order-count message.
 */
package com.garrivex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrivex.activity.CommentActivity;
import com.garrivex.activity.LoginActivity;
import com.garrivex.activity.MyOrderCustomerActivity;
import com.garrivex.activity.OrderDetailActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RobOrderBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends ShopTestBase {

	/**
	 * Creates one order of goods 1 and 2 in amounts 2 and 1 (3 items) worth 35.50 in group A, and
	 * returns the server's new order id from "result". The first test expects "共3件" and two images
	 * from exactly this order.
	 */
	private static int order(LoginData user) throws Exception {
		return post(Constants.COMMIT_ORDER_URL, "userId", user.getUserId() + "", "orderAmount", "35.50",
				"goods", "[{\"goodsIds\":\"1,2\",\"goodsNums\":\"2,1\",\"group_code\":\"A\"}]").getInt("result");
	}

	/**
	 * Sets the order's state to 1 on the server. The list then shows it as "已完成" on the tab behind
	 * "right", not on the first tab.
	 */
	private static void finish(int orderId) throws Exception {
		post(Constants.UPDATE_STATE_URL, "orderId", orderId + "", "orderState", "1");
	}

	/**
	 * A linear scan of the adapter's RobOrderBean items by id. It returns −1 when the order is not
	 * on the current tab, which the tests use to prove an order has moved between tabs.
	 */
	private static int indexOf(MyOrderCustomerActivity a, int orderId) {
		ListView list = (ListView) a.findViewById(R.id.order_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((RobOrderBean) list.getAdapter().getItem(i)).getId() == orderId) {
				return i;
			}
		}
		return -1;
	}

	/** The order's row, once the list shows it. */
	private static View row(MyOrderCustomerActivity a, int orderId) {
		// The index is looked up again after the wait, and the row view is requested from the
		// adapter without a recycled view, so it can be read and clicked outside the list.
		waitFor("order " + orderId + " listed", () -> indexOf(a, orderId) >= 0);
		ListView list = (ListView) a.findViewById(R.id.order_listview);
		return list.getAdapter().getView(indexOf(a, orderId), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each row action ends in a server reply, so the click counts as done only when the expected
	 * toast text is the latest toast.
	 */
	private static void click(View row, int id, String toast) {
		row.findViewById(id).performClick();
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static boolean orderNumSent() {
		// Matches broadcasts that have the app's action and the ORDER_NUM receiver extra. It scans
		// every broadcast recorded so far, so an earlier send also counts.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (Constants.INTENT_ACTION.equals(i.getAction()) && Constants.ORDER_NUM.equals(i.getStringExtra(Constants.INTENT_RECEIVER))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsByTabRowsAndTapAndNobodyLoggedIn() throws Exception {
		// Emptying "userinfo" leaves no one logged in, so the list stays empty and the login
		// button shows.
		DbHelper.getInstance(app()).delectTable("userinfo");
		MyOrderCustomerActivity a = Robolectric.buildActivity(MyOrderCustomerActivity.class).setup().get();
		assertEquals(0, ((ListView) a.findViewById(R.id.order_listview)).getAdapter().getCount());
		Button login = (Button) a.findViewById(R.id.login_btn);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		LoginData user = logInNewUser();
		int open = order(user), done = order(user);
		finish(done);
		// A new screen is built because the first one was created before any user existed.
		a = Robolectric.buildActivity(MyOrderCustomerActivity.class).setup().get();
		View r = row(a, open);
		assertEquals(-1, indexOf(a, done));
		assertEquals(View.GONE, a.findViewById(R.id.login_btn).getVisibility());
		assertTrue(text(r, R.id.order_id_tv).startsWith("订单编号：20"));
		assertEquals("交易中", text(r, R.id.status_tv));
		assertEquals("共3件", text(r, R.id.number_tv));
		assertTrue(text(r, R.id.money_tv).contains("35.50"));
		assertEquals(2, ((LinearLayout) r.findViewById(R.id.image_layout)).getChildCount());
		assertEquals("确认收货", text(r, R.id.operation_btn));
		assertEquals(View.GONE, r.findViewById(R.id.delete_btn).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.order_listview);
		// An item click opens OrderDetailActivity and passes the id as an int "orderId" extra.
		list.performItemClick(r, indexOf(a, open), 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(open, detail.getIntExtra("orderId", -1));

		// "right" switches to the second tab, which holds only the finished order and shows
		// delete_btn in place of middle_btn.
		a.findViewById(R.id.right).performClick();
		r = row(a, done);
		assertEquals(-1, indexOf(a, open));
		assertEquals("已完成", text(r, R.id.status_tv));
		assertEquals(View.GONE, r.findViewById(R.id.middle_btn).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.delete_btn).getVisibility());
	}

	@Test
	public void cancelWithReasonMovesOrderToCancelled() throws Exception {
		int id = order(logInNewUser());
		MyOrderCustomerActivity a = Robolectric.buildActivity(MyOrderCustomerActivity.class).setup().get();
		// middle_btn on an open order opens a dialog asking for a reason.
		row(a, id).findViewById(R.id.middle_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text)).setText("不想要了");
		// The dialog's decor view is used as the root, so the lookup for sure_tv finds the view
		// inside the dialog.
		click(dialog.getWindow().getDecorView(), R.id.sure_tv, "订单已取消");
		assertTrue(orderNumSent());
		waitFor("cancelled order leaves 交易中", () -> indexOf(a, id) < 0);
		a.findViewById(R.id.right).performClick();
		// A cancelled order moves to the second tab, where its status reads "已取消".
		assertEquals("已取消", text(row(a, id), R.id.status_tv));
	}

	@Test
	public void confirmReceiptThenDelete() throws Exception {
		int id = order(logInNewUser());
		MyOrderCustomerActivity a = Robolectric.buildActivity(MyOrderCustomerActivity.class).setup().get();
		// Confirming receipt moves the order from the first tab to the second. Only there does
		// delete_btn appear and remove it.
		click(row(a, id), R.id.operation_btn, "已确认收货");
		assertTrue(orderNumSent());
		waitFor("received order leaves 交易中", () -> indexOf(a, id) < 0);
		a.findViewById(R.id.right).performClick();
		View r = row(a, id);
		assertEquals("已完成", text(r, R.id.status_tv));
		click(r, R.id.delete_btn, "删除成功");
		waitFor("deleted order gone", () -> indexOf(a, id) < 0);
	}

	/**
	 * A finished order's operation_btn reads "评价" and opens CommentActivity, passing the id as a
	 * String extra rather than the int the detail screen gets. The comment screen checks the
	 * rating first and the text second, and it finishes after the server accepts the comment.
	 */
	@Test
	public void commentRefusesNoRatingAndEmptyTextThenSends() throws Exception {
		int id = order(logInNewUser());
		finish(id);
		ActivityController<MyOrderCustomerActivity> c = Robolectric.buildActivity(MyOrderCustomerActivity.class).setup();
		MyOrderCustomerActivity a = c.get();
		a.findViewById(R.id.right).performClick();
		View r = row(a, id);
		assertEquals("评价", text(r, R.id.operation_btn));
		r.findViewById(R.id.operation_btn).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id + "", intent.getStringExtra("orderId"));

		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		View commit = comment.findViewById(R.id.commit_btn);
		commit.performClick();
		assertEquals("请对服务打分最高5星，最低1星", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.rate_bar)).setRating(4);
		commit.performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.comment_et)).setText("送货很快");
		commit.performClick();
		waitFor("comment sent", () -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(comment.isFinishing());

		// Pausing and resuming reloads the list. The commented order then shows no operation_btn.
		c.pause().resume();
		waitFor("commented order without comment button",
				() -> row(a, id).findViewById(R.id.operation_btn).getVisibility() == View.GONE);
	}

	/**
	 * Sends one broadcast with a single extra, then idles the main looper so that receivers have
	 * run before the test asserts.
	 */
	private static void push(String action, String key, String value) {
		app().sendBroadcast(new Intent(action).putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessages() throws Exception {
		// The registration id from a JPush registration broadcast is stored under "clientid".
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg42");
		assertEquals("reg42", Tool.getStringShared(app(), "clientid"));

		logInNewUser();
		// Clearing the broadcasts drops any recorded during login, so the checks below see only
		// what the push causes.
		shadowOf(app()).clearBroadcastIntents();
		// A received notification with state "-1" deletes the stored user and sends both the
		// ORDER_NUM and the SHOU_YE broadcasts.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"state\":\"-1\"}");
		assertNull(DbHelper.getInstance(app()).selectUserInfo());
		assertTrue(orderNumSent());
		boolean shouye = false;
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			shouye |= Constants.SHOU_YE.equals(i.getStringExtra(Constants.INTENT_RECEIVER));
		}
		assertTrue(shouye);

		// Opening a notification with an order id starts OrderDetailActivity with that id as an
		// int, parsed from the "5" string. With state "-1" it starts LoginActivity instead.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"5\",\"state\":\"1\"}");
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("orderId", 0));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"state\":\"-1\"}");
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
