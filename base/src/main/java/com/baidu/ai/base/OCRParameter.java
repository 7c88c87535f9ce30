package com.baidu.ai.base;

import android.os.Bundle;

/**
 * What the opening app asks of a card screen: the Bundle it puts under the Intent extra "extra".
 */
public class OCRParameter {

    private final Bundle bundle;

    public OCRParameter(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getBankCardKey() {
        return bundle.getString("bankCardKey");
    }

    public String getIdCardQualityKey() {
        return bundle.getString("idCardQualityKey");
    }

    /**
     * take_picture_type: 0 扫描（每帧自动检测），1 拍照（只取快门那一帧）
     */
    public int getType() {
        return bundle.getInt("take_picture_type");
    }

    /**
     * mask_type: 0 正反面，1 正面，2 反面
     */
    public int getMaskType() {
        return bundle.getInt("mask_type");
    }

    public int getNeedComplete() {
        return bundle.getInt("needComplete");
    }

    public int getNoEdit() {
        return bundle.getInt("noEdit");
    }
}
