/*
 * Sets up a native Xeye instance at construction and registers the caller's listener, which
 * receives all results. computeOnly starts false and no code here changes it, so the constructor
 * always takes the createXeyeInstance branch. The compute branch would also push one bundled
 * sample image through compute. Any nonzero creation result becomes a CallException with code
 * 6000. destroy only stops the native side.
 */
package com.baidu.ai.edge.core.xeye;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.base.BaseManager;
import com.baidu.ai.edge.core.base.CallException;

import java.io.IOException;
import java.io.InputStream;

public class XeyeManager extends BaseManager {
    /**
     * Public, and written only by runSampleCompute.
     */
    public Bitmap sampleBitmap;
    private boolean computeOnly = false;

    public XeyeManager(Context context, XeyeConfig xeyeConfig, String modelDirFullPath,
                       XeyeJni.XeyeListener xeyeListener) throws BaseException {
        super(context, new XeyeJni(), xeyeConfig, modelDirFullPath);

        int ret;
        if (!computeOnly) {
            ret = XeyeJni.createXeyeInstance(context, context.getAssets(),
                    null, modelDirFullPath, xeyeConfig.getXeyeConfig(),
                    xeyeConfig.getProdType(), xeyeConfig.getModelType(),
                    context.getFilesDir().toString() + "/" + "model",
                    context.getFilesDir().toString() + "/" + "config",
                    xeyeListener);
        } else {
            ret = XeyeJni.createXeyeComputeInstance(context, context.getAssets(),
                    null, modelDirFullPath, xeyeConfig.getXeyeConfig(),
                    xeyeConfig.getProdType(), xeyeConfig.getModelType(),
                    context.getFilesDir().toString() + "/" + "model",
                    context.getFilesDir().toString() + "/" + "config",
                    xeyeListener);
            // This runs before ret is checked, so the sample is computed even if creation failed.
            runSampleCompute();

        }
        if (ret != 0) {
            Log.e("XeyeManager", "createXeyeInstance failed");
            throw new CallException(6000, "createXeyeInstance failed");
        }
    }

    private void runSampleCompute() {
        AssetManager as = context.getResources().getAssets();

        try {
            // A fixed asset is decoded; an IOException is only printed.
            InputStream is = as.open("xeye-detect/ironman.jpg");
            sampleBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int w = sampleBitmap.getWidth();
        int h = sampleBitmap.getHeight();
        // One int per pixel: a 640x480 sample needs 307200 entries, read with a row stride of w.
        int[] pixels = new int[w * h];
        sampleBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        XeyeJni.compute(pixels, w, h);
    }

    public void stop() {
        XeyeJni.stop();
    }

    @Override
    protected void checkStatus() throws CallException {

    }

    @Override
    public void destroy() throws BaseException {
        // Only stops the native instance; the base destroy is not invoked here.
        stop();
    }
}
