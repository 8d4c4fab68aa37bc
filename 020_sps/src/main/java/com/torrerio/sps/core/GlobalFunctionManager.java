/*
 * Process-wide singleton holding one shared function that maps a data definition and a path to a
 * string. It stays null until setPathProcessor is called, and each later call replaces it for
 * every user.
 */
package com.torrerio.sps.core;

import com.torrerio.sps.core.parameters.ISingleDataDefinition;

import java.util.function.BiFunction;

/**
 * 算法处理中可能需要一些全局的函数，这里进行注册
 *
 */
public enum GlobalFunctionManager {
    INSTANCE;

    // 数据路径处理方法
    private BiFunction<ISingleDataDefinition, String, String> pathProcessor;

    public void setPathProcessor(BiFunction<ISingleDataDefinition, String, String> pathProcessor) {
        this.pathProcessor = pathProcessor;
    }

    public BiFunction<ISingleDataDefinition, String, String> getPathProcessor() {
        return pathProcessor;
    }
}
