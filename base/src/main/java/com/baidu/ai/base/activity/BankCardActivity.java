package com.baidu.ai.base.activity;

import android.graphics.Bitmap;

import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.util.BitmapUtils;

import java.util.HashMap;

/**
 * Base of the bank card screens: collects one card image and returns it to the opening app.
 */
public abstract class BankCardActivity extends CameraActivity {

    protected boolean collectFinishFlag = false;
    protected Bitmap frontBitmap;
    protected Bitmap frontOrigin;

    /**
     * 把银行卡图片（裁剪图和原图）交回打开本页的应用，然后关闭本页
     */
    protected void callBackResult() {
        HashMap<String, String> result = new HashMap<>();
        result.put("retCode", "0");
        result.put("retMsg", "采集成功");
        result.put("frontImage", BitmapUtils.bitmapToJpegBase64(frontBitmap, 100));
        result.put("frontOrigin", BitmapUtils.bitmapToJpegBase64(frontOrigin, 100));
        OCRManager.getInstance().onResult(result, null);
        finish();
    }
}
