/*
 * Resolves localized messages from the messages resource bundle in this package; each getAccessor
 * call builds a new source and wraps it in an accessor.
 */
package com.baidu.ai.aip.spring.boot;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

public class FaceRecognitionMessageSource extends ResourceBundleMessageSource {


    public  FaceRecognitionMessageSource(){

        this.setBasename("com.baidu.ai.aip.spring.boot.messages");
    }

    public static MessageSourceAccessor getAccessor() {
        return new MessageSourceAccessor(new FaceRecognitionMessageSource());
    }
}
