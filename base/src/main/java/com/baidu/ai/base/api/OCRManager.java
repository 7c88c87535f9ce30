package com.baidu.ai.base.api;

import com.baidu.ai.base.listener.OCRResultListener;

import java.util.HashMap;

/**
 * Hands the card screens' results to the callback that the opening app set.
 */
public class OCRManager {

    private static final OCRManager INSTANCE = new OCRManager();

    private OCRResultListener resultListener;

    public static OCRManager getInstance() {
        return INSTANCE;
    }

    public void setResultListener(OCRResultListener listener) {
        resultListener = listener;
    }

    public void onResult(HashMap<String, String> result, Object extra) {
        if (resultListener != null) {
            resultListener.onResult(result, extra);
        }
    }
}
