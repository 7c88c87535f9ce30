/*
 * Loads the "edge-infer" native library once, when the class initializes, and exposes model
 * loading, pixel preprocessing, prediction, thread setup and activation as native methods. A load
 * failure is caught rather than thrown, so callers must check getLoadException before they call
 * any native method.
 */
package com.baidu.ai.edge.core.infer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.base.ISDKJni;
import com.baidu.ai.edge.core.classify.ClassifyException;

import java.io.IOException;

import org.json.JSONObject;

public class InferJni implements ISDKJni {
    // Stays null when the native library loaded successfully
    private static ClassifyException loadException;

    static {
        try {
            System.loadLibrary("edge-infer");
        } catch (Throwable e) {
            // Catching Throwable also covers UnsatisfiedLinkError, which is an Error and not an
            // Exception; the failure is recorded under code 3000.
            loadException = new ClassifyException(3000, "加载paddle so文件失败");
        }
    }

    @Override
    public native byte[] getPayload(Context context, JSONObject payload);

    /**
     * Of the three loaders, only loadCombinedMemory takes a thread count and an AssetManager, and
     * it returns an int instead of a boolean.
     */
    public static native boolean loadCombined(Context context, String model, String optimizedModel,
                                              String label);

    public static native boolean loadCombinedSDcard(Context context, String model, String optimizedModel,
                                                    String label);

    public static native int loadCombinedMemory(Context context, int threadNum,
                                                String pd, String weight, String label, AssetManager assetManager);

    public static native float[] predictImage(float[] data, float[] inputshape);

    public static native void clear();

    public static native float[] getPixels(Bitmap bitmap, float[] mean, float[] std,
                                           boolean inputBGR, boolean reverse);

    public static native void setThread(int cpuThreadNum);

    public static native String activate(Context context, AssetManager assetManager,
                                         JSONObject jni, String license) throws BaseException, IOException;

    /**
     * Returns null when the library loaded, or else the exception recorded during class
     * initialization.
     */
    public static ClassifyException getLoadException() {
        return loadException;
    }
}
