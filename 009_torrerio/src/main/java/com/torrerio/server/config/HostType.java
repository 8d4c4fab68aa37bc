/*
 * The kinds of service host; WEBAPP is the only one defined.
 */
package com.torrerio.server.config;

/**
 * 服务宿主的类型。
 */
public enum HostType {
    WEBAPP
}
