/*
 * Provides the static native entry points that DDKDavinciManager calls to load, run and unload a
 * model on the DaVinci chip. Two shared libraries are loaded when the class initializes. A load
 * failure is stored rather than thrown, so the class still loads and callers must check
 * getLoadError before any native call. The usual order is loadModelSync, then runModelSync or
 * runModelDetectSync for each image, then unloadModelSync.
 */
package com.baidu.ai.edge.core.davinci;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.base.ISDKJni;
import com.baidu.ai.edge.core.classify.ClassificationResultModel;
import com.baidu.ai.edge.core.classify.ClassifyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * JNI for davinci chip
 *
 */
public class DDKDaVinciJni implements ISDKJni {
    /**
     * Null means both libraries loaded. It is written at most once, by the static initializer.
     */
    private static ClassifyException loadError;

    @Override
    public native byte[] getPayload(Context context, JSONObject config);

    public static native String activate(Context context, AssetManager am, JSONObject config, String licenseFile)
            throws BaseException, IOException;

    public static native List<ModelInfo> loadModelSync(Context context,
                                                       int prodType,
                                                       String modelFullDirPath,
                                                       List<ModelInfo> modelInfos,
                                                       AssetManager assetManager);

    public static native ArrayList<ArrayList<ClassificationResultModel>> runModelSync(ModelInfo modelInfo,
                                                                                      List<float[]> inputs);

    public static native ArrayList<float[]> runModelDetectSync(ModelInfo modelInfo, List<float[]> inputs);

    public static native int unloadModelSync();

    /**
     * The manager feeds the returned array straight to the run methods as the single model input,
     * built from a bitmap already resized to the config size.
     */
    public static native float[] getPixels(Bitmap bitmap, float[] means, float[] scales, boolean isHWC, boolean isRGB);

    static {
        try {
            // If this load throws, edge-ddkvinci is never attempted and the stored error describes
            // the hiai320 failure.
            System.loadLibrary("hiai320");
            System.loadLibrary("edge-ddkvinci");
        } catch (Throwable e) {
            // Catching Throwable also covers UnsatisfiedLinkError. Code 3000 reaches callers when
            // the manager throws this object.
            loadError = new ClassifyException(3000, "加载DDK so文件失败", e);
        }
    }

    public static ClassifyException getLoadError() {
        return loadError;
    }
}
