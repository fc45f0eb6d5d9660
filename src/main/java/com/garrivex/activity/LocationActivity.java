/*
 * Gets one device fix, stores it, reverse-geocodes it and then hands over to MainCustomerActivity.
 * onCreate creates the GeoCoder in findViewById before getLocation starts the Baidu
 * LocationClient, because the location listener calls mSearch as soon as a fix arrives.
 * onGetReverseGeoCodeResult is the single exit. Whether the lookup succeeds or fails, it stops
 * location updates, opens the main screen with CLEAR_TOP and finishes this screen.
 */
package com.garrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garrivex.R;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;

/**
 * 重置密码后定位, 然后进入主界面
 */
public class LocationActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private static final String TAG = "LocationActivity";
	private TextView addressTv;
	private LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Created in findViewById, which onCreate runs before getLocation, so it is non-null by the
	 * time a location callback uses it.
	 */
	GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		findViewById();
		getLocation();
	}

	@Override
	protected void findViewById() {
		addressTv = (TextView) findViewById(R.id.address_tv);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		super.findViewById();
	}

	// 开启定位
	private void getLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 1000 * 300 ms asks for a fix every 300000 ms, which is five minutes. Only the first fix
		// matters, because the geocode result stops the client.
		option.setScanSpan(1000 * 300);
		option.setAddrType("all");
		option.disableCache(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		MyLog.d(TAG, "定位开始");
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Latitude and longitude are saved as strings under "lat" and "lon" before geocoding
			// starts, so they are kept even if the address lookup fails.
			Tool.setStringShared(getApplicationContext(), "lat",
					String.valueOf(location.getLatitude()));
			Tool.setStringShared(getApplicationContext(), "lon",
					String.valueOf(location.getLongitude()));
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到您的位置", Toast.LENGTH_LONG).show();
		} else {
			MyLog.d(TAG, "地址======》" + result.getAddressDetail().street);
			addressTv.setText(result.getAddressDetail().street);
		}
		// The client is stopped here and again in onDestroy. The isStarted check skips the second
		// stop once it has already happened here.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		// This runs even when the lookup failed, so the user never stays on this screen. The
		// street written to addressTv is only visible until finish takes effect.
		Intent intent = new Intent(this, MainCustomerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		enterActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
