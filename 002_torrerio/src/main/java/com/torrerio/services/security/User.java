/*
 * User record with password, lock and expiry state and role and group name arrays, plus helpers to
 * test membership, add or remove roles, and create or detect the anonymous user. The copy
 * constructor duplicates each array so a copy can be changed without touching the original.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Named;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 用户实体类
 */
public class User extends Named implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Anonymous detection compares names against this value without regard to case.
     */
    private static final String ANONUSERNAME = "anonym";

    public String password;  // 用户密码
    public Date passwordLastModified;  // 密码最后修改时间
    public String description;  // 用户描述
    public boolean isLocked;  // 是否锁定
    public Long expirationTime; // 失效时间
    /**
     * @deprecated 用户邮箱字段已废弃
     */
    @Deprecated
    public String email;  //  用户邮箱
    public String[] roles;
    public String[] userGroups; // 记录用户所属用户组

    public String[] ownRoles; // 记录用户独有角色。不包括用户组继承下来的角色。

    public User() {
        super();
    }

    /**
     * Arrays are copied element-wise; Strings and the Date reference are shared, and name is the
     * only inherited field copied.
     */
    public User(User user) {
        if (user == null) {
            throw  new IllegalArgumentException("user null");
        }
        this.name = user.name;
        this.password = user.password;  // 用户密码
        this.description = user.description;  // 用户描述
        this.email = user.email;
        this.isLocked = user.isLocked;
        if (user.roles != null) {
            int length = user.roles.length;
            this.roles = new String[length];
            System.arraycopy(user.roles, 0, this.roles, 0, length);
        }
        if (user.ownRoles != null) {
            int length = user.ownRoles.length;
            this.ownRoles = new String[length];
            System.arraycopy(user.ownRoles, 0, this.ownRoles, 0, length);
        }
        if (user.userGroups != null) {
            int length = user.userGroups.length;
            this.userGroups = new String[length];
            System.arraycopy(user.userGroups, 0, this.userGroups, 0, length);
        }
        this.passwordLastModified = user.passwordLastModified;
        this.expirationTime = user.expirationTime;
    }

    public User copy(){
        return new User(this);
    }

    /**
     * 判断用户是否为该用户组
     * @param userGroup
     * @return 判断结果
     */
    public boolean isUserGroup(String userGroup) {
        // Null or empty groups give false without touching the argument; otherwise a null
        // userGroup throws NullPointerException.
        if ( ArrayUtils.isEmpty(userGroups)) {
            return false;
        }

        // 用户是否为分组的判断不区分大小写
        for (String group : userGroups) {
            if (userGroup.equalsIgnoreCase(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断该用户是否是输入角色
     * @param roleName 角色名称
     * @return 判断结果
     */
    public boolean isRole(String roleName) {
        // Case-insensitive, unlike addRole and removeRole. A null roleName throws when roles is
        // non-empty.
        if (ArrayUtils.isEmpty(roles)) {
            return false;
        }
        for (String tmp : roles) {
            if (roleName.equalsIgnoreCase(tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 为用户添加角色
     * @param roleName 角色名称
     */
    public void addRole(String roleName){
        if (null == roles) {
            roles = new String[]{roleName};
        } else {
            List<String> roleList = new ArrayList<String>();
            roleList.addAll(Arrays.asList(roles));
            // The duplicate check is case-sensitive: with ["Admin"], adding "admin" stores both,
            // and isRole matches either one.
            if(!roleList.contains(roleName)){
                roleList.add(roleName);
            }
            roles = roleList.toArray(new String[roleList.size()]);
        }
    }

    /**
     * 从用户中移除角色
     * @param roleName 角色名称
     */
    public void removeRole(String roleName){
        if(null != roles) {
            List<String> roleList = new ArrayList<String>();
            roleList.addAll(Arrays.asList(roles));
            // Removes only the first exact, case-sensitive match; an absent name leaves the array
            // unchanged but rebuilt.
            roleList.remove(roleName);
            roles = roleList.toArray(new String[roleList.size()]);
        }
    }


    public static User newAnonymousUser() {
        User anonymousUser = new User();
        anonymousUser.name = ANONUSERNAME;
        anonymousUser.description = "";
        anonymousUser.email = "";
        anonymousUser.isLocked = false;
        // Empty arrays let membership checks and iteration run without null checks.
        anonymousUser.roles = new String[0];
        // 设置为空数组, 而不是null
        anonymousUser.ownRoles = new String[0];
        anonymousUser.userGroups = new String[0];

        return anonymousUser;
    }

    public static boolean isAnonymousOrNot(User user){
        if (user == null) {
            throw new IllegalArgumentException(" user null");
        }
        // Any user named "anonym" in any letter case counts as anonymous; a null name gives false.
        return ANONUSERNAME.equalsIgnoreCase(user.name);
    }
}
