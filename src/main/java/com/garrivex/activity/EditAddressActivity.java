/*
 * Lets the user add a delivery address, or edit the one passed in the address extra, by choosing
 * province, city and district from the local area database and then posting the whole form. When a
 * bean is given, findViewById fills the fields and resolves the stored place names back to City
 * records; otherwise the form starts empty. chooseArea shows one list dialog per level and keeps
 * province, city and district consistent by clearing the lower levels whenever a higher one
 * changes. save posts the displayed texts and, on success, finishes with result code 101.
 */
package com.garrivex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.AddressBean;
import com.garrivex.vo.City;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑收货地址
 * @FileName： EditAddressActivity.java 
 */
public class EditAddressActivity extends BaseActivity {
	private static final String TAG = "EditAddressActivity";
	private ImageView top_back;
	private TextView titleTv;
	private TextView edit_tv;
	private EditText nameEt;
	private EditText phoneEt;
	private TextView province_tv;
	private TextView city_tv;
	private TextView district_tv;
	private EditText streetEt;
	private EditText detailEt;
	private RelativeLayout provinceLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout districtLayout;
	/**
	 * Backing list shared by the dialog adapter, its item listener and its confirm button; each
	 * chooseArea call replaces it with the rows for the requested level.
	 */
	private ArrayList<City> areaList = new ArrayList<City>();
	private boolean isFirst = false;		//是否第一次添加地址

