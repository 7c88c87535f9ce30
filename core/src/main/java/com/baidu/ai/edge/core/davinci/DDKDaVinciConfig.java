/*
 * Holds the settings for a DaVinci-chip model on top of the shared base config. It adds one
 * optional path, which is read from the JSON key model_file_asset_path_v200 or set directly. It
 * also fixes the input layout to CHW, both in the no-argument constructor and at the end of every
 * JSON parse.
 */
package com.baidu.ai.edge.core.davinci;

import android.content.res.AssetManager;

import com.baidu.ai.edge.core.base.BaseConfig;
import com.baidu.ai.edge.core.base.CallException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DDK DaVinci model config
 *
 */
public class DDKDaVinciConfig extends BaseConfig {
    /**
     * Stays null unless the JSON carries the key or the setter is called.
     */
    private String modelFileAssetPathV200;

    public DDKDaVinciConfig() {
        this.inputLayout = "CHW";
    }

    public DDKDaVinciConfig(String modelFileDirPath) throws CallException {
        super(modelFileDirPath);
    }

    public DDKDaVinciConfig(AssetManager assetManager, String modelFileDirPath) throws CallException {
        super(assetManager, modelFileDirPath);
    }

    /**
     * 返回模型文件路径
     *
     * @return
     */
    public String getModelFileAssetPathV200() {
        return modelFileAssetPathV200;
    }

    /**
     * 设置模型文件路径
     *
     * @param modelFileAssetPathV200
     */
    public void setModelFileAssetPathV200(String modelFileAssetPathV200) {
        this.modelFileAssetPathV200 = modelFileAssetPathV200;
    }

    @Override
    protected void parseJson(JSONObject object) throws JSONException {
        super.parseJson(object);
        // The key is optional; when it is absent the field keeps its current value.
        if (object.has("model_file_asset_path_v200")) {
            modelFileAssetPathV200 = object.getString("model_file_asset_path_v200");
        }
        // This is assigned after super.parseJson, so CHW overrides any layout the base parse set.
        this.inputLayout = "CHW";
    }
}
