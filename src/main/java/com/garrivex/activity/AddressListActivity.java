/*
 * Lists the user's delivery addresses from the server and lets the user either pick one or edit
 * them. onCreate reads the stored login row for the user id; getData then fills addressBeans,
 * which AddressAdapter renders. The title-bar button switches state between choosing and editing.
 * In choose mode a tap posts the selection and returns the composed address string under result
 * code 101. In edit mode a tap opens EditAddressActivity instead. Deleting an address posts its
 * id, clears the stored shop address when that address was the selected one, and then reloads the
 * list.
 */
package com.garrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.AddressBean;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity
{
	private static final String TAG="AddressListActivity";
	private ImageView top_back;
	private Button add_btn;
	private TextView titleTv,edit_tv;
	/**
	 * Read both by the item-click listener and by getView, which shows each row's delete area only
	 * while state is 2.
	 */
	private int state =1;//1 选择  2 编辑
	/**
	 * Each successful getData replaces this list outright, and the adapter reads it directly.
	 */
	private ArrayList<AddressBean> addressBeans = new ArrayList<AddressBean>();
	private View footerView;
	private ListView addressListView;
	private AddressAdapter adapter;
	private LoginData loginData;
	private DbHelper dbHelper;
	/**
	 * Position of the last tapped row, or -1 until a row is tapped. doExit and chooseAddress's
	 * success callback read the bean at this position.
	 */
	private int index = -1;
	/**
	 * Set after the selected (valid) address is deleted, so that doExit returns an empty location.
	 */
	private boolean isDelete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		findViewById();
	    dbHelper = DbHelper.getInstance(this);
	    // loginData is loaded before getData runs, because the request needs its user id.
	    loginData = dbHelper.selectUserInfo();
		getData();
	}
	
	/**
	 * Posts userId to ADDRESS_LIST_URL. On success it parses the result string as a JSON array of
	 * AddressBean and refreshes the list. When offline it does nothing.
	 */
	private void getData(){
		boolean isConnectionAvailable = checkNetwork();
		if(isConnectionAvailable){
			FinalHttp fHttp =new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", ""+loginData.getUserId());
			fHttp.post(Constants.ADDRESS_LIST_URL, 
					params,
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG,strMsg);
							Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}
						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG,t.toString());
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData.parseFromJson(new JSONObject(t.toString()));
								if(registerData.isSuccess()){
									//解析列表数据,得到addressBeans 数据
									AddressBean bean = new AddressBean();
									addressBeans = bean.praseFromJson(new JSONArray(registerData.getResult()));
									adapter.notifyDataSetInvalidated();
								}else {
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
	@Override
	protected void findViewById()
	{
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText("收货地址列表");
		edit_tv = (TextView) findViewById(R.id.top_other_btn);
		edit_tv.setText("编辑");
		// The footer carries the add button and is attached before setAdapter, as older ListView
		// versions require.
		footerView = LayoutInflater.from(this).inflate(R.layout.address_list_footer, null);
		add_btn = (Button) footerView.findViewById(R.id.add_btn);
		addressListView = (ListView) findViewById(R.id.address_listview);
		addressListView.addFooterView(footerView);
		adapter = new AddressAdapter();
		addressListView.setAdapter(adapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, 
					View v,
					int position, 
					long id) {
				// The footer takes a position too. With three addresses, a tap at position 3 is
				// the footer and is ignored.
				if (position >= addressBeans.size()) {
					return;
				}
				index = position;
				if(state==1){
					//choose address
					chooseAddress(addressBeans.get(position));
				}else{
					//edit address
					goToEdit(addressBeans.get(position));
				}
			}
		});
		top_back.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		edit_tv.setOnClickListener(this);
		super.findViewById();
	}
	
	/**
	 * Passes the bean as the "address" extra with request code 101. A 101 result coming back
	 * reloads the list in onActivityResult.
	 */
	protected void goToEdit(AddressBean addressBean) {
		Intent intent = new Intent(this,EditAddressActivity.class);
		intent.putExtra("address", addressBean);
		enterActivity(intent, 101);
	}

	/**
	 * Posts userId and addressId to CHOOSE_ADDRESS_URL. The location string is built and returned
	 * only after the server confirms the choice.
	 */
	protected void chooseAddress(AddressBean addressBean) {
		boolean isConnectionAvailable = checkNetwork();
		if(isConnectionAvailable){
			//选中该地址
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", ""+loginData.getUserId());
			params.put("addressId", addressBean.getId()+"");
			fHttp.post(Constants.CHOOSE_ADDRESS_URL, 
					params, 
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG,strMsg);
							Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}
						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG,t.toString());
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData.parseFromJson(new JSONObject(t.toString()));
								if(registerData.isSuccess()){
									//回传数据
									String addresString = "";
									// When province equals city, the city is left out so it is not
									// repeated. Province "A", city "A", district "B", street "C"
									// and address "D" give "ABCD". With city "X", the same fields
									// give "AXBCD".
									if(addressBeans.get(index).getProvince().equals(addressBeans.get(index).getCity())){
										addresString = addressBeans.get(index).getProvince()+addressBeans.get(index).getDistrict()+addressBeans.get(index).getStreet()+addressBeans.get(index).getAddress();
									}else{
										addresString = addressBeans.get(index).getProvince()+addressBeans.get(index).getCity()+addressBeans.get(index).getDistrict()+addressBeans.get(index).getStreet()+addressBeans.get(index).getAddress();
									}
									Intent intent = new Intent();
									intent.putExtra("location", addresString);
									// The caller receives result code 101 with the "location"
									// extra, and then this activity closes.
									AddressListActivity.this.setResult(101, intent);
									exitActivity();
								}else {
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

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_back:
				doExit();
				break;
			case R.id.add_btn:
				Intent intent = new Intent(this,EditAddressActivity.class);
				// A new address opens the editor with request code 1001. onActivityResult checks
				// only resultCode, so a 101 from this editor also reloads the list.
				enterActivity(intent, 1001);
				break;
			case R.id.top_other_btn:
				if(state!=2){
					//可选可编辑,伴随删除
					state = 2;
					edit_tv.setText("完成");
				}else{
					state=1;
					edit_tv.setText("编辑");
				}
				// notifyDataSetChanged rebuilds the rows, so getView shows or hides each delete
				// area for the new state.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
		super.onClick(v);
	}
	
	/**
	 * Shared by the back image and the back key. If the tapped row is the valid (selected)
	 * address, its string is returned. If the selected address was deleted, the second setResult
	 * with an empty location wins, because it runs later.
	 */
	private void doExit(){
		if(index!=-1&&index<addressBeans.size()&&addressBeans.get(index).isValid()){
			//回传数据
			String addresString = "";
			if(addressBeans.get(index).getProvince().equals(addressBeans.get(index).getCity())){
				addresString = addressBeans.get(index).getProvince()+addressBeans.get(index).getDistrict()+addressBeans.get(index).getStreet()+addressBeans.get(index).getAddress();
			}else{
				addresString = addressBeans.get(index).getProvince()+addressBeans.get(index).getCity()+addressBeans.get(index).getDistrict()+addressBeans.get(index).getStreet()+addressBeans.get(index).getAddress();
			}
			Intent intent = new Intent();
			intent.putExtra("location", addresString);
			AddressListActivity.this.setResult(101, intent);
		}
		if(isDelete){
			Intent intent = new Intent();
			intent.putExtra("location", "");
			AddressListActivity.this.setResult(101, intent);
		}
		exitActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any child that returns 101 triggers a reload, whatever the request code was.
		if(resultCode==101){
			MyLog.d(TAG, "here is the back result");
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK){
			doExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * addressAdapter
	 * 
	 */
	
	class AddressAdapter extends BaseAdapter{
		@Override
		public int getCount()
		{
			return addressBeans.size();
		}
		@Override
		public Object getItem(int position)
		{
			return addressBeans.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, 
				View convertView,
				ViewGroup parent)
		{
			// Every row is inflated afresh and convertView is never reused, so no view state
			// carries over between rows.
			View view = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.address_list_item, null);
			ImageView chooseBtn = (ImageView) view.findViewById(R.id.choose_btn);
			TextView receiver_info_tv = (TextView) view.findViewById(R.id.receiver_info_tv);
			TextView receiver_address_tv = (TextView) view.findViewById(R.id.receiver_address_tv);
			RelativeLayout right_layout = (RelativeLayout) view.findViewById(R.id.right_layout);
			final ImageView deleteBtn = (ImageView) view.findViewById(R.id.delete_iv);
			final TextView deleteTv = (TextView) view.findViewById(R.id.delete_tv);
			MyLog.d(TAG,"the valid is===>"+addressBeans.get(position).isValid());
			if(addressBeans.get(position).isValid()){
				//显示选中状态
				chooseBtn.setImageResource(R.drawable.selected);
			}else{
				//显示未选中状态
				chooseBtn.setImageResource(R.drawable.unselected);
			}
			receiver_info_tv.setText(getString(R.string.shou_huo_ren,
													addressBeans.get(position).getName(),
													addressBeans.get(position).getPhone()));
			// The same province/city rule applies here, but when the two match, the row keeps the
			// city name and drops the province. The text goes through the delivery_address format
			// string.
			if(addressBeans.get(position).getProvince().equals(addressBeans.get(position).getCity())){
				String address = addressBeans.get(position).getCity()+addressBeans.get(position).getDistrict()+addressBeans.get(position).getStreet()+addressBeans.get(position).getAddress();
				receiver_address_tv.setText(getString(R.string.delivery_address,
						address));
				}else{
					String address = addressBeans.get(position).getProvince()+addressBeans.get(position).getCity()+addressBeans.get(position).getDistrict()+addressBeans.get(position).getStreet()+addressBeans.get(position).getAddress();
					receiver_address_tv.setText(getString(R.string.delivery_address,
							address));
				}
			if(state==2){
				right_layout.setVisibility(View.VISIBLE);
			}else {
				right_layout.setVisibility(View.GONE);
			}
			// Deletion takes two taps. The first tap on the right area swaps the icon for the
			// delete text, and only a tap on that text sends the request.
			right_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					//show the delete button
					deleteBtn.setVisibility(View.GONE);
					deleteTv.setVisibility(View.VISIBLE);
				}
			});
			deleteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					//delete the address
					goDeleteAddress(addressBeans.get(position).getId(),addressBeans.get(position).isValid());
				}
			});
			return view;
		}
	}

	/**
	 * go to  delete address
	 * @param id you wait to delete address id
	 */
	private void goDeleteAddress(int id,final boolean isValid)
	{
		// isValid tells whether the address being deleted is the currently selected one.
		boolean isConnectionAvailable = checkNetwork();
		if(isConnectionAvailable){
			//删除地址
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("id", id+"");
			fHttp.post(Constants.DELETE_ADDRESS_URL, params, 
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							MyLog.d(TAG,strMsg);
							Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
							super.onFailure(t, errorNo, strMsg);
						}
						@Override
						public void onSuccess(Object t) {
							MyLog.d(TAG,t.toString());
							RegisterData registerData = new RegisterData();
							try {
								registerData = registerData.parseFromJson(new JSONObject(t.toString()));
								if(registerData.isSuccess()){
									Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
									// Deleting the selected address clears the shop address in the
									// stored user row and raises isDelete for doExit.
									if(isValid){
										isDelete = true;
										//本地清楚数据
										LoginData userData = dbHelper.selectUserInfo();
										userData.setShopAddress("");
										dbHelper.insertUserInfo(userData);
									}
									// The list reloads after every successful delete, so the rows
									// match the server.
									getData();
								}else {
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
}
