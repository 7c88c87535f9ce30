/*
 * Builds the settings for an Xeye device on top of the shared base config. It keeps its own model
 * type and turns the base image fields into a JSON string of preprocessing options: resize size,
 * per-channel mean and a single scale. XeyeManager passes this string to native instance creation.
 */
package com.baidu.ai.edge.core.xeye;

import android.content.res.AssetManager;
import android.util.Log;

import com.baidu.ai.edge.core.base.BaseConfig;
import com.baidu.ai.edge.core.base.CallException;

import org.json.JSONException;
import org.json.JSONObject;

public class XeyeConfig extends BaseConfig {
    /**
     * Shadows the base getter and setter with a local value that stays 0 until setModelType is
     * called.
     */
    private int modelType;

    public XeyeConfig(AssetManager assetManager, String modelFileDirPath) throws CallException {
        super(assetManager, modelFileDirPath);
    }

    @Override
    public int getModelType() {
        return modelType;
    }

    @Override
    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    // 返回xeye的参数，约定的格式
    public String getXeyeConfig() {
        // The empty string is returned if building the JSON throws.
        String ret = "";

        JSONObject jsonObject = new JSONObject();
        try {
            // Flags are sent as the integer 1, not as booleans.
            jsonObject.put("enable_preprocess",1);

            JSONObject jsonObjectResult = new JSONObject();
            jsonObjectResult.put("with_original_image",1);
            jsonObject.put("result",jsonObjectResult);

            JSONObject jsonObjectPre = new JSONObject();
            JSONObject jsonObjectResize = new JSONObject();
            jsonObjectResize.put("height",imageHeight);
            jsonObjectResize.put("width",imageWidth);
            jsonObjectPre.put("resize",jsonObjectResize);


            JSONObject jsonObjectMean = new JSONObject();
            // Mean order follows the channel order. With means [10,20,30], RGB gives r=10, g=20,
            // b=30, while BGR gives b=10, g=20, r=30.
            if(isRGB()) {
                jsonObjectMean.put("b", imageMeans[2]);
                jsonObjectMean.put("g", imageMeans[1]);
                jsonObjectMean.put("r", imageMeans[0]);
            } else {
                jsonObjectMean.put("b", imageMeans[0]);
                jsonObjectMean.put("g", imageMeans[1]);
                jsonObjectMean.put("r", imageMeans[2]);
            }
            jsonObjectPre.put("mean", jsonObjectMean);

            jsonObjectPre.put("enable_resize", 1);
            jsonObjectPre.put("enable_mean", 1);


            // Only the first scale entry is sent, as one scale for all channels, so imageScale
            // must have at least one element.
            float scale = imageScale[0];
            jsonObjectPre.put("enable_scale", 1);
            jsonObjectPre.put("scale", scale);

            jsonObject.put("preprocess", jsonObjectPre);

            ret = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("xeye", ret);

        return ret;
    }
}
