package com.torrerio.server.config;

public interface DependencyServiceDetectionConfigWriter {
    /**
     * Implementations apply the given detection settings and report the outcome as a boolean.
     */
    boolean updateDependencyServiceDetectionConfig(DependencyServiceDetectionConfig dependencyServiceDetectionConfig);
}
