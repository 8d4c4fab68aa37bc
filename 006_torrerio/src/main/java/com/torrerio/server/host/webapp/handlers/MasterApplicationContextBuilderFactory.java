/*
 * Returns a new MasterApplicationContextBuilder on every call. As an instance method, it can be
 * overridden by a subclass.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.master.MasterApplicationContextBuilder;

/**
 * 创建主控端 Spring 上下文的构建器
 */
public class MasterApplicationContextBuilderFactory {
    public MasterApplicationContextBuilder newInstance() {
        return new MasterApplicationContextBuilder();
    }
}
