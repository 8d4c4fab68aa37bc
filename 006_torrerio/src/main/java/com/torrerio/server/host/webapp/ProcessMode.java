package com.torrerio.server.host.webapp;

/**
 * 进程的处理模式
 *
 */
public enum ProcessMode {
    CLEAN,//清理进程
    THROWERROR//抛出错误
}
