/*
 * Provides the static native calls for an Xeye device. Results are not returned; they are
 * delivered through XeyeListener callbacks registered when an instance is created. A failed
 * library load is only logged, so any later native call fails with UnsatisfiedLinkError.
 * XeyeManager creates an instance, may push frames through compute, and ends with stop.
 */
package com.baidu.ai.edge.core.xeye;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.base.ISDKJni;

import java.io.IOException;

import org.json.JSONObject;

public class XeyeJni implements ISDKJni {
    /**
     * Receives native results as flat float arrays. Classification and detection results come with
     * the image, compute results come without it, and failures arrive as an error code and
     * message.
     */
    public interface XeyeListener {
        void onClassifyResult(float[] predicts, Bitmap image);

        void onDetectionResult(float[] predicts, Bitmap image);

        void onComputeResult(float[] predicts);

        void onError(int errorCode, String errorMsg);
    }

    @Override
    public native byte[] getPayload(Context context, JSONObject config);

    public static native String activate(Context context, AssetManager am, JSONObject config, String licenseFile)
            throws BaseException, IOException;

    /**
     * XeyeManager passes null for lstm_config_file, the model directory as program_file, the JSON
     * from XeyeConfig as config, and model and config paths under the app files directory. It
     * treats a return of 0 as success.
     */
    public static native int createXeyeInstance(Context context, AssetManager assetManager, String lstm_config_file,
                                                String program_file, String config,
                                                int model_source, int model_id,
                                                String model_path, String config_path, XeyeListener listener);

    /**
     * Same arguments as createXeyeInstance. This variant is paired with compute, whose results go
     * to onComputeResult.
     */
    public static native int createXeyeComputeInstance(Context context,
                                                       AssetManager assetManager,
                                                       String lstm_config_file,
                                                       String program_file,
                                                       String config,
                                                       int model_source,
                                                       int model_id,
                                                       String model_path,
                                                       String config_path,
                                                       XeyeListener listener);

    /**
     * The buffer holds w*h packed color ints in row order with a stride of w, as filled by
     * Bitmap.getPixels.
     */
    public static native int compute(int[] buffer, int w, int h);

    public static native void stop();


    static {
        try {
            // A failure is logged, not stored or rethrown, so class loading still succeeds.
            System.loadLibrary("edge-xeye");
        } catch (Throwable e) {
            Log.e("XeyeJni", "libedge-xeye.so does not exist", e);
        }
    }
}
