/*
 * Manual capture version of the bank card screen: each frame given to onPictureProcess is stored
 * and passed on through callBackResult with no scoring, and it uses its own top bar layout.
 */
package com.baidu.ai.bank;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.BankCardActivity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Manual capture screen. It has no quality model, so initModel is empty.
 */
public class OCRBankCardTakePhotoActivity extends BankCardActivity {

    public static final int CARD_NORMAL = 0;
    public static final int CARD_WRONG_LOCATION = 1;
    public static final int CARD_BLURRED = 2;
    public static final int CARD_OVER_EXPOSURE = 3;
    public static final int CARD_OTHER_TYPE = 4;
    public static final int CARD_MOVING = 5;
    public static final int CARD_TOO_SMALL = 6;
    public static final int CARD_INCOMPLETE = 7;
    private static ReentrantLock lock = new ReentrantLock();
    private int retCode = CARD_NORMAL;//银行卡状态码

    protected void initModel() {

    }

    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
    }

    protected View getCustomizedTopView() {
        return View.inflate(mContext, R.layout.bank_photo_top_bar_views, null);
    }

    /**
     * Takes whatever frame arrives, cropped and original, and returns early only when
     * collectFinishFlag is already true; this method never sets the flag.
     */
    protected synchronized void onPictureProcess(Bitmap cropped, Bitmap
            originBitmap, boolean isTriggerManual) {
        if (collectFinishFlag) {
            return;
        }
        frontBitmap = cropped;
        frontOrigin = originBitmap;
        callBackResult();

    }
}
