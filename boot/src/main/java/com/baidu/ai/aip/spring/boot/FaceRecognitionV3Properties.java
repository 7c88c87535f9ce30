/*
 * Binds baidu.face.v3.enabled, which defaults to false. The auto-configuration test expects a v3
 * template bean only when it is true.
 */
package com.baidu.ai.aip.spring.boot;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings bound under baidu.face.v3.
 */
@ConfigurationProperties(prefix = "baidu.face.v3")
public class FaceRecognitionV3Properties {

    /**
     * 是否启用 v3 模板
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
