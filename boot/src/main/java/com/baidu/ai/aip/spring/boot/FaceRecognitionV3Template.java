package com.baidu.ai.aip.spring.boot;

/**
 * The v3 template; it keeps the properties it is built from.
 */
public class FaceRecognitionV3Template {

    private final FaceRecognitionV3Properties properties;

    public FaceRecognitionV3Template(FaceRecognitionV3Properties properties) {
        this.properties = properties;
    }

    public FaceRecognitionV3Properties getProperties() {
        return properties;
    }
}
