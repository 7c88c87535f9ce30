/*
 * Captures ID card images without any quality model: each frame that arrives for capture type 1,
 * or from a manual trigger, is accepted for the side the flow is waiting on. It uses the same
 * mIDCardState steps as the detection screen, 0 to 1 for the front and 2 to 3 for the back, and
 * the same mask-type rules. Accepted frames wait in the bitmap fields until the dismiss listener
 * encodes them as base64 JPEGs, reports them through OCRManager and finishes, or moves a two-sided
 * flow on to the back.
 */
package com.baidu.ai.idcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.IDcardCardActivity;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.listener.DialogDismissListener;
import com.baidu.ai.base.util.BitmapUtils;

import java.util.HashMap;

public class OCRIDCardTakePhotoUIActivity extends IDcardCardActivity {
    private boolean frontFlag = true;
    private boolean backFlag = true;


    /**
     * Left empty because frames are accepted without being scored.
     */
    @Override
    protected void initModel() {

    }

    @Override
    protected View getCustomizedTopView() {
        return View.inflate(mContext, R.layout.idcard_top_bar_views, null);
    }

    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Kept until a dialog dismissal encodes them; a later frame cannot overwrite a side while the
     * state is 1 or 3.
     */
    private Bitmap frontBitmap;
    private Bitmap frontOrigin;
    private Bitmap backBitmap;
    private Bitmap backOrigin;


    @Override
    protected synchronized void onPictureProcess(Bitmap bitmap, Bitmap origin, boolean isTriggerManual) {

        // Runs for capture type 1, or for any type when the user triggered the shot manually.
        if (getParameter().getType() == 1
                || isTriggerManual) {


            // Ignores frames while an accepted side is waiting for its dialog to close.
            if (mIDCardState.get() == 1 || mIDCardState.get() == 3) {
                return;
            }


            // Mask type 1 takes only the front, 2 only the back, and 0 takes both in turn. A
            // pairing that matches none of these, such as mask 1 in state 2, leaves the frame
            // unused.
            if (parameter.getMaskType() == 1 && mIDCardState.get() == 0) {
                frontBitmap = bitmap;
                frontOrigin = origin;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(1);
            } else if (parameter.getMaskType() == 2 && mIDCardState.get() == 2) {
                backBitmap = bitmap;
                backOrigin = origin;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(3);
            } else if (parameter.getMaskType() == 0 && mIDCardState.get() == 0) {
                frontBitmap = bitmap;
                frontOrigin = origin;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(1);
            } else if (parameter.getMaskType() == 0 && mIDCardState.get() == 2) {
                backBitmap = bitmap;
                backOrigin = origin;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(3);
            }
            // Created on the first processed frame and reused afterwards; it reads the bitmap
            // fields when a dialog closes.
            if (dismissListener == null) {
                dismissListener = new DialogDismissListener() {
                    @Override
                    public void onFrontDialogDismiss() {
                        // Mask type 1 ends the flow after the front, returning the processed and
                        // original frames as quality-100 JPEG base64 strings.
                        if (parameter.getMaskType() == 1) {
                            String frontImage = BitmapUtils.bitmapToJpegBase64(frontBitmap, 100);
                            String frontOriginImage = BitmapUtils.bitmapToJpegBase64(frontOrigin, 100);
                            HashMap<String, String> result = new HashMap<>();
                            result.put("retCode", "0");
                            result.put("retMsg", "采集成功");
                            result.put("frontImage", frontImage);
                            result.put("frontOrigin", frontOriginImage);
                            OCRManager.getInstance().onResult(result, null);
                            finish();
                        } else if (parameter.getMaskType() == 0) {
                            // State 2 lets the next frame be taken as the back side.
                            mIDCardState.set(2);
                        }
                    }

                    @Override
                    public void onBackDialogDismiss() {
                        if (parameter.getMaskType() == 2) {
                            String backImage = BitmapUtils.bitmapToJpegBase64(backBitmap, 100);
                            String backOriginImage = BitmapUtils.bitmapToJpegBase64(backOrigin, 100);
                            HashMap<String, String> result = new HashMap<>();
                            result.put("retCode", "0");
                            result.put("retMsg", "采集成功");
                            result.put("backImage", backImage);
                            result.put("backOrigin", backOriginImage);
                            OCRManager.getInstance().onResult(result, null);
                            finish();
                        } else if (parameter.getMaskType() == 0) {
                            // Mask type 0 reports the front and back pair in one result map, then
                            // closes the screen.
                            String frontImage = BitmapUtils.bitmapToJpegBase64(frontBitmap, 100);
                            String frontOriginImage = BitmapUtils.bitmapToJpegBase64(frontOrigin, 100);
                            String backImage = BitmapUtils.bitmapToJpegBase64(backBitmap, 100);
                            String backOriginImage = BitmapUtils.bitmapToJpegBase64(backOrigin, 100);

                            HashMap<String, String> result = new HashMap<>();
                            result.put("retCode", "0");
                            result.put("retMsg", "采集成功");
                            result.put("frontImage", frontImage);
                            result.put("frontOrigin", frontOriginImage);
                            result.put("backImage", backImage);
                            result.put("backOrigin", backOriginImage);
                            OCRManager.getInstance().onResult(result, null);
                            finish();
                        }


                    }
                };
            }
        }

    }

    /**
     * Pointer capture changes are ignored.
     */
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


}
