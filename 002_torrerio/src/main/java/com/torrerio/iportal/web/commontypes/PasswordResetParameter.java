/*
 * Nests an IportalPasswordQuestion instead of holding its own question fields.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 通过密码问题重置密码的参数：密码问题及其答案、新密码。
 */
public class PasswordResetParameter {
    public IportalPasswordQuestion passwordQuestion;
    public String newPassword;
}
