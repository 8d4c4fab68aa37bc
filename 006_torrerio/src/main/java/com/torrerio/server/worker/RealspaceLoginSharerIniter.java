package com.torrerio.server.worker;

/**
 * 工作进程 Spring 上下文中的 realspaceLoginSharerIniter bean；启动工作进程时从上下文取出以确认它已创建。
 */
public class RealspaceLoginSharerIniter {
}
