/*
 * Runs classification and detection on the DaVinci chip through the static DDKDaVinciJni calls.
 * The constructor sets status to -1 if the native libraries failed to load; otherwise it builds
 * and loads a ModelInfo and sets status to 2. Classification, detect and destroy all require
 * status 2 and otherwise throw the stored load error. Both inference paths resize the bitmap to
 * the configured size, convert it to floats with the configured means and scales, and pass a
 * one-element input list. They then map each result's label index through config.getLabels().
 * classifyPro routes the timings and the filtered list into a statistics object.
 */
package com.baidu.ai.edge.core.davinci;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.ai.edge.core.base.BaseException;
import com.baidu.ai.edge.core.base.BaseManager;
import com.baidu.ai.edge.core.base.CallException;
import com.baidu.ai.edge.core.base.IStatisticsResultModel;
import com.baidu.ai.edge.core.base.StatisticsResultModel;
import com.baidu.ai.edge.core.classify.ClassificationResultModel;
import com.baidu.ai.edge.core.classify.ClassifyInterface;
import com.baidu.ai.edge.core.detect.DetectInterface;
import com.baidu.ai.edge.core.detect.DetectionResultModel;
import com.baidu.ai.edge.core.util.ImageUtil;
import com.baidu.ai.edge.core.util.TimerRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * davinci芯片管理器
 */
public class DDKDavinciManager extends BaseManager implements ClassifyInterface, DetectInterface {
    /**
     * Status -1 means the native libraries did not load; 2 means the model loaded. If
     * loadModelFromAssets throws, the constructor throws as well, so no instance exists in any
     * other state.
     */
    private int status;
    private DDKDaVinciConfig config;
    /**
     * Built by loadModelFromAssets and reused by every run call. It stays null when the
     * constructor returns early on a load error.
     */
    ModelInfo modelInfo;

    public DDKDavinciManager(Context context, DDKDaVinciConfig config, String modelDirFullPath) throws BaseException {
        super(context, new DDKDaVinciJni(), config, modelDirFullPath);
        this.config = config;

        // native libraries failed to load
        if (DDKDaVinciJni.getLoadError() != null) {
            this.status = -1;
            return;
        }

        this.loadModelFromAssets(modelDirFullPath);
        this.status = 2;
    }

    /**
     * Readiness is checked inside each method against status instead.
     */
    @Override
    protected void checkStatus() throws CallException {

    }

    /**
     * The native run takes a batch, so the one image is wrapped in a single-element list and only
     * the first result list (index 0) is used.
     */
    private List<ClassificationResultModel> infer(float[] datas) {
        List<float[]> input = new ArrayList<float[]>();
        input.add(datas);

        List<ArrayList<ClassificationResultModel>> res = DDKDaVinciJni.runModelSync(modelInfo, input);
        return res.get(0);
    }

    /**
     * Shared by classify and classifyPro. A null resultModel means the timings and results are
     * only logged and returned.
     */
    private List<ClassificationResultModel> classifyWithStats(Bitmap image, float threshold,
                                                              IStatisticsResultModel resultModel) throws BaseException {
        // model loaded
        if (this.status == 2) {
            TimerRecorder.start();
            Bitmap processedBitmap = ImageUtil.resize(image, config.getImageWidth(), config.getImageHeight());
            float[] pixels = DDKDaVinciJni.getPixels(processedBitmap, config.getImageMeans(), config.getImageScale(),
                    config.isHWC(), config.isRGB());
            long preprocessTime = TimerRecorder.end();
            Log.i("DDK_Davinci_Manager", "[stat] preprocess time:" + preprocessTime);

            TimerRecorder.start();
            List<ClassificationResultModel> models = infer(pixels);
            long forwardTime = TimerRecorder.end();
            Log.i("DDK_Davinci_Manager", "[stat] forward time:" + forwardTime);

            List<ClassificationResultModel> finalModel = new ArrayList<ClassificationResultModel>();
            for (int i = 0; i < models.size(); i++) {
                ClassificationResultModel model = models.get(i);
                // Example: with threshold 0.5, a result with confidence 0.3 is dropped and one
                // with 0.7 is kept.
                if (model.getConfidence() < threshold) {
                    continue;
                }
                // The native label index is used directly as an index into the config labels, and
                // the returned model object itself is updated.
                model.setLabel(config.getLabels()[model.getLabelIndex()]);
                finalModel.add(model);
            }

            if (resultModel != null) {
                resultModel.setPreprocessTime(preprocessTime);
                resultModel.setForwardTime(forwardTime);
                resultModel.setResultModel(finalModel);
            }

            // This is reached only on the successful status-2 path.
            onPredictFinished();
            return finalModel;
        }

        // Reached only when status is -1, so the stored load error is rethrown.
        throw DDKDaVinciJni.getLoadError();
    }

