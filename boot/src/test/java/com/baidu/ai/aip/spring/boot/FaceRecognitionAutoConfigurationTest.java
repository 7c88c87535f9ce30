/*
 * Loads every auto-configuration in this package's namespace, as Spring Boot finds them through
 * the imports file. It then checks that each face template bean appears only when its own enabled
 * property is true. Each template must share the bound properties bean. Turning one version on
 * must not create the other version's template.
 */
package com.baidu.ai.aip.spring.boot;

import org.junit.Test;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.context.annotation.ImportCandidates;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.util.ClassUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FaceRecognitionAutoConfigurationTest {

    // the auto-configurations as Boot finds them: listed in the starter's imports file
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ImportCandidates.load(AutoConfiguration.class, null)
                    .getCandidates().stream().filter(name -> name.startsWith("com.baidu."))
                    .map(name -> ClassUtils.resolveClassName(name, null))
                    .toArray(Class<?>[]::new)));

    @Test
    public void v2TemplateOnlyWhenEnabled() {
        // The template must hold the context's own properties bean (assertSame), not a copy.
        runner.withPropertyValues("baidu.face.v2.enabled=true").run(context -> {
            FaceRecognitionV2Template template = context.getBean(FaceRecognitionV2Template.class);
            assertSame(context.getBean(FaceRecognitionV2Properties.class), template.getProperties());
            assertTrue(template.getProperties().isEnabled());
            assertEquals(0, context.getBeanNamesForType(FaceRecognitionV3Template.class).length);
        });
        // With no property set, enabled stays false and no v2 template exists.
        runner.run(context -> assertEquals(0, context.getBeanNamesForType(FaceRecognitionV2Template.class).length));
        // An explicit false behaves like an absent property.
        runner.withPropertyValues("baidu.face.v2.enabled=false").run(context ->
                assertEquals(0, context.getBeanNamesForType(FaceRecognitionV2Template.class).length));
    }

    @Test
    public void v3TemplateOnlyWhenEnabled() {
        // Mirrors the v2 case: v3 alone creates only the v3 template.
        runner.withPropertyValues("baidu.face.v3.enabled=true").run(context -> {
            FaceRecognitionV3Template template = context.getBean(FaceRecognitionV3Template.class);
            assertSame(context.getBean(FaceRecognitionV3Properties.class), template.getProperties());
            assertTrue(template.getProperties().isEnabled());
            assertEquals(0, context.getBeanNamesForType(FaceRecognitionV2Template.class).length);
        });
        // v2 is switched on here to show that the v3 template does not depend on the v2 setting.
        runner.withPropertyValues("baidu.face.v3.enabled=false", "baidu.face.v2.enabled=true").run(context ->
                assertEquals(0, context.getBeanNamesForType(FaceRecognitionV3Template.class).length));
    }
}
