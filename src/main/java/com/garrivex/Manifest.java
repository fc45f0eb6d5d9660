/*
 * Permission-name constants for the Baidu location service and the app's JPush message permission.
 */
package com.garrivex;

public final class Manifest {
	public static final class permission {
		/**
		 * 百度地图相关权限
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE = "com.garrivex.permission.JPUSH_MESSAGE";
	}
}
