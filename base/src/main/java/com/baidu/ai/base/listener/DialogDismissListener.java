package com.baidu.ai.base.listener;

/**
 * Called when an ID card screen's loading dialog closes: after a front, or after a back, was taken.
 */
public interface DialogDismissListener {

    void onFrontDialogDismiss();

    void onBackDialogDismiss();
}
