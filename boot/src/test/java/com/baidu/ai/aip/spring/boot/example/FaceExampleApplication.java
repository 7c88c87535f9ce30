/*
 * Starts a Spring Boot context from this class and prints every face recognition template bean
 * with its enabled flag. It then prints how many v2 and v3 templates exist in all, before the
 * context closes.
 */
package com.baidu.ai.aip.spring.boot.example;

import com.baidu.ai.aip.spring.boot.FaceRecognitionV2Template;
import com.baidu.ai.aip.spring.boot.FaceRecognitionV3Template;
import org.springframework.boot.Banner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example host application: it starts with the starter on its class path and prints the template
 * beans that the auto-configurations created. Set baidu.face.v2.enabled / baidu.face.v3.enabled
 * on the command line.
 */
@SpringBootApplication
public class FaceExampleApplication {

    public static void main(String[] args) {
        // Try-with-resources closes the context after printing, so the program exits rather than
        // staying up; banner and startup logging are off so only these lines print.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(FaceExampleApplication.class)
                .bannerMode(Banner.Mode.OFF).logStartupInfo(false).run(args)) {
            context.getBeansOfType(FaceRecognitionV2Template.class).forEach((name, template) ->
                    System.out.println(name + ": v2 enabled=" + template.getProperties().isEnabled()));
            context.getBeansOfType(FaceRecognitionV3Template.class).forEach((name, template) ->
                    System.out.println(name + ": v3 enabled=" + template.getProperties().isEnabled()));
            // Sums the bean names of both template types, so it prints 0 when neither
            // auto-configuration created a template.
            System.out.println("face templates: " + (context.getBeanNamesForType(FaceRecognitionV2Template.class).length
                    + context.getBeanNamesForType(FaceRecognitionV3Template.class).length));
        }
    }
}
