/*
 * Lists the two modes in which the server can be started.
 */
package com.torrerio.services.util;

/**
 * 服务器的启动模式：正常启动，或仅作为独立扩展模块启动。
 */
public enum StartMode {
    NORMAL, SOLE_EXTEND_MODULE
}
