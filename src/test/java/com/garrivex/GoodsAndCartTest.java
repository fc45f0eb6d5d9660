/*
 * Robolectric tests of the goods list and the shopping cart: browsing by category, paging and
 * searching, adding from a row's dialog, editing cart amounts and the checks made before checkout.
 * Each test builds a real activity, drives it by clicks, touches and typed text, and reads results
 * back from views, toasts, started intents and the cart table that DbHelper keeps. The @Before
 * method seeds the shared settings that the screens read, and the cart totals depend on them: a
 * limit of 50 and a fee of 5.
 */
package com.garrivex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivex.activity.GoodListActvity;
import com.garrivex.activity.JieSuanActivity;
import com.garrivex.activity.LoginActivity;
import com.garrivex.activity.ShopCartActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Tool;
import com.garrivex.vo.CartGoodBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsAndCartTest extends ShopTestBase {

	/**
	 * Runs before every test. cartTotalsEditAndDelete relies on the 50 limit and the 5 fee, and
	 * the checkout test relies on "sallerState" starting at "0", the only state of the three it
	 * tries that lets checkout proceed.
	 */
	@Before
	public void nearShopA() {
		// allGoodsPagedWithLoadMoreAndRefresh overwrites this value with "2,3,4,5" before it
		// builds its screen, and that gives it 15 goods.
		Tool.setStringShared(app(), "showClasses", "2,3,4");
		Tool.setStringShared(app(), "sallerState", "0");
		Tool.setFloatShared(app(), "limitAmount", 50);
		Tool.setFloatShared(app(), "carrayAmount", 5);
	}

	/**
	 * The "big" and "small" types with class ids 3 and 22 each yield a fixed, ordered list of
	 * names. The search screen first pages to its end, then a query for "橙" finds exactly two
	 * goods, and a query for "榴莲" finds none.
	 */
	@Test
	public void goodsByCategoryAndSearch() {
		assertEquals(Arrays.asList("菠菜", "生菜", "胡萝卜", "土豆"), shown(list("big", 3)));
		assertEquals(Arrays.asList("砂糖橘", "赣南脐橙"), shown(list("small", 22)));
		GoodListActvity search = list("search", 0);
		// The footer is the same view the list shows, so a click on its load_more_view acts on the
		// live screen.
		View footer = footer(search.findViewById(R.id.good_listview));
		footer.findViewById(R.id.load_more_view).performClick();
		waitFor("last page", () -> "没有更多了".equals(((TextView) footer.findViewById(R.id.load_more_tv)).getText().toString()));
		((EditText) search.findViewById(R.id.top_Search)).setText("橙");
		search.findViewById(R.id.top_right).performClick();
		// Search results arrive later than the click, so the names are read only once exactly two
		// are shown.
		waitFor("search", () -> shown(search).size() == 2);
		assertEquals(Arrays.asList("赣南脐橙", "鲜榨橙汁"), shown(search));
		((EditText) search.findViewById(R.id.top_Search)).setText("榴莲");
		search.findViewById(R.id.top_right).performClick();
		waitFor("empty hint", () -> search.findViewById(R.id.null_hint_tv).getVisibility() == View.VISIBLE);
		// With no match, the list itself is hidden and not left empty, and null_hint_tv takes its
		// place.
		assertEquals(View.GONE, search.findViewById(R.id.good_listview).getVisibility());
	}

	/**
	 * Fifteen goods page as 12 and then 3. After the second page the footer text changes to
	 * "没有更多了", and a pull-down gesture reloads only the first page, which resets both the footer
	 * text and the count.
	 */
	@Test
	public void allGoodsPagedWithLoadMoreAndRefresh() {
		Tool.setStringShared(app(), "showClasses", "2,3,4,5");
		GoodListActvity all = list("all", 0);
		ListView goods = all.findViewById(R.id.good_listview);
		assertEquals(12, shown(all).size());
		View footer = footer(goods);
		TextView more = footer.findViewById(R.id.load_more_tv);
		assertEquals("加载更多", more.getText().toString());
		footer.findViewById(R.id.load_more_view).performClick();
		waitFor("page 2", () -> "没有更多了".equals(more.getText().toString()));
		List<String> names = shown(all);
		assertEquals(15, names.size());
		assertEquals("混合坚果", names.get(14));
		long t = SystemClock.uptimeMillis();
		goods.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The DOWN is at y = 10, and the MOVEs are at y = 100, 800 and 1500, each at event time t
		// + y/10. Together they drag the list 1490 pixels down from its top.
		for (int y = 100; y <= 1500; y += 700) {
			goods.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		goods.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1500, 0));
		waitFor("refresh", () -> "加载更多".equals(more.getText().toString()));
		assertEquals(12, shown(all).size());
	}

	@Test
	public void listDialogAddsToCart() {
		// The dialog evidently opens at an amount of 1: plus, plus, minus gives 1 + 1 + 1 − 1 = 2,
		// which the table then holds for "鲜榨橙汁".
		GoodListActvity big = list("big", 4);
		ListView goods = big.findViewById(R.id.good_listview);
		// The call runs only for its layout, which makes the rows exist. The returned names are
		// not needed here.
		shown(big);
		// findViewById returns the first view with id good_layout, and a click on its second child
		// opens the quantity dialog.
		ViewGroup row = goods.findViewById(R.id.good_layout);
		row.getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.plus_btn).performClick();
		dialog.findViewById(R.id.plus_btn).performClick();
		dialog.findViewById(R.id.minus_btn).performClick();
		dialog.findViewById(R.id.add_cart_btn).performClick();
		ArrayList<CartGoodBean> cart = DbHelper.getInstance(app()).selectShopCart();
		assertEquals(1, cart.size());
		assertEquals("鲜榨橙汁", cart.get(0).getGoodName());
		assertEquals(2, cart.get(0).getGoodNum());
		assertEquals("A", cart.get(0).getGroupCode());
		row.getChildAt(1).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.num_edit)).setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.add_cart_btn).performClick();
		assertEquals(3, DbHelper.getInstance(app()).selectShopCart().get(0).getGoodNum());
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "shopCartNum".equals(i.getStringExtra("receiverString"))));
	}

	/**
	 * Traced totals, fee included: 2 × 12.80 + 2.00 = 27.60, below 50, so 5.00 is added to give
	 * 32.60. At 4 apples the goods come to 53.20, which reaches 50, so the fee drops to 0.00.
	 * After deleting the water, 3 × 12.80 = 38.40 plus the 5.00 fee gives 43.40.
	 */
	@Test
	public void cartTotalsEditAndDelete() {
		addToCart(1, "红富士苹果", 12.8, 2);
		addToCart(10, "矿泉水", 2.0, 1);
		ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		ListView list = cart.findViewById(R.id.good_listview);
		View bottom = cart.findViewById(R.id.bottom_layout);
		TextView total = bottom.findViewById(R.id.good_price_tv);
		// The delivery fee text lives in the list's footer, not in bottom_layout.
		TextView fee = footer(list).findViewById(R.id.yunfei_tv);
		assertEquals("共3件商品", ((TextView) bottom.findViewById(R.id.good_number_tv)).getText().toString());
		assertEquals("合计：¥32.60", total.getText().toString());
		assertEquals("运费：¥5.00", fee.getText().toString());
		ImageView picture = row(list, 0).findViewById(R.id.good_iv);
		// The loaded picture is set as the ImageView's background, not as its image drawable. That
		// is why the test waits for a bitmap background that was not created from main_default_img
		// and then expects getDrawable() to be null.
		waitFor("picture", () -> picture.getBackground() instanceof BitmapDrawable
				&& shadowOf(picture.getBackground()).getCreatedFromResId() != R.drawable.main_default_img);
		assertNull(picture.getDrawable());

		// top_right toggles edit mode, and its text switches between "编辑" and "完成".
		TextView edit = cart.findViewById(R.id.top_right);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.plus_btn).getVisibility());
		row.findViewById(R.id.plus_btn).performClick();
		row.findViewById(R.id.plus_btn).performClick();
		assertEquals("合计：¥53.20", total.getText().toString());
		assertEquals("运费：¥0.00", fee.getText().toString());
		row.findViewById(R.id.minus_btn).performClick();
		((EditText) row.findViewById(R.id.num_edit)).setText("0");
		assertEquals("数量不能为零", ShadowToast.getTextOfLatestToast());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(3, DbHelper.getInstance(app()).selectShopCart().get(0).getGoodNum());

		edit.performClick();
		row = row(list, 1);
		// Deleting takes two clicks: delete_iv reveals delete_tv, and delete_tv removes the row
		// from both the list and the table.
		row.findViewById(R.id.delete_iv).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_tv).getVisibility());
		row.findViewById(R.id.delete_tv).performClick();
		assertEquals(1, DbHelper.getInstance(app()).selectShopCart().size());
		assertEquals("合计：¥43.40", total.getText().toString());
	}

	/**
	 * The checks run in this order. With no user, checkout opens LoginActivity. With a user,
	 * states "1" and "2" refuse with different toasts and start nothing, and state "0" starts
	 * JieSuanActivity carrying the cart rows. With an empty table it refuses again. The screen is
	 * paused and resumed after each change to the user or the table, before the next click.
	 */
	@Test
	public void checkoutNeedsUserServiceAndGoods() throws Exception {
		addToCart(1, "红富士苹果", 12.8, 2);
		ActivityController<ShopCartActivity> controller = Robolectric.buildActivity(ShopCartActivity.class).setup();
		ShopCartActivity cart = controller.get();
		View commit = cart.findViewById(R.id.commit_tv);
		commit.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		logInNewUser();
		controller.pause().resume();
		Tool.setStringShared(app(), "sallerState", "1");
		commit.performClick();
		assertEquals("送货员都休息了，无法结算", ShadowToast.getTextOfLatestToast());
		Tool.setStringShared(app(), "sallerState", "2");
		commit.performClick();
		assertEquals("服务未覆盖附近区域，无法结算", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(cart).getNextStartedActivity());

		Tool.setStringShared(app(), "sallerState", "0");
		commit.performClick();
		Intent jieSuan = shadowOf(cart).getNextStartedActivity();
		assertEquals(JieSuanActivity.class.getName(), jieSuan.getComponent().getClassName());
		// The "goodBeans" extra is a serialized list of CartGoodBean that keeps each row's amount.
		ArrayList<?> goods = (ArrayList<?>) jieSuan.getSerializableExtra("goodBeans");
		assertEquals(1, goods.size());
		assertEquals(2, ((CartGoodBean) goods.get(0)).getGoodNum());

		DbHelper.getInstance(app()).delectGoodsById(1);
		controller.pause().resume();
		commit.performClick();
		assertEquals("购物车为空，无法结算", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The type goes in as the intent's MIME type, beside the classId and name extras. The method
	 * returns only once the wrapped adapter reports at least one good.
	 */
	private GoodListActvity list(String type, int classId) {
		Intent intent = new Intent(app(), GoodListActvity.class).setType(type).putExtra("classId", classId).putExtra("name", "分类");
		GoodListActvity activity = Robolectric.buildActivity(GoodListActvity.class, intent).setup().get();
		ListView goods = activity.findViewById(R.id.good_listview);
		waitFor("goods", () -> rows(goods) > 0);
		return activity;
	}

	/**
	 * The looper is idled first so that pending list changes are laid out. The adapter position is
	 * then turned into a child index by adding the header count and subtracting the first visible
	 * position: position 1, with one header and the list scrolled to 0, is child 2.
	 */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/**
	 * Writes a row straight into the cart table, bypassing the UI. Every row gets group code "A"
	 * and an image path built from its id, so id 1 gives "/images/good1.png".
	 */
	private static void addToCart(int id, String name, double price, int num) {
		CartGoodBean good = new CartGoodBean();
		good.setId(id);
		good.setGoodName(name);
		good.setPrice(price);
		good.setGoodNum(num);
		good.setGroupCode("A");
		good.setGoodImg("/images/good" + id + ".png");
		DbHelper.getInstance(app()).insertShopCart(good);
	}

	private static int rows(ListView list) {
		// Counts goods only. The list's adapter is a HeaderViewListAdapter, whose wrapped adapter
		// leaves out header and footer views, so the cast requires the list to have a header or
		// footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View footer(ListView list) {
		// The footer is at the adapter's last position. For that position HeaderViewListAdapter
		// returns the footer view that was added to the list, not a new copy.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Lays the screen out tall enough for every row, so that the rows add their goods, and reads their names. */
	private static List<String> shown(GoodListActvity activity) {
		View root = activity.getWindow().getDecorView();
		// The window is measured and laid out twice at 480 × 8000, each pass followed by a global
		// layout callback, so rows added during the first pass are laid out by the second.
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 8000);
			root.getViewTreeObserver().dispatchOnGlobalLayout();
		}
		List<String> names = new ArrayList<String>();
		collect(activity.findViewById(R.id.good_listview), names);
		return names;
	}

	/**
	 * Depth-first over the view tree, so names come out in row order. A good_name_tv is read and
	 * not searched further.
	 */
	private static void collect(View view, List<String> names) {
		if (view.getId() == R.id.good_name_tv) {
			names.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), names);
			}
		}
	}
}
