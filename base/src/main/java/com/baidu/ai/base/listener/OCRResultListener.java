package com.baidu.ai.base.listener;

import java.util.HashMap;

/**
 * The opening app's callback for what a card screen collected.
 */
public interface OCRResultListener {

    void onResult(HashMap<String, String> result, Object extra);
}
