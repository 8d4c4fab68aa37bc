/*
 * Extends the general datasource connection description with a Kerberos login flag and an optional
 * HBase Kerberos setting for big-data sources. The copy constructor lets the parent copy its own
 * fields, then deep-copies the Kerberos setting and copies the flag, and copy() delegates to it.
 * equals and hashCode cover both the inherited connection fields and the two fields added here.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 连接大数据数据源的服务。
 * <p>
 * 该类主要用于设置数据源的连接信息，在对数据源进行增加时会用到。
 */
public class HadoopDatasourceConnectionInfo extends DatasourceConnectionInfo {

    private static final long serialVersionUID = 2303360883219770388L;

    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * Kerberos认证方式登录：true 不通过Kerberos认证方式登录：false
     */
    public boolean authentication = false;

    /**
     * Hbase 数据源的 kerberos 设置
     */
    public HBaseKerberosSetting hbaseKerberosSetting;

    /**
     * 默认构造函数
     */
    public HadoopDatasourceConnectionInfo() {
    }

    /**
     * 复制构造函数
     *
     * @param datasourceConnectionInfo 待复制的 HadoopDatasourceConnectionInfo 对象
     */
    public HadoopDatasourceConnectionInfo(HadoopDatasourceConnectionInfo datasourceConnectionInfo) {
        // Java requires the parent constructor call first, so the null check below runs only after
        // that call has returned.
        super(datasourceConnectionInfo);
        if (datasourceConnectionInfo == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    HadoopDatasourceConnectionInfo.class.getName()));
        }
        // A fresh HBaseKerberosSetting is made so editing the copy's paths leaves the source
        // untouched; a null setting simply stays null.
        if (datasourceConnectionInfo.hbaseKerberosSetting != null){
            this.hbaseKerberosSetting = new HBaseKerberosSetting(datasourceConnectionInfo.hbaseKerberosSetting);
        }
        this.authentication = datasourceConnectionInfo.authentication;

    }

    @Override
    public int hashCode() {
        // The inherited connection fields are hashed together with the Kerberos setting and flag,
        // the same fields equals compares.
        HashCodeBuilder hcb = new HashCodeBuilder(7, 9).append(alias).append(dataBase).append(driver)
                .append(password).append(server).append(user).append(connect).append(exclusive)
                .append(openLinkTable).append(readOnly).append(hbaseKerberosSetting).append(authentication);
        // engineType enters the hash by its name and only when it is not null, so a missing engine
        // type adds nothing to the code.
        if (engineType != null) {
            hcb.append(engineType.name());
        }
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof lets a subclass instance compare equal on these fields; null has already been
        // handled above.
        if (!(obj instanceof HadoopDatasourceConnectionInfo)) {
            return false;
        }
        HadoopDatasourceConnectionInfo info = (HadoopDatasourceConnectionInfo) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder().append(alias, info.alias).append(dataBase, info.dataBase)
                .append(driver, info.driver).append(engineType, info.engineType).append(password, info.password)
                .append(server, info.server).append(user, info.user).append(connect, info.connect)
                .append(exclusive, info.exclusive).append(openLinkTable, info.openLinkTable).append(readOnly, info.readOnly)
                .append(hbaseKerberosSetting, info.hbaseKerberosSetting).append(authentication, info.authentication);
        return equalsBuilder.isEquals();
    }

    /**
     * 复制
     *
     * @return 一个新的连接信息
     */
    @Override
    public HadoopDatasourceConnectionInfo copy() {
        return new HadoopDatasourceConnectionInfo(this);
    }
}
