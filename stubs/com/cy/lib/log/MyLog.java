/*
 * 替身：作者自有通用库 com.cy.lib 的日志类。原库取不到，这里只写本项目调用的成员，写到 Android 日志。
 */
package com.cy.lib.log;

import android.util.Log;

public class MyLog {

    private static final String TAG = "MyLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
