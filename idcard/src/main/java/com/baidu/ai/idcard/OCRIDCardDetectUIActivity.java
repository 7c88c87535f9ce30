/*
 * Screens live camera frames with an on-device quality model and keeps a frame only when it shows
 * the side of an ID card the flow is waiting for, sharp enough, large enough and, if required,
 * complete. initModel starts a thread that sets up the licence and model, and onPictureProcess
 * ignores frames until that thread publishes predictorWrapper. An accepted frame is kept in the
 * bitmap fields and moves mIDCardState from 0 to 1 for the front or from 2 to 3 for the back. The
 * dismiss listener then either reports base64 JPEGs through OCRManager and finishes, or, for mask
 * type 0, moves on to the back side. The detect2TakePhoto listener hands over to
 * OCRIDCardTakePhotoUIActivity with the same settings.
 */
package com.baidu.ai.idcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.IDcardCardActivity;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.api.PredictorWrapper;
import com.baidu.ai.base.listener.Detect2TakePhotoListener;
import com.baidu.ai.base.listener.DialogDismissListener;
import com.baidu.ai.base.util.BitmapUtils;
import com.baidu.ai.base.util.LogUtil;
import com.baidu.vis.qualitybankid.QualityResponse;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class OCRIDCardDetectUIActivity extends IDcardCardActivity {


    /**
     * Volatile because the init thread writes it while frame callbacks and onDestroy read it from
     * other threads.
     */
    private volatile PredictorWrapper predictorWrapper = null;


    @Override
    protected void initModel() {

        // Licence and model setup run off the main thread. Until this thread assigns
        // predictorWrapper, once both have succeeded, onPictureProcess drops every frame.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String bdvis_api_key = parameter.getIdCardQualityKey();
                if (TextUtils.isEmpty(bdvis_api_key)) {
                    LogUtil.error("idcard quality apikey is null");
                    return;
                }

                // Reuses a wrapper left by an earlier successful run; otherwise builds a new one
                // that stays local until both setup steps pass.
                PredictorWrapper wrapper = predictorWrapper;
                if (wrapper == null) {
                    wrapper = new PredictorWrapper();
                }

                /**
                 * 初始化模型的license
                 */
                final boolean ret = wrapper.initLicense(OCRIDCardDetectUIActivity.this, bdvis_api_key);
                if (!ret) {
                    return;
                }

                final boolean mode = wrapper.initModel(OCRIDCardDetectUIActivity.this);
                if (!mode) {
                    return;
                }
                // Assigned only after licence and model both succeed, so readers never see a
                // half-initialised wrapper.
                predictorWrapper = wrapper;
            }
        });
        thread.start();
    }


    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
        // Keeps a listener that is already set and installs this handover only when none is.
        if (detect2TakePhotoListener == null) {
            detect2TakePhotoListener = new Detect2TakePhotoListener() {
                @Override
                public void detect2TakePhoto() {
                    try {
                        Intent intent = new Intent(mContext, OCRIDCardTakePhotoUIActivity.class);
                        Bundle bundle = new Bundle();
                        // The take-photo screen gets the key, capture type 1, mask type and
                        // needComplete flag together in one bundle under "extra".
                        bundle.putString("idCardQualityKey", parameter.getIdCardQualityKey());
                        bundle.putInt("take_picture_type", 1);
                        bundle.putInt("mask_type",  parameter.getMaskType());
                        bundle.putInt("needComplete", parameter.getNeedComplete());
                        intent.putExtra("extra", bundle);
                        startActivity(intent);
                        // Finishing here takes the detection screen off the back stack once the
                        // handover starts.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    @Override
    protected View getCustomizedTopView() {
        return View.inflate(mContext, R.layout.idcard_top_bar_views, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Model setup starts on each creation, after the base class has finished its own onCreate.
        initModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the init thread bailed out on an empty key or a failed licence or model.
        if (predictorWrapper != null) {

            predictorWrapper.uninit();
        }
    }

    /**
     * Hold the accepted frames until the dismiss listener encodes them, so a later frame for the
     * same side never replaces one already accepted.
     */
    private Bitmap frontBitmap;
    private Bitmap frontOrigin;
    private Bitmap backBitmap;
    private Bitmap backOrigin;


    @Override
    protected synchronized void onPictureProcess(final Bitmap bitmap, final Bitmap origin, boolean isTriggerManual) {

        if (null == predictorWrapper) {
            return;
        }

        // Only capture type 0 runs automatic quality checks; other types fall through without
        // doing anything here.
        if (getParameter().getType() == 0) {

            try {

                // States 1 and 3 mean a side was just accepted and is waiting for its dialog, so
                // frames are skipped until the state moves on.
                if (mIDCardState.get() == 1 || mIDCardState.get() == 3) {
                    return;
                }
                int code = 0;

                // The raw pixel bytes are copied into a heap buffer whose backing array is handed
                // to the predictor, together with the frame size.
                final int bytes = bitmap.getByteCount();
                ByteBuffer buf = ByteBuffer.allocate(bytes);
                bitmap.copyPixelsToBuffer(buf);

                byte[] byteArray = buf.array();
                QualityResponse response = predictorWrapper.processQualitybankid(byteArray, 10, bitmap.getWidth(), bitmap.getHeight(), 0);
                // With no response the frame is dropped and the tip text is left as it was.
                if (null == response) {
                    return;
                }

                /****
                 * response.clearConfidence：图片清晰度置信度
                 * response.types: 4:身份证正面  5:身份证反面
                 * response.intConfidence：完整性置信度
                 * response.coverConfidence：覆盖率置信度
                 * response.coords：证件四角
                 */

                float clearConfidenceThreshold = 0.8f;          // 证件图片清晰度阈值(0~1),大于此值表示清晰,可自行调整；
                // Completeness and coverage use the same 0.8 cut-off; minAreaThreshold is a
                // fraction of the frame's pixel count.
                float intConfidenceThreshold = 0.8f;
                float coverConfidenceThreshold = 0.8f;
                float minAreaThreshold = 0.5f;
                // 由四个角点坐标按鞋带公式求证件四边形面积
                float area = 0.5f * Math.abs((response.coords[0] * response.coords[3] +
                        response.coords[2] * response.coords[5] +
                        response.coords[4] * response.coords[7] +
                        response.coords[6] * response.coords[1]) - (response.coords[0] * response.coords[7] +
                        response.coords[2] * response.coords[1] +
                        response.coords[4] * response.coords[3] +
                        response.coords[6] * response.coords[5]));



                // Checks run in order: card type, sharpness, side matching the state, area, then
                // completeness and coverage. The first failure sets the code. For example, in
                // state 0 a sharp back side (types 5) gets code 4, and a front side whose
                // confidences are all 0.9 but whose area is 0.3 of the frame gets code 6.
                if (response.types == 4 || response.types == 5) {
                    if (response.clearConfidence < clearConfidenceThreshold) {
                        code = 2;
                    } else {
                        if (mIDCardState.get() == 0) {
                            if (response.types == 4) {
                                code = 0;
                            } else {
                                code = 4;
                            }
                        } else if (mIDCardState.get() == 2) {
                            if (response.types == 5) {
                                code = 0;
                            } else {
                                code = 4;
                            }
                        }
                        // The card must cover at least half the frame. For a 640x480 frame the
                        // limit is 153600.
                        if (code == 0 && area < bitmap.getHeight() * bitmap.getWidth() * minAreaThreshold) {
                            code = 6;
                        }else if (code == 0 && (response.intConfidence < intConfidenceThreshold || response.coverConfidence < coverConfidenceThreshold)) {
                            code = 7;
                        }
                    }
                } else {
                    code = 1;
                }

                Log.e("bank-tag", "response.types:" + response.types);
                // When needComplete is not 1, a completeness or coverage failure is accepted, but
                // the area check (code 6) still rejects the frame.
                if (parameter.getNeedComplete() != 1 && code == 7) {
                    code = 0;
                }

                if (code == 0) {
                    // Mask type 1 takes only the front, 2 only the back, and 0 takes the front and
                    // then the back. A pairing that matches none of these, such as mask 2 in state
                    // 0, stores nothing even though the code is 0.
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
                    // Built once; its callbacks read the bitmap fields when they run, so they
                    // encode whatever frames were stored last.
                    if (dismissListener == null) {
                        dismissListener = new DialogDismissListener() {
                            @Override
                            public void onFrontDialogDismiss() {
                                if (parameter.getMaskType() == 1) {
                                    // Mask type 1 ends the flow after the front, returning the
                                    // processed and original frames as quality-100 JPEG base64
                                    // strings.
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
                                    // Moving to state 2 re-enables frame processing, and later
                                    // frames must now show the back side.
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
                                    // Mask type 0 reports both sides in a single result map.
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
                } else {
                    // Rejection keeps the code in errorCode and shows the matching tip from
                    // resultMapper; the state stays the same, so the next frame is tried again.
                    errorCode = code;
                    setTipString(resultMapper.get(code));
                }
            } catch (Exception e) {
                // Any exception drops just this frame and prints its stack trace.
                e.printStackTrace();
            }
        }
    }

}
