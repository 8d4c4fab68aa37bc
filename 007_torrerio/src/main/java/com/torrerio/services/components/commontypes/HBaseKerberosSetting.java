/*
 * Holds the seven path and principal strings that a Kerberos login to an HBase cluster needs, with
 * no validation and no file access. The value constructor and the copy constructor fill every
 * field by plain assignment, and copy() delegates to the copy constructor. equals and hashCode
 * both walk the same seven fields in the same order, so equal settings hash alike. Fields are
 * public and mutable, so a setting used as a hash key must not be changed while it is stored.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Kerberos 用户登陆信息设置类
 *
 */
@SuppressWarnings("Duplicates")
public class HBaseKerberosSetting implements Serializable {

    private static final long serialVersionUID = 3561375532042505602L;

    /**
     * 客户端配置文件 core-site.xml 存放地址
     */
    public String coreXml;

    /**
     * 客户端配置文件 hbase-site.xml 存放地址
     */
    public String hbaseXml;

    /**
     * 客户端配置文件 hdfs-site.xml 存放地址
     */
    public String hdfsXml;

    /**
     * Kerberos 认证 krb5.conf 存放获取数据源客户端Ip存放地址
     */
    public String krb5ConfPath;

    /**
     * 用于加入集群的 Kerberos 用户
     */
    public String userPrincipal;

    /**
     * 用户 keytab 文件存放地址
     */
    public String userKeytabPath;

    /**
     * 配置文件 Hdfs.conf 存放地址
     */
    public String jaasConfPath;

    /**
     * 默认构造函数
     */
    public HBaseKerberosSetting() {
    }

    /**
     * 设置认证信息
     *
     * @param coreXml         客户端配置文件 core-site.xml 存放地址
     * @param hbaseXml        客户端配置文件 hbase-site.xml 存放地址
     * @param hdfsXml         客户端配置文件 hdfs-site.xml 存放地址
     * @param krb5ConfPath    认证krb5配置文件存放地址
     * @param userPrincipal   客户端登录用户名
     * @param userKeytabPath  客户端登录用户密钥存放地址
     * @param jaasConfPath    配置文件 Hdfs.conf 存放地址（localhost.keytabOnly:用于进程内认证的需要提供这个配置项）
     */
    public HBaseKerberosSetting(String coreXml, String hbaseXml, String hdfsXml, String krb5ConfPath,
                                String userPrincipal, String userKeytabPath, String jaasConfPath) {
        // Arguments are stored exactly as given; null or empty paths are accepted without any
        // check.
        this.coreXml = coreXml;
        this.hbaseXml = hbaseXml;
        this.hdfsXml = hdfsXml;
        this.krb5ConfPath = krb5ConfPath;
        this.userPrincipal = userPrincipal;
        this.userKeytabPath = userKeytabPath;
        this.jaasConfPath = jaasConfPath;
    }

    /**
     * 复制构造函数
     *
     * @param setting HBaseKerberosSetting
     */
    public HBaseKerberosSetting(HBaseKerberosSetting setting) {
        // A null source is rejected before any field is read; copy() passes this instance, so it
        // never reaches this branch.
        if (setting == null) {
            throw new IllegalArgumentException();
        }
        // Sharing String references is enough for an independent copy, because reassigning a field
        // on either object does not affect the other.
        this.coreXml = setting.coreXml;
        this.hbaseXml = setting.hbaseXml;
        this.hdfsXml = setting.hdfsXml;
        this.krb5ConfPath = setting.krb5ConfPath;
        this.userPrincipal = setting.userPrincipal;
        this.userKeytabPath = setting.userKeytabPath;
        this.jaasConfPath = setting.jaasConfPath;
    }

    /**
     * 复制
     *
     * @return 一个新的设置
     */
    public HBaseKerberosSetting copy() {
        return new HBaseKerberosSetting(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns at once; otherwise both the parent check and the field comparison must
        // pass.
        return obj == this
                || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The class extends Object directly, so the first operand is always true and the
        // super.equals call, which would be an identity test, is never evaluated.
        return HBaseKerberosSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object obj = null;

        // instanceof makes null and unrelated types unequal, while a subclass instance can still
        // compare equal on these seven fields.
        if (!(objToEqual instanceof HBaseKerberosSetting)) {
            return false;
        }

        HBaseKerberosSetting rhs = (HBaseKerberosSetting) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.coreXml, rhs.coreXml);
        equalsBuilder.append(this.hbaseXml, rhs.hbaseXml);
        equalsBuilder.append(this.hdfsXml, rhs.hdfsXml);
        equalsBuilder.append(this.krb5ConfPath, rhs.krb5ConfPath);
        equalsBuilder.append(this.userPrincipal, rhs.userPrincipal);
        equalsBuilder.append(this.userKeytabPath, rhs.userKeytabPath);
        equalsBuilder.append(this.jaasConfPath, rhs.jaasConfPath);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and the fields are the ones equalTo
        // compares, so settings equal there produce the same code.
        HashCodeBuilder hcb = new HashCodeBuilder(201317, 201319);
        hcb.append(this.coreXml);
        hcb.append(this.hbaseXml);
        hcb.append(this.hdfsXml);
        hcb.append(this.krb5ConfPath);
        hcb.append(this.userPrincipal);
        hcb.append(this.userKeytabPath);
        hcb.append(this.jaasConfPath);
        return hcb.toHashCode();
    }
}
