/*
 * Holds two public strings: the password to check and the one to set.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 当前用户修改密码时提交的原密码和新密码。
 */
public class AlterPasswordContent {
    public String originPassword;
    public String newPassword;
}
