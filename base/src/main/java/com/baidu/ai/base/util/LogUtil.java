/*
 * Writes errors to the Android log under tag "ocr".
 */
package com.baidu.ai.base.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "ocr";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
