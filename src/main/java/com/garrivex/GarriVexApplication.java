/*
 * Application subclass that, when the process starts, sets up the Baidu map SDK, the database
 * helper and JPush. It then fills the province table from a bundled spreadsheet when that table
 * has no data. It also holds a LoginActivity reference that other components can set and read, and
 * it offers a check for network availability.
 */
package com.garrivex;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.garrivex.activity.LoginActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.ExcelOperate;
import com.garrivex.vo.City;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class GarriVexApplication extends Application {

	private LoginActivity loginActivity;
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		// DbHelper.Init runs here, before the province check below goes through
		// DbHelper.getInstance.
		DbHelper.Init(getApplicationContext());
		// 初始化sdk
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		
		//初始化城市表
		if(!DbHelper.getInstance(this).hasTableData("province")){
			// The table is seeded only when hasTableData reports no province rows, so later
			// launches skip reading the spreadsheet.
			DbHelper.getInstance(this).insertProvince(getCity());
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public LoginActivity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	/**
	 * Returns false when there is no active network or the active one reports it is not available,
	 * and true otherwise.
	 */
	public boolean checkNetwork() {
		 ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		boolean isConnectionAvailable = true;
         if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isAvailable()) {
        	 isConnectionAvailable = false;
         }
		return isConnectionAvailable;
	}
	
	/**
	 * 
	 *<创建城市表>
	 *@return
	 */
	private ArrayList<City> getCity(){
		//初始化城市表
		City city;
		ArrayList<City> cities = new ArrayList<City>();
		try {
			// ExcelOperate.getData reads the gbt.xls asset with a second argument of 1, and each
			// returned row becomes one City.
			String[][] result = ExcelOperate.getData(this.getResources().getAssets().open("gbt.xls"), 1);
			int rowLength = result.length;
			for(int i=0;i<rowLength;i++){
				city = new City();
				// Column 0 is parsed as an integer city code and column 1 is the name. Column 2
				// holds "lat,lon" split on the comma, so "39.9,116.4" gives lat "39.9" and lon
				// "116.4". Any further columns are ignored.
				for(int j=0;j<result[i].length;j++){
					switch (j) {
					case 0:
						city.setCityCode( Integer.parseInt(result[i][0]));
						break;
					case 1:
						city.setCity(result[i][1]);
						break;
					case 2:
						String[] latAndLon = result[i][2].split(",");
						city.setLat( latAndLon[0] );
						city.setLon( latAndLon[1] );
						break;
					default:
						break;
					}
					}
				cities.add(city);
				}
				return cities;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When reading fails with an I/O error, the cities built so far are returned, which may be
		// none at all.
		return cities;
	}
}
