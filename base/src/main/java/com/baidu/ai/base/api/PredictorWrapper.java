package com.baidu.ai.base.api;

import android.content.Context;

import com.baidu.vis.qualitybankid.QualityPredictor;
import com.baidu.vis.qualitybankid.QualityResponse;

/**
 * The card-quality model as the screens use it: licence, model, scoring, release.
 */
public class PredictorWrapper {

    private final QualityPredictor predictor = new QualityPredictor();

    public boolean initLicense(Context context, String apiKey) {
        return QualityPredictor.checkLicense(apiKey);
    }

    public boolean initModel(Context context) {
        return predictor.loadModel();
    }

    /**
     * Scores one frame: rgba holds 4 bytes a pixel as Bitmap.copyPixelsToBuffer writes them.
     * Returns null while no model is loaded.
     */
    public QualityResponse processQualitybankid(byte[] rgba, int quality, int width, int height, int rotation) {
        return predictor.predict(rgba, width, height);
    }

    public void uninit() {
        predictor.release();
    }
}
