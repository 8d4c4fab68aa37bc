/*
 * Plain holder of the login request's user name, password and remember-me flag.
 */
package com.torrerio.services.security;

/**
 * 登录请求参数
 */
public class LoginPostParameter {
    public String username;
    public String password;
    public boolean rememberme;
}
