/*
 * Settings a node uses to report to a master: addresses, cluster alias, token, node id and feature
 * switches, as public fields. Each fluent method sets one field and returns this, so a setting can
 * be built in one chained expression. The copy constructor copies all nine fields and rejects
 * null. equals and hashCode cover the same nine fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReporterSetting {

    // 主控汇报地址。
    public String address;

    // 集群简称
    public String clusterAlias;

    // 本地服务地址
    public String localAddress;

    // 是否启用
    public boolean enabled;

    // 访问 manager 需要的 token
    public String token;

    // iServer 标识
    public String iserverId;

    // whether enable tile worker
    public boolean isTileWorker = false;

    // 是否使用主控的存储配置
    public boolean applyRepositorySettingOfMaster = false;

    // whether enable spark worker
    public boolean enabledSparkWork;

    /**
     * Example: new ReporterSetting().address(a).token(t).enabled(true) returns the same object
     * with three fields set.
     */
    public ReporterSetting address(String address) {
        this.address = address;
        return this;
    }

    public ReporterSetting clusterAlias(String clusterAlias) {
        this.clusterAlias = clusterAlias;
        return this;
    }

    public ReporterSetting token(String token) {
        this.token = token;
        return this;
    }

    public ReporterSetting iserverId(String ID) {
        this.iserverId = ID;
        return this;
    }

    public ReporterSetting localAddress(String address) {
        this.localAddress = address;
        return this;
    }

    public ReporterSetting enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ReporterSetting isTileWorker(boolean isTileWorker) {
        this.isTileWorker = isTileWorker;
        return this;
    }

    public ReporterSetting applyRepositorySettingOfMaster(boolean applyRepositorySettingOfMaster) {
        this.applyRepositorySettingOfMaster = applyRepositorySettingOfMaster;
        return this;
    }

    public ReporterSetting enabledSparkWork(boolean enabledSparkWork) {
        this.enabledSparkWork = enabledSparkWork;
        return this;
    }

    public ReporterSetting() {
    }

    /**
     * ReporterInfo's constructor passes its source here, so a null source fails with
     * IllegalArgumentException there too.
     */
    public ReporterSetting(ReporterSetting reporterSetting) {
        if (reporterSetting == null) {
            throw new IllegalArgumentException();
        }
        this.address = reporterSetting.address;
        this.clusterAlias = reporterSetting.clusterAlias;
        this.localAddress = reporterSetting.localAddress;
        this.enabled = reporterSetting.enabled;
        this.token = reporterSetting.token;
        this.iserverId = reporterSetting.iserverId;
        this.isTileWorker = reporterSetting.isTileWorker;
        this.applyRepositorySettingOfMaster = reporterSetting.applyRepositorySettingOfMaster;
        this.enabledSparkWork = reporterSetting.enabledSparkWork;
    }

    @Override
    public boolean equals(Object obj) {
        // && binds tighter than ||, so this reads as identity, or else both checks passing.
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // ReporterSetting extends Object directly, so the first operand is true and Object.equals
        // is never called. Equality rests on fieldsEqual alone.
        return ReporterSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        // instanceof also rejects null. It lets a subclass such as ReporterInfo pass when only
        // these nine fields are compared.
        if (!(obj instanceof ReporterSetting)) {
            return false;
        }
        ReporterSetting reporterSetting = (ReporterSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.address, reporterSetting.address);
        builder.append(this.clusterAlias, reporterSetting.clusterAlias);
        builder.append(this.localAddress, reporterSetting.localAddress);
        builder.append(this.enabled, reporterSetting.enabled);
        builder.append(this.token, reporterSetting.token);
        builder.append(this.iserverId, reporterSetting.iserverId);
        builder.append(this.isTileWorker, reporterSetting.isTileWorker);
        builder.append(this.applyRepositorySettingOfMaster, reporterSetting.applyRepositorySettingOfMaster);
        builder.append(this.enabledSparkWork, reporterSetting.enabledSparkWork);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // This hashes the same nine fields that fieldsEqual compares, so equal settings always
        // hash equally.
        HashCodeBuilder builder = new HashCodeBuilder(1304091431, 1304091433);
        builder.append(this.address);
        builder.append(this.clusterAlias);
        builder.append(this.localAddress);
        builder.append(this.enabled);
        builder.append(this.token);
        builder.append(this.iserverId);
        builder.append(this.isTileWorker);
        builder.append(this.applyRepositorySettingOfMaster);
        builder.append(this.enabledSparkWork);
        return builder.toHashCode();
    }

}
