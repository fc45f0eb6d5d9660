/*
 * Tests of the address list and address editor against the shop server, each for a new user logged
 * in by the @Before method. Addresses are set up by posting to the edit-address URL through
 * address(), which returns the new address's id. The list's rows are built through its adapter
 * with row(), count() leaves out one extra adapter item, and the province, city and district
 * picker dialogs are driven with pick(). After each step in a screen, the server is queried to
 * confirm the effect.
 */
package com.garrivex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivex.activity.AddressListActivity;
import com.garrivex.activity.EditAddressActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.vo.City;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends ShopTestBase {
	private LoginData user;
	private DbHelper db;

	@Before
	public void logIn() throws Exception {
		// Each test starts with a new user, so its address list holds only what that test adds.
		user = logInNewUser();
		db = DbHelper.getInstance(app());
	}

	@Test
	public void listChoosesDefaultAndDeletesInEditMode() throws Exception {
		// Valid "1" makes this the default address; office, with "0", is a plain one.
		address("张三", "江苏省", "南京市", "玄武区", "1");
		int office = address("李四", "上海市", "上海市", "黄浦区", "0");
		AddressListActivity list = openList(2);
		// Every address added by address() has the phone 13912345678, and the row text joins
		// province, city, district, street and house number.
		assertEquals("收货人：张三 13912345678", text(row(list, 0), R.id.receiver_info_tv));
		assertEquals("收货地址：江苏省南京市玄武区中山路2号", text(row(list, 0), R.id.receiver_address_tv));
		assertEquals("收货地址：上海市黄浦区南京东路1号", text(row(list, 1), R.id.receiver_address_tv));
		// The choose_btn drawable shows which address is the default.
		assertEquals(R.drawable.selected, drawable(row(list, 0)));
		assertEquals(R.drawable.unselected, drawable(row(list, 1)));
		ListView lv = list.findViewById(R.id.address_listview);
		// Position 2 is the extra item after the two addresses; clicking it leaves the list open.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		assertFalse(list.isFinishing());
		// Clicking an address outside edit mode makes it the server default and returns 101 with
		// that address as "location".
		lv.performItemClick(row(list, 1), 1, 1);
		waitFor("address chosen", list::isFinishing);
		assertEquals(101, shadowOf(list).getResultCode());
		assertEquals("上海市黄浦区南京东路1号", shadowOf(list).getResultIntent().getStringExtra("location"));
		assertEquals(office, defaultAddress().getInt("id"));

		// Saving the Shanghai address as the user's shop address lets the test check when a delete
		// clears it.
		LoginData stored = db.selectUserInfo();
		stored.setShopAddress("上海市黄浦区南京东路1号");
		db.insertUserInfo(stored);
		AddressListActivity edit = openList(2);
		// top_other_btn switches into edit mode, and its label changes to 完成.
		edit.findViewById(R.id.top_other_btn).performClick();
		assertEquals("完成", text(edit, R.id.top_other_btn));
		((ListView) edit.findViewById(R.id.address_listview)).performItemClick(row(edit, 1), 1, 1);
		// Row 0 is the Nanjing address, which does not match the shop address, so the shop address
		// stays.
		delete(edit, 0);
		waitFor("first deleted", () -> count(edit) == 1);
		assertEquals("上海市黄浦区南京东路1号", db.selectUserInfo().getShopAddress());
		// The remaining row is the Shanghai address, so deleting it empties the locally stored
		// shop address.
		delete(edit, 0);
		waitFor("default deleted", () -> count(edit) == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", db.selectUserInfo().getShopAddress());
		assertEquals(0, post(Constants.ADDRESS_LIST_URL, "userId", user.getUserId() + "").getJSONArray("result").length());
		edit.findViewById(R.id.top_back).performClick();
		assertEquals(101, shadowOf(edit).getResultCode());
		// With no address left, going back returns 101 and an empty location.
		assertEquals("", shadowOf(edit).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void addingPicksFromCityTableAndRefusesEachMissingField() throws Exception {
		// isFrist true opens the editor for a new address.
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, new Intent().putExtra("isFrist", true)).setup().get();
		// Each save names the first missing field, in this order: name, phone, province, district,
		// city, street, detail.
		save(e, "请输入收货人姓名");
		type(e, R.id.name_tv, "王五");
		save(e, "请输入收货人电话");
		type(e, R.id.phone_tv, "12345");
		// 12345 passes the empty check for phone; its format is checked only once every other
		// field is filled.
		save(e, "请选择省份");
		e.findViewById(R.id.city_layout).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		// Shanghai has a single city, so picking the province also fills in the city.
		assertEquals("[上海市, 江苏省, 浙江省]", pick(e, R.id.province_layout, 0));
		assertEquals("上海市", text(e, R.id.city_tv));
		save(e, "请选择区县");
		assertEquals("[黄浦区, 徐汇区, 长宁区]", pick(e, R.id.district_layout, 1));
		assertEquals("徐汇区", text(e, R.id.district_tv));
		// Tapping Jiangsu and then cancel must leave the province and its city list as they were.
		e.findViewById(R.id.province_layout).performClick();
		ListView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.area_list);
		provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
		waitFor("dialog cancelled", () -> true);
		assertEquals("[上海市]", pick(e, R.id.city_layout, 0));
		// Picking a city again clears the district chosen before.
		assertEquals("", text(e, R.id.district_tv));
		// Switching to Jiangsu empties the city, so save asks for it again.
		pick(e, R.id.province_layout, 1);
		save(e, "请选择城市");
		e.findViewById(R.id.district_layout).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		assertEquals("[南京市, 无锡市]", pick(e, R.id.city_layout, 0));
		assertEquals("[玄武区, 秦淮区]", pick(e, R.id.district_layout, 0));
		save(e, "请输入街道名称");
		type(e, R.id.street_tv, "中山路");
		save(e, "请输入详细地址");
		type(e, R.id.detail_tv, "2号");
		// The phone format is the last check, reached only when every other field is filled.
		save(e, "请输入正确的电话号码");
		type(e, R.id.phone_tv, "13912345678");
		e.findViewById(R.id.top_other_btn).performClick();
		waitFor("address saved", e::isFinishing);
		assertEquals(101, shadowOf(e).getResultCode());
		JSONObject saved = defaultAddress();
		assertEquals("王五 13912345678 江苏省南京市玄武区中山路2号", saved.getString("name") + " " + saved.getString("phone") + " "
				+ saved.getString("province") + saved.getString("city") + saved.getString("district") + saved.getString("street")
				+ saved.getString("address"));
	}

	@Test
	public void editingPrefillsPickersAndSavesUnderItsId() throws Exception {
		int id = address("张三", "江苏省", "南京市", "玄武区", "1");
		AddressListActivity list = openList(1);
		list.findViewById(R.id.top_other_btn).performClick();
		((ListView) list.findViewById(R.id.address_listview)).performItemClick(row(list, 0), 0, 0);
		IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, edit.intent).setup().get();
		assertEquals("张三 江苏省 南京市 玄武区", text(e, R.id.name_tv) + " " + text(e, R.id.province_tv) + " "
				+ text(e, R.id.city_tv) + " " + text(e, R.id.district_tv));
		// The district list is loaded for the prefilled city without picking province and city
		// again; position 1 is 秦淮区.
		assertEquals("[玄武区, 秦淮区]", pick(e, R.id.district_layout, 1));
		type(e, R.id.name_tv, "张小三");
		e.findViewById(R.id.top_other_btn).performClick();
		waitFor("address saved", e::isFinishing);
		assertEquals(101, shadowOf(e).getResultCode());
		// The editor's result is handed to the list by hand, which makes the list reload its rows.
		shadowOf(list).receiveResult(edit.intent, 101, null);
		waitFor("list reloaded", () -> text(row(list, 0), R.id.receiver_address_tv).contains("秦淮区"));
		JSONArray all = post(Constants.ADDRESS_LIST_URL, "userId", user.getUserId() + "").getJSONArray("result");
		assertEquals(1, all.length());
		// Saving keeps the address's id, so it is changed in place and not added as a second
		// address.
		assertEquals(id, all.getJSONObject(0).getInt("id"));
		assertEquals("张小三", all.getJSONObject(0).getString("name"));
		assertTrue(all.getJSONObject(0).getBoolean("valid"));
	}

	private int address(String name, String province, String city, String district, String valid) throws Exception {
		// Shanghai addresses get 南京东路1号 and all others 中山路2号, the texts the list assertions
		// expect.
		boolean shanghai = "上海市".equals(province);
		return post(Constants.EDIT_ADDRESS_URL, "userId", user.getUserId() + "", "name", name, "phone", "13912345678",
				"province", province, "city", city, "district", district, "street", shanghai ? "南京东路" : "中山路",
				"address", shanghai ? "1号" : "2号", "valid", valid).getInt("result");
	}

	private JSONObject defaultAddress() throws Exception {
		// Reads the server's current default address for the user.
		return post(Constants.GET_DEFAULT_ADDRESS_URL, "userId", user.getUserId() + "").getJSONObject("result");
	}

	private AddressListActivity openList(int rows) {
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		// The rows load asynchronously; waiting for the expected count makes sure the list is
		// filled.
		waitFor("address list", () -> count(list) == rows);
		return list;
	}

	private static int count(AddressListActivity list) {
		// The adapter reports one more item than there are addresses (the extra item tested at
		// position 2), so 1 is taken off.
		return ((ListView) list.findViewById(R.id.address_listview)).getAdapter().getCount() - 1;
	}

	private static View row(AddressListActivity list, int position) {
		ListView lv = list.findViewById(R.id.address_listview);
		// Builds the row through the adapter with no recycled view, so each call reflects the
		// adapter's data at that moment.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void delete(AddressListActivity list, int position) {
		View row = row(list, position);
		// The right_layout shows only in edit mode; tapping it reveals delete_tv, whose click
		// sends the delete.
		assertEquals(View.VISIBLE, row.findViewById(R.id.right_layout).getVisibility());
		row.findViewById(R.id.right_layout).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_tv).getVisibility());
		row.findViewById(R.id.delete_tv).performClick();
	}

	private static int drawable(View row) {
		// Returns the resource id the choose button's drawable came from, so selected and
		// unselected can be compared.
		return shadowOf(((ImageView) row.findViewById(R.id.choose_btn)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the picker behind the layout, taps the item at position and confirms; returns the names it listed. */
	private static String pick(EditAddressActivity e, int layout, int position) {
		e.findViewById(layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView areas = dialog.findViewById(R.id.area_list);
		ListAdapter adapter = areas.getAdapter();
		List<City> listed = new ArrayList<City>();
		// The names are collected before the tap so the return value is the full list the dialog
		// showed.
		for (int i = 0; i < adapter.getCount(); i++) {
			listed.add((City) adapter.getItem(i));
		}
		areas.performItemClick(adapter.getView(position, null, areas), position, position);
		// The choice is applied only by sure_tv; cancel_tv leaves the fields as they were.
		dialog.findViewById(R.id.sure_tv).performClick();
		return names(listed);
	}

	private static String names(List<City> cities) {
		List<String> names = new ArrayList<String>();
		for (City c : cities) {
			names.add(c.getCity());
		}
		// List.toString gives the "[a, b]" form the assertions compare with.
		return names.toString();
	}

	private static void save(EditAddressActivity e, String toast) {
		e.findViewById(R.id.top_other_btn).performClick();
		// The toast is read at once, so this only suits refusals made on the device without a
		// server call.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
