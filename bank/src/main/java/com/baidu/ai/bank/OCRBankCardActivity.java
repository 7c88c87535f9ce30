/*
 * Runs an automatic bank card scan. onCreate starts a background thread that sets up a license and
 * a quality model, and once that succeeds, onPictureProcess scores each cropped camera frame. A
 * frame that fails a check shows a hint on the UI thread. The first frame that passes every check
 * is stored in frontBitmap/frontOrigin, collectFinishFlag is set, and callBackResult is called. If
 * no detect-to-take-photo listener exists yet, one is installed that hands off to
 * OCRBankCardTakePhotoActivity with the same card key and closes this screen.
 */
package com.baidu.ai.bank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.BankCardActivity;
import com.baidu.ai.base.api.PredictorWrapper;
import com.baidu.ai.base.listener.Detect2TakePhotoListener;
import com.baidu.ai.base.util.LogUtil;
import com.baidu.vis.qualitybankid.QualityResponse;

import java.nio.ByteBuffer;

public class OCRBankCardActivity extends BankCardActivity {

    /**
     * The init thread writes this field and the frame thread reads it; volatile lets the frame
     * thread see the wrapper as soon as it is published.
     */
    private volatile PredictorWrapper predictorWrapper = null;


    protected void initModel() {
        // License and model setup runs off the main thread. Frames are dropped until
        // predictorWrapper is assigned, which happens only once both have succeeded.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String bankCardKey = parameter.getBankCardKey();
                // A null or empty key ends setup here, so predictorWrapper stays null and every
                // frame is ignored for the life of the screen.
                if (TextUtils.isEmpty(bankCardKey)) {
                    LogUtil.error("bank quality " +
                            "apikey is null");
                    return;
                }
                // Reuses a wrapper that is already published instead of creating a second one; a
                // new wrapper is published only after both the license and model steps pass.
                PredictorWrapper wrapper = predictorWrapper;
                if (wrapper == null) {
                    wrapper = new PredictorWrapper();
                }
                boolean res = wrapper.initLicense(
                        OCRBankCardActivity.this, bankCardKey);
                if (!res) {
                    return;
                }
                res = wrapper.initModel(OCRBankCardActivity.this);
                if (!res) {
                    return;
                }
                predictorWrapper = wrapper;
            }
        });
        thread.start();
    }

    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
        // A listener already supplied by the superclass is kept; the hand-off to manual capture is
        // installed only when none exists.
        detect2TakePhotoListener = (detect2TakePhotoListener == null)
                ? new Detect2TakePhotoListener() {
            public void detect2TakePhoto() {
                try {
                    Intent intent = new Intent(mContext,
                            OCRBankCardTakePhotoActivity.class);
                    Bundle bundle = new Bundle();
                    // The manual screen gets its settings in a Bundle under the "extra" key, and
                    // finish() below closes this scanner so that back navigation does not return
                    // to it.
                    bundle.putString("bankCardKey", parameter.getBankCardKey());
                    bundle.putInt("take_picture_type", 1);
                    bundle.putInt("mask_type", 3);
                    bundle.putInt("noInput", 1);
                    bundle.putInt("noEdit", parameter.getNoEdit());
                    intent.putExtra("extra", bundle);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } : detect2TakePhotoListener;

    }

    protected View getCustomizedTopView() {
        return View.inflate(mContext, R.layout.bank_top_bar_views, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setup may have failed or not yet finished, and in either case there is no model to
        // release.
        if (predictorWrapper != null) {
            predictorWrapper.uninit();
        }
    }

    /**
     * synchronized so frames are scored one at a time and the check and set of collectFinishFlag
     * cannot interleave; once a frame succeeds, later calls return at once.
     */
    protected synchronized void onPictureProcess(Bitmap cropped, Bitmap
            originBitmap, boolean isTriggerManual) {
        if (predictorWrapper == null) {
            return;
        }
        if (collectFinishFlag) {
            return;
        }
        String toastMessage = "";
        try {
            int quality = 10;

            // New a byte buffer
            int len = cropped.getByteCount();
            // Sized by getByteCount so copyPixelsToBuffer fills it exactly with raw pixels, which
            // go to the model together with the bitmap's width and height.
            ByteBuffer buffer = ByteBuffer.allocate(len);

            // Sync bitmap to byte buffer
            cropped.copyPixelsToBuffer(buffer);

            // Do predict
            QualityResponse res = predictorWrapper.processQualitybankid(
                    buffer.array(), quality, cropped.getWidth(),
                    cropped.getHeight(), 0);
            if (res != null) {
                float clearScore = 0.8f;
                float intScore = 0.8f;
                float coverScore = 0.8f;
                float occuScale = 0.5f;
                // coords holds four corners as x,y pairs; for (0,0),(10,0),(10,10),(0,10), areaT1
                // is 200 and areaT2 is 0, giving an area of 100.
                float areaT1 = res.coords[0] * res.coords[3] + res.coords[2] * res.coords[5]
                        + res.coords[4] * res.coords[7] + res.coords[6] * res.coords[1];
                float areaT2 = res.coords[0] * res.coords[7] + res.coords[2] * res.coords[1]
                        + res.coords[4] * res.coords[3] + res.coords[6] * res.coords[5];

                float occuCardVal = 0.5f * (areaT1 - areaT2); // 四个角点围成的面积（鞋带公式）
                // Listing the corners in the other direction flips the sign, so the absolute value
                // is taken.
                occuCardVal = (occuCardVal < 0) ? (-1 * occuCardVal) : occuCardVal;

                // Checks run in order and the first failure sets the hint: card type, then clarity
                // below 0.8, then card area under half the crop (a 100x60 crop needs at least
                // 3000), then either remaining confidence below 0.8.
                if (res.types != 6) {
                    toastMessage = "请将银行卡移入框内";
                } else if (res.clearConfidence < clearScore) {
                    toastMessage = "对准焦点，避免出现模糊";
                } else if (occuCardVal < cropped.getHeight() * cropped.getWidth() * occuScale) {
                    toastMessage = "请将银行卡边缘对齐扫描框";
                } else {
                    if (res.intConfidence < intScore
                            || res.coverConfidence < coverScore) {
                        toastMessage = "请将银行卡边缘对齐扫描框";
                    } else {
                        // Set before callBackResult so that any later frame is dropped.
                        collectFinishFlag = true;
                        frontOrigin = originBitmap;
                        frontBitmap = cropped;
                        callBackResult();
                    }
                }
                // Also runs on success, when toastMessage is still empty.
                setTextOnUiThread(toastMessage);
                Log.e("bank-tag", "response.types:" + res.types);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
