/*
 * Base for ID card screens that collect a front side, a back side or both. mIDCardState tracks the
 * progress, and a back-only request (mask_type 2) starts at state 2. A non-cancelable loading
 * dialog is shown and hidden through delayed posts on a main-looper Handler. When it closes,
 * dismissListener hears about the front in state 1 or the back in state 3. onDestroy drops any
 * pending posts.
 */
package com.baidu.ai.base.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.baidu.ai.base.OCRParameter;
import com.baidu.ai.base.listener.DialogDismissListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the ID card screens: takes the front, the back or both (mask_type 1, 2, 0), showing a
 * loading dialog after each side.
 */
public abstract class IDcardCardActivity extends CameraActivity {

    /**
     * 0 等正面，1 已有正面，2 等反面，3 已有反面
     */
    protected final AtomicInteger mIDCardState = new AtomicInteger(0);
    /**
     * May stay null, in which case dialog dismissals are ignored.
     */
    protected DialogDismissListener dismissListener;
    protected int errorCode;
    /**
     * Maps a result code to its tip. Codes without an entry, such as 3 or 5, give null.
     */
    protected final Map<Integer, String> resultMapper = new HashMap<>();

    /**
     * Bound to the main looper, so the delayed dialog calls run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mLoadingDialog;

    {
        resultMapper.put(1, "请将身份证移入框内");
        resultMapper.put(2, "对准焦点，避免出现模糊");
        resultMapper.put(4, "请将身份证翻到另一面");
        resultMapper.put(6, "请将身份证靠近一些");
        resultMapper.put(7, "请保持身份证完整，避免遮挡");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it builds parameter, which the mask check below reads.
        super.onCreate(savedInstanceState);
        // 只采反面时从等反面开始
        if (parameter.getMaskType() == 2) {
            mIDCardState.set(2);
        }
    }

    public OCRParameter getParameter() {
        return parameter;
    }

    @Override
    protected void onDispatchCreate(Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
        mLoadingDialog = new Dialog(this);
        mLoadingDialog.setContentView(new ProgressBar(this));
        // The back button cannot close it, so it closes only through a dismiss call.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener == null) {
                    return;
                }
                // States 0 and 2 trigger no callback.
                if (mIDCardState.get() == 1) {
                    dismissListener.onFrontDialogDismiss();
                } else if (mIDCardState.get() == 3) {
                    dismissListener.onBackDialogDismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending show and dismiss posts, so none of them runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void setTipString(String tip) {
        setTextOnUiThread(tip);
    }

    protected void startLoadingWithDelay(int ms) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.show();
            }
        }, ms);
    }

    protected void finishLoadingWithDelay(int ms) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.dismiss();
            }
        }, ms);
    }
}
