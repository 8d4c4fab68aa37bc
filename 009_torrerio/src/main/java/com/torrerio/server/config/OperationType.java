/*
 * Enum of operations on portal resources, including resets of access counts by period.
 */
package com.torrerio.server.config;

/**
 * 对门户资源的操作类型，用于记录被操作的资源。
 */
public enum OperationType {
    ADD, UPDATE, DELETE, EDIT, VIEW,
    RESET_ACCESS_COUNT, RESET_ACCESS_COUNT_HOUR, RESET_ACCESS_COUNT_DAY, RESET_ACCESS_COUNT_MONTH, RESET_ACCESS_COUNT_YEAR
}
