package com.torrerio.server.api;

/**
 * 关心服务 bean 管理者变化的对象；由 ServiceBeansManager.addListener 登记。
 */
public interface ServiceBeansManagerListener {
}
