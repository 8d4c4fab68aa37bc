/*
 * User entity that also carries the old password, which a password change request checks against
 * before the new one is applied.
 */
package com.torrerio.services.security;

/**
 * 修改登录用户门户密码json参数
 */
public class UpdatePasswordUser extends User {
    public String oldPassword;

    public UpdatePasswordUser() {
        super();
    }

    /**
     * Copies the User fields through the parent constructor and then oldPassword; a null argument
     * fails in the parent.
     */
    public UpdatePasswordUser(UpdatePasswordUser user) {
        super(user);
        this.oldPassword = user.oldPassword;
    }

    /**
     * @param oldPassword 旧密码
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
