/*
 * Builds a Shiro SessionManager from a SessionSetting; building may fail with ConnectionException,
 * which implementations pass to the caller.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.SessionSetting;
import com.torrerio.services.security.storages.ConnectionException;

import org.apache.shiro.session.mgt.SessionManager;

public interface SessionManagerFactory {
    /**
     * 根据会话设置构造一个会话管理器。
     *
     * @param setting 表示会话设置的对象
     * @return 会话管理器
     */
    SessionManager newInstance(SessionSetting setting) throws ConnectionException;
}
