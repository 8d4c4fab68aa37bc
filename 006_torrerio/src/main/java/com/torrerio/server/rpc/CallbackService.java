/*
 * A remote interface with one operation, taking the bean name, the callback's exported name and
 * the method to inject through.
 */
package com.torrerio.server.rpc;

/**
 * 远程成员的回调服务：把另一成员导出的回调对象注入到本成员的对象上
 */
public interface CallbackService {
    void addCallback(String name, String callback, MethodInfo method);
}
