/*
 * Checks that the face.notFound code resolves from the package's message bundle under Locale.ROOT.
 */
package com.baidu.ai.aip.spring.boot;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class FaceRecognitionMessageSourceTest {

    @Test
    public void resolvesCodeFromBundleInPackage() {
        assertEquals("人脸不存在", FaceRecognitionMessageSource.getAccessor().getMessage("face.notFound", Locale.ROOT));
    }
}