	private DbHelper dbHelper;
	private LoginData loginData;
	private AddressBean bean;		//点击传过来的地址bean
	/**
	 * Row last tapped in the open dialog. Confirm reads areaList at this index, so with no tap it
	 * takes row 0.
	 */
	private int areaIndex = 0;
	/**
	 * Current picks. The province pick gates the city dialog and the city pick gates the district
	 * dialog.
	 */
	private City province;
	private City city;
	private City district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		// Pans the window instead of resizing it when the keyboard opens, so the focused field
		// stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dbHelper = DbHelper.getInstance(getApplicationContext());
		loginData = dbHelper.selectUserInfo();
		// Null means a new address. A non-null bean switches the title and pre-fills the form in
		// findViewById, so findViewById must run after this line.
		bean = (AddressBean) getIntent().getSerializableExtra("address");
		findViewById();
		// Read from the extra named isFrist; it only matters in save, where it decides the valid
		// flag for a new address.
		isFirst = getIntent().getBooleanExtra("isFrist", false);
	}

	protected void findViewById() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		edit_tv = (TextView) findViewById(R.id.top_other_btn);
		edit_tv.setText("保存");
		nameEt = (EditText) findViewById(R.id.name_tv);
		phoneEt = (EditText) findViewById(R.id.phone_tv);
		streetEt = (EditText) findViewById(R.id.street_tv);
		detailEt = (EditText) findViewById(R.id.detail_tv);
		province_tv = (TextView) findViewById(R.id.province_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		district_tv = (TextView) findViewById(R.id.district_tv);
		provinceLayout = (RelativeLayout) findViewById(R.id.province_layout);
		cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		districtLayout = (RelativeLayout) findViewById(R.id.district_layout);
		if (bean != null) {
			titleTv.setText("编辑收货地址");
			nameEt.setText(bean.getName());
			phoneEt.setText(bean.getPhone());
			streetEt.setText(bean.getStreet());
			detailEt.setText(bean.getAddress());
			// The stored province name is looked up and its first match is taken; its code
			// supplies the two-digit prefix used to pick the city and the district below.
			province = dbHelper.selectAreaList(bean.getProvince()).get(0);
			province_tv.setText(province.getCity());			
			// A single match is used directly. With several rows of the same name, the loop keeps
			// the last one whose code starts with the province prefix; for example, a province
			// code 123456 gives prefix 12, so a row coded 129900 is kept over one coded 349900.
			if(dbHelper.selectAreaList(bean.getCity()).size() ==1){
				city = dbHelper.selectAreaList(bean.getCity()).get(0);
			}else {
				ArrayList<City> citys = dbHelper.selectAreaList(bean.getCity());
				for (int i = 0; i < citys.size(); i++) {
					if(String.valueOf(citys.get(i).getCityCode()).startsWith(String.valueOf(province.getCityCode()).substring(0, 2))){
						city = citys.get(i);
					}
				}
			}
			city_tv.setText(city.getCity());
			
			// District names are resolved the same way, still matching on the two-digit province
			// prefix rather than on the city's code.
			if(dbHelper.selectAreaList(bean.getDistrict()).size() == 1){
				district = dbHelper.selectAreaList(bean.getDistrict()).get(0);
			}else {	
				ArrayList<City> districts = dbHelper.selectAreaList(bean.getDistrict());		
				for (int i = 0; i < districts.size(); i++) {
					MyLog.d(TAG, "here is district===>"+districts.get(i).getCityCode());
					if(String.valueOf(districts.get(i).getCityCode()).startsWith(String.valueOf(province.getCityCode()).substring(0, 2))){
						district = districts.get(i);
					}
				}				
			}
			district_tv.setText(district.getCity());
		} else {
			titleTv.setText("新增收货地址");
		}
		top_back.setOnClickListener(this);
		edit_tv.setOnClickListener(this);
		provinceLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		districtLayout.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;

		case R.id.top_other_btn:
			if(isCheck()){
				save();
			}
			break;
		case R.id.province_layout:
			chooseArea(0);
			break;
		case R.id.city_layout:
			// Each lower level needs its parent picked first, because the dialog builds its query
			// from the parent's code.
			if(province==null||TextUtils.isEmpty(province.getCityCode()+"")){
				Toast.makeText(getApplicationContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
				return;
			}
			chooseArea(1);
			break;
		case R.id.district_layout:
			if(city==null||TextUtils.isEmpty(city.getCityCode()+"")){
				Toast.makeText(getApplicationContext(), "请先选择城市", Toast.LENGTH_SHORT).show();
				return;
			}
			chooseArea(2);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Checks run top to bottom and only the first failing one shows a toast. The phone format test
	 * comes last, after every field is known to be non-empty.
	 */
	private boolean isCheck() {
		if(TextUtils.isEmpty(nameEt.getText())){
			Toast.makeText(getApplicationContext(), "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phoneEt.getText())){
			Toast.makeText(getApplicationContext(), "请输入收货人电话", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(province_tv.getText())){
			Toast.makeText(getApplicationContext(), "请选择省份", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(city_tv.getText())){
			Toast.makeText(getApplicationContext(), "请选择城市", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(district_tv.getText())){
			Toast.makeText(getApplicationContext(), "请选择区县", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(streetEt.getText())){
			Toast.makeText(getApplicationContext(), "请输入街道名称", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(detailEt.getText())){
			Toast.makeText(getApplicationContext(), "请输入详细地址", Toast.LENGTH_SHORT).show();
		}else if(!Tool.isMobileNO(phoneEt.getText().toString())){
			Toast.makeText(getApplicationContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
		}else {			
			return true;
		}
		return false;
	}

	/**
	 * 弹出列表选择省，市，县
	 * @param states : 0/1/2
	 */
	private void chooseArea(final int states) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.city_list_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_tv);
		TextView sureBtn = (TextView) view.findViewById(R.id.sure_tv);
		ListView areaListView = (ListView) view.findViewById(R.id.area_list);
		// the selection index belongs to the list shown in this dialog
		areaIndex = 0;
		if (states == 0) {
			areaList = dbHelper.selectProvince();
			titleTv.setText("请选择省份");
		} else if (states == 1) {
			MyLog.d(TAG, "the provice code2===> "+String.valueOf(province.getCityCode()).substring(0, 2));
			// Cities are queried by the first two digits of the province code and districts by the
			// first four digits of the city code, so these codes need at least two and four
			// digits.
			areaList = dbHelper.selectCityWithMunicipality(String.valueOf(province .getCityCode()).substring(0, 2));
			titleTv.setText("请选择城市");
		} else if (states == 2) {
			areaList = dbHelper.selectArea(String.valueOf(city.getCityCode()) .substring(0, 4));
			titleTv.setText("请选择区县");
		}
		MyLog.d(TAG, "here is areaList size ===>"+areaList.size());
		CityAdapter adapter = new CityAdapter();
		areaListView.setAdapter(adapter);
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps write the pick straight into the field and remember the row, so confirm can
				// read it again from areaList.
				if (states == 0) {
					province = areaList.get(arg2);
				} else if (states == 1) {
					city = areaList.get(arg2);
				} else if (states == 2) {
					district = areaList.get(arg2);
				}
				areaIndex = arg2;
			}
		});
		// a cancelled dialog keeps the places chosen before it opened
		final City oldProvince = province, oldCity = city, oldDistrict = district;
		// Back presses and the cancel button both reach this listener through cancel; the confirm
		// button uses dismiss, which does not call it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				province = oldProvince;
				city = oldCity;
				district = oldDistrict;
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
				if (states == 0) {
					province = areaList.get(areaIndex);
					province_tv.setText(province.getCity());
					
					String citycode = province.getCityCode()+"";
					// For these four codes the province itself is used as the city, so the city
					// dialog is skipped and only the district is cleared; any other province
					// clears both lower levels.
					if(citycode.equals("110000") || citycode.equals("310000") || citycode.equals("500000") || citycode.equals("120000")){
						city = province;
						city_tv.setText(province.getCity());
						district = null;
						district_tv.setText("");
					}else {
						city = null;
						district = null;
						city_tv.setText("");
						district_tv.setText("");
					}
				} else if (states == 1) {
					// A new city invalidates the old district, so the district is cleared and must
					// be chosen again.
					city = areaList.get(areaIndex);
					city_tv.setText(city.getCity());
					district = null;
					district_tv.setText("");
				} else if (states == 2) {
					district = areaList.get(areaIndex);
					district_tv.setText(district.getCity());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Reads areaList each time it draws, so it always shows the list loaded by the latest
	 * chooseArea call.
	 */
	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(EditAddressActivity.this).inflate(
					R.layout.area_list_item, null);
			TextView areaTv = (TextView) view.findViewById(R.id.area_tv);
			areaTv.setText(areaList.get(position).getCity());
			return view;
		}
	}
	
	/**
	 * 保存地址
	 */
	private void save(){
		if(checkNetwork()){
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", loginData.getUserId()+"");
			if(bean!=null){
				// The id is only sent when editing an existing address.
				params.put("id", bean.getId()+"");
			}
			params.put("name", nameEt.getText().toString());
			params.put("phone", phoneEt.getText().toString());
			// Places are sent as the displayed names, not as City codes.
			params.put("province", province_tv.getText().toString());
			params.put("city", city_tv.getText().toString());
			params.put("district", district_tv.getText().toString());
			params.put("street", streetEt.getText().toString());
			params.put("address", detailEt.getText().toString());
			// An edited address keeps its own valid flag; a new one is sent as 1 only when the
			// isFrist extra was true, and as 0 otherwise.
			if(bean!=null){				
				params.put("valid", bean.isValid()?"1":"0");
			}else if(isFirst){
				params.put("valid","1");
			}else {
				params.put("valid","0");
			}
			fHttp.post(Constants.EDIT_ADDRESS_URL, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					MyLog.d(TAG, strMsg+"");
					Toast.makeText(getApplicationContext(),
							"服务器连接失败", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onSuccess(Object t) {
					MyLog.d(TAG, t.toString());
					RegisterData registerData = new RegisterData();
					try {
						registerData = registerData.parseFromJson(new JSONObject(t.toString()));
						if(registerData.isSuccess()){
							Toast.makeText(getApplicationContext(),
									"提交成功", Toast.LENGTH_SHORT).show();
							// Set before exitActivity so the launching screen receives result code
							// 101.
							setResult(101);
							exitActivity();
						}else {
							Toast.makeText(getApplicationContext(),
									registerData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A body that is not valid JSON ends in dataParseFailed, and the form
						// stays open.
						dataParseFailed();
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
			});
		}
	}
}
