/*
 * A plain holder of two public strings, with no checks of its own.
 */
package com.torrerio.server.host.webapp;

/**
 * 设置向导中创建管理员时提交的用户名和密码
 */
public class CreateAdminInfo {
    public String username;
    public String password;
}