    /**
     * Describes one 3-channel input of batch size 1, sized from the config. It uses the base
     * getModelFileAssetPath, not the V200 path from DDKDaVinciConfig.
     */
    public void loadModelFromAssets(String modelDirFullPath) throws BaseException {
        if (config.getModelFileAssetPath() != null) {
            modelInfo = new ModelInfo();
            modelInfo.setInputN(1);
            modelInfo.setInputC(3);
            modelInfo.setInputW(config.getImageWidth());
            modelInfo.setInputH(config.getImageHeight());
            modelInfo.setOfflineModel(config.getModelFileAssetPath());
            modelInfo.setOfflineModelName("ddk_davinci_main");
            modelInfo.setModelSaveDir("");
            List<ModelInfo> modelInfos = new ArrayList<>();
            modelInfos.add(modelInfo);

            Log.i("DDK_Davinci_Manager", "load model file:" + config.getModelFileAssetPath());
            // The returned list only signals success; later inference uses the ModelInfo built
            // above.
            List<ModelInfo> loadedInfos = DDKDaVinciJni.loadModelSync(context, config.getProdType(),
                    modelDirFullPath, modelInfos, context.getAssets());

            // A null list is the native signal that loading failed, reported as code 3001.
            if (loadedInfos == null) {
                throw new BaseException(3001, "加载模型文件失败");
            }
        } else {
            // Without an asset path nothing is loaded, and the same code 3001 is thrown with a
            // different message.
            throw new BaseException(3001, "模型文件不存在");
        }
    }

    @Override
    public IStatisticsResultModel detectPro(Bitmap image) throws BaseException {
        return null;
    }

    @Override
    public List<DetectionResultModel> detect(Bitmap image, float threshold) throws BaseException {
        // Only a loaded model can run; status -1 throws the stored load error.
        if (this.status != 2) {
            throw DDKDaVinciJni.getLoadError();
        }
        TimerRecorder.start();
        Bitmap processedBitmap = ImageUtil.resize(image, config.getImageWidth(), config.getImageHeight());
        float[] pixels = DDKDaVinciJni.getPixels(processedBitmap, config.getImageMeans(), config.getImageScale(),
                config.isHWC(), config.isRGB());
        // The original size, not the resized one, is kept so that box coordinates map back onto
        // the caller's image.
        int width = image.getWidth(), height = image.getHeight();

        TimerRecorder.start();
        List<float[]> input = new ArrayList<float[]>();
        input.add(pixels);
        List<DetectionResultModel> finalModel = new ArrayList<DetectionResultModel>();
        List<float[]> results = DDKDaVinciJni.runModelDetectSync(modelInfo, input);
        // A null native result yields an empty list rather than an exception.
        if (results == null) {
            return finalModel;
        }

        float[] result = results.get(0);
        // result:
        // (N*7) 图像ID,label, conf, x_min, y_min, x_max, y_max
        for (int i = 0; i < result.length; i += 7) {
            if (result[i + 2] < threshold) {
                continue;
            }
            Rect rect = new Rect((int) (result[i + 3] * width), (int) (result[i + 4] * height),
                    (int) (result[i + 5] * width), (int) (result[i + 6] * height));
            DetectionResultModel resultModel = new DetectionResultModel();
            // The label comes back as a float and the cast truncates it before it indexes the
            // labels array.
            int label = (int)result[i+1];
            resultModel.setBounds(rect);
            resultModel.setConfidence(result[i + 2]);
            resultModel.setLabelIndex(label);
            resultModel.setLabel(config.getLabels()[label]);

            finalModel.add(resultModel);
        }
        long forwardTime = TimerRecorder.end();
        Log.i("DDK_Davinci_Manager", "[stat] forward time:" + forwardTime);

        return finalModel;
    }

    @Override
    public List<DetectionResultModel> detect(Bitmap image) throws BaseException {
        // Falls back to the config's recommended confidence as the threshold.
        return detect(image, config.getRecommendedConfidence());
    }

    @Override
    public void detect(Bitmap image, float threshold, DetectInterface.OnResultListener listener) {

    }

    @Override
    public void destroy() throws BaseException {
        // Base cleanup runs only if native unload returns 0; otherwise 3002 is thrown and the base
        // state is left as is. Status -1 throws the stored load error, as no native call can run.
        if (this.status != 2) {
            throw DDKDaVinciJni.getLoadError();
        }
        // A return value of 0 means the native model was unloaded.
        int ret = DDKDaVinciJni.unloadModelSync();
        if (ret == 0) {
            super.destroy();
        } else {
            throw new BaseException(3002, "卸载DDK模型失败");
        }
    }

    @Override
    public List<ClassificationResultModel> classify(Bitmap image) throws BaseException {
        return classify(image, config.getRecommendedConfidence());
    }

    @Override
    public List<ClassificationResultModel> classify(Bitmap image, float threshold) throws BaseException {
        return classifyWithStats(image, threshold, null);
    }

    @Override
    public IStatisticsResultModel classifyPro(Bitmap image) throws BaseException {
        StatisticsResultModel resultModel = new StatisticsResultModel();
        // The returned list is discarded, because the same filtered list is stored in resultModel
        // together with the preprocess and forward times.
        classifyWithStats(image, config.getRecommendedConfidence(), resultModel);
        return resultModel;
    }

    @Override
    public void classify(Bitmap image, ClassifyInterface.OnResultListener listener) {

    }
}
