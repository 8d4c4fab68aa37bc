/*
 * Holds per-model execution settings behind chainable setters that return this, so several calls
 * can be strung together on one instance.
 */
package com.torrerio.sps.core.workflow.impls;

/**
 * 模型属性，用于定义模型的附加属性，如执行前置条件，并发数量等
 *
 */
public class ModelProperties {
    /**
     * 前置条件模式
     */
    public enum PreConditionMode {
        /**
         * 同时满足顺序和输入可达
         */
        ORDER_AND_REACHABLE,
        /**
         * 只需要满足顺序
         */
        ONLY_ORDER;
    }

    private PreConditionMode preConditionMode = PreConditionMode.ORDER_AND_REACHABLE;
    /**
     * Stays 0 until a positive value is set. Because the setter ignores zero and negatives, once
     * set it can only be replaced by another positive value.
     */
    private int maxConcurrencyNumber;
    private int executionPriority = 0;

    public PreConditionMode getPreConditionMode() {
        return preConditionMode;
    }

    /**
     * 设置前置条件模式，null 会被忽略
     */
    public ModelProperties setPreConditionMode(PreConditionMode mode) {
        if (mode != null) {
            this.preConditionMode = mode;
        }
        return this;
    }

    public int getMaxConcurrencyNumber() {
        return maxConcurrencyNumber;
    }

    /**
     * 设置流程最大并发数量，仅接受正数
     */
    public ModelProperties setMaxConcurrencyNumber(int maxConcurrencyNumber) {
        if (maxConcurrencyNumber > 0) {
            this.maxConcurrencyNumber = maxConcurrencyNumber;
        }
        return this;
    }

    /**
     * 运行优先级
     */
    public int getExecutionPriority() {
        return executionPriority;
    }

    /**
     * 设置运行优先级
     */
    public ModelProperties setExecutionPriority(int executionPriority) {
        // Accepts any int, including negatives; the default is 0.
        this.executionPriority = executionPriority;
        return this;
    }
}
