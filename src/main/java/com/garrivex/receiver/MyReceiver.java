/*
 * Handles JPush broadcasts by action. A new registration ID is saved to shared preferences under
 * "clientid"; custom messages and connection changes are only logged. Notification events read
 * orderId and state from the JSON in EXTRA_EXTRA. When a notification arrives with state -1, the
 * stored userinfo table is cleared and two INTENT_ACTION broadcasts tell listeners, through their
 * INTENT_RECEIVER value, to refresh. When such a notification is opened, LoginActivity starts if
 * no user is stored, while any other state opens OrderDetailActivity for the orderId.
 */
package com.garrivex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.garrivex.activity.LoginActivity;
import com.garrivex.activity.OrderDetailActivity;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;
import com.garrivex.vo.LoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * orderId and state start at 0 and change only when the JSON has the key, so a missing state
     * counts as not -1 unless this instance already read -1 earlier.
     */
    private int orderId = 0;
    private int state = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras dump is built on every broadcast, even when MyLog discards it because
        // Constants.ISLOG is false.
        MyLog.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            MyLog.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            Tool.setStringShared(context, "clientid", regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            MyLog.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            MyLog.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            MyLog.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            try {
                // Both values are read as strings and parsed, e.g. {"orderId":"57","state":"-1"}
                // gives orderId 57 and state -1. A JSONException is only printed, and the earlier
                // values stay in place.
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                if (jsonObject.has("orderId")) {
                    orderId = Integer.valueOf(jsonObject.getString("orderId"));
                }
                if (jsonObject.has("state")) {
                    state = Integer.valueOf(jsonObject.getString("state"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both broadcasts share one action and differ only in the INTENT_RECEIVER extra
            // (ORDER_NUM, then SHOU_YE), so each listener can pick the one meant for it.
            if (state == -1) {
                DbHelper dbHelper = DbHelper.getInstance(context);
                dbHelper.delectTable("userinfo");

                Intent in1 = new Intent();
                in1.setAction(Constants.INTENT_ACTION);
                in1.putExtra(Constants.INTENT_RECEIVER, Constants.ORDER_NUM);
                context.sendBroadcast(in1);
                Intent in2 = new Intent();
                in2.setAction(Constants.INTENT_ACTION);
                in2.putExtra(Constants.INTENT_RECEIVER, Constants.SHOU_YE);
                context.sendBroadcast(in2);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            MyLog.d(TAG, "[MyReceiver] 用户点击打开了通知");
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                if (jsonObject.has("orderId")) {
                    orderId = Integer.valueOf(jsonObject.getString("orderId"));
                }
                if (jsonObject.has("state")) {
                    state = Integer.valueOf(jsonObject.getString("state"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (state != -1) {

                //打开自定义的Activity
                Intent i = new Intent();
                i.setClass(context, OrderDetailActivity.class);
                i.putExtra("orderId", orderId);
                // NEW_TASK is needed because a BroadcastReceiver context is not an Activity.
                // CLEAR_TOP closes the activities above an OrderDetailActivity already running in
                // the task instead of stacking another one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                DbHelper dbHelper = DbHelper.getInstance(context);
                LoginData mLoginData = dbHelper.selectUserInfo();
                // The user is sent to LoginActivity only when no stored login is found; otherwise
                // opening the notification does nothing.
                if (mLoginData == null) {
                    //打开自定义的Activity
                    Intent i = new Intent();
                    i.setClass(context, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            MyLog.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            MyLog.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            MyLog.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID and the connection flag are stored as int and boolean, so they
            // need typed getters; getString would return null for them.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", int value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", boolean value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", string value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // Only logs the message and its extras; no other action is taken.
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        MyLog.d(TAG, "here is the message=++++++=>" + message + "  and extra is=+++++++++++==>" + extras);
    }

}
