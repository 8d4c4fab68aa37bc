/*
 * Holds the principal, keytab path, krb5.conf path and login-mode flag used for a Kerberos login
 * to HDFS. copy() rebuilds an instance through the four-argument constructor, and equals and
 * hashCode compare and hash the same four fields in the same order.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Kerberos 用户登陆信息设置类
 */
@SuppressWarnings("Duplicates")
public class HdfsKerberosSetting implements Serializable {

    private static final long serialVersionUID = 3561375532042505602L;

    /**
     * 用于加入集群的 Kerberos 用户
     */
    public String userPrincipal;

    /**
     * 用户 keytab 文件存放地址
     */
    public String userKeytabPath;

    /**
     * Kerberos认证方式登录：true 不通过Kerberos认证方式登录：false
     */
    public boolean authentication;

    /**
     * Kerberos 认证 krb5.conf 存放获取数据源客户端Ip存放地址
     */
    public String krb5ConfPath;

    /**
     * 默认构造函数
     */
    public HdfsKerberosSetting() {
    }

    /**
     * 设置认证信息
     *
     * @param userPrincipal  用于加入集群的 Kerberos 用户
     * @param userKeytabPath 用户 keytab 文件存放地址
     * @param authentication 设置登录方式
     * @param krb5ConfPath   krb5.conf 存放地址
     */
    public HdfsKerberosSetting(String userPrincipal, String userKeytabPath, boolean authentication, String krb5ConfPath) {
        // Values are stored as given; authentication false marks a login that does not use
        // Kerberos, as the field description states.
        this.userPrincipal = userPrincipal;
        this.userKeytabPath = userKeytabPath;
        this.authentication = authentication;
        this.krb5ConfPath = krb5ConfPath;
    }

    /**
     * 复制
     *
     * @return 一个新的设置
     */
    public HdfsKerberosSetting copy() {
        // Passing the fields to the value constructor yields an independent object, since the
        // strings are immutable and the flag is a primitive.
        return new HdfsKerberosSetting(userPrincipal, userKeytabPath, authentication, krb5ConfPath);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns at once; otherwise the parent check and the four-field comparison must
        // both pass.
        return obj == this
                || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and super.equals is never consulted.
        return HdfsKerberosSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object obj = null;

        // instanceof makes null and other types unequal.
        if (!(objToEqual instanceof HdfsKerberosSetting)) {
            return false;
        }

        HdfsKerberosSetting rhs = (HdfsKerberosSetting) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.userPrincipal, rhs.userPrincipal);
        equalsBuilder.append(this.userKeytabPath, rhs.userKeytabPath);
        equalsBuilder.append(this.authentication, rhs.authentication);
        equalsBuilder.append(this.krb5ConfPath, rhs.krb5ConfPath);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equalTo; a setting whose fields change after it is
        // placed in a hash set can no longer be found there.
        HashCodeBuilder hcb = new HashCodeBuilder(201317, 201319);
        hcb.append(this.userPrincipal);
        hcb.append(this.userKeytabPath);
        hcb.append(this.authentication);
        hcb.append(this.krb5ConfPath);
        return hcb.toHashCode();
    }
}
