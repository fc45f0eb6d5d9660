/*
 * Thin wrappers over android.util.Log that drop every message unless Constants.ISLOG is true.
 * Because ISLOG is a non-final static read on each call, switching it at runtime takes effect at
 * once.
 */
package com.garrivex.util;

import android.util.Log;

/**
 * log日志类
 */
public class MyLog {

    public static void i(String tag, String msg) {
        if (Constants.ISLOG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (Constants.ISLOG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Constants.ISLOG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Constants.ISLOG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Constants.ISLOG) {
            Log.e(tag, msg);
        }
    }
}
