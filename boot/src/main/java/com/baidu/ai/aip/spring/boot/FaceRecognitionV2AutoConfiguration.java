/*
 * Registers a FaceRecognitionV2Template bean built from properties bound under baidu.face.v2, only
 * when baidu.face.v2.enabled equals true; a missing or different value skips the whole
 * configuration.
 */
package com.baidu.ai.aip.spring.boot;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "baidu.face.v2", value = "enabled", havingValue = "true")
@EnableConfigurationProperties(FaceRecognitionV2Properties.class)
public class FaceRecognitionV2AutoConfiguration {

    @Bean
    public FaceRecognitionV2Template faceRecognitionV2Template(FaceRecognitionV2Properties properties) {
        return new FaceRecognitionV2Template(properties);
    }

}
