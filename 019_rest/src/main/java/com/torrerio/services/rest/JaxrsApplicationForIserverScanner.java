/*
 * Filters the Swagger JAX-RS scanner's result so that the static-resource class and the two
 * OpenAPI resource classes are left out of the scanned set.
 */
package com.torrerio.services.rest;

import io.swagger.v3.jaxrs2.integration.JaxrsApplicationScanner;

import java.util.HashSet;
import java.util.Set;

/**
 * 扫描时移除静态资源与OpenApi文档资源类
 */
public class JaxrsApplicationForIserverScanner extends JaxrsApplicationScanner {
    @Override
    public Set<Class<?>> classes() {
        Set<Class<?>> classes = super.classes();
        Set<Class<?>> switchClasses = new HashSet<>();
        for (Class<?> clazz : classes) {
            // Matching is by exact class name, so subclasses of these three are kept, and a null
            // entry also passes the test and is copied.
            if (null == clazz || !(clazz.getName().equals("com.torrerio.services.rest.resources.impl.JaxrsStaticResource")
                    || clazz.getName().equals("com.torrerio.services.rest.resources.impl.OpenApiResourceUseApiPath")
                    || clazz.getName().equals("com.torrerio.services.rest.resources.impl.OpenApiResourceUseOpenApiPath"))) {
                switchClasses.add(clazz);
            }
        }
        return switchClasses;
    }
}
