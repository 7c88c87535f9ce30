package com.baidu.ai.base.listener;

/**
 * Called by the shutter of a scanning screen to switch to taking the photo by hand.
 */
public interface Detect2TakePhotoListener {

    void detect2TakePhoto();
}
