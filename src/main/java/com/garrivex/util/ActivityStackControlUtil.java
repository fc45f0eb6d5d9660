/*
 * Keeps a static list of the activities registered through add, so finishProgram can finish each
 * one, empty the list and then kill the app's own process.
 */
package com.garrivex.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时全部关闭
 */
public class ActivityStackControlUtil {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	public static void finishProgram() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
