package com.baidu.ai.aip.spring.boot;

/**
 * The v2 template; it keeps the properties it is built from.
 */
public class FaceRecognitionV2Template {

    private final FaceRecognitionV2Properties properties;

    public FaceRecognitionV2Template(FaceRecognitionV2Properties properties) {
        this.properties = properties;
    }

    public FaceRecognitionV2Properties getProperties() {
        return properties;
    }
}
