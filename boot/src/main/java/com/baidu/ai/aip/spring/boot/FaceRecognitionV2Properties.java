/*
 * Binds baidu.face.v2.enabled, which defaults to false. The auto-configuration test expects a v2
 * template bean only when it is true.
 */
package com.baidu.ai.aip.spring.boot;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings bound under baidu.face.v2.
 */
@ConfigurationProperties(prefix = "baidu.face.v2")
public class FaceRecognitionV2Properties {

    /**
     * 是否启用 v2 模板
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
