/*
 * Deprecated report setting extended with a Status outcome. The constructor copies a
 * ReporterSetting, which must not be null, and then attaches the status.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Deprecated
public class ReporterInfo extends ReporterSetting {

    public static enum Status {
        OK,
        // 通信不正常
        COMMUNICATION_ERROR,
        // 无效的 token
        INVALID_TOKEN,
        // 集群服务错误
        CLUSTER_SERVICE_ERROR,
        // 通信地址无效
        INVALID_ADDRESS
    }

    public Status status;

    public ReporterInfo(ReporterSetting setting, Status status) {
        super(setting);
        this.status = status;
    }

    public ReporterInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // This rejects null and plain ReporterSetting objects.
        if (!(obj instanceof ReporterInfo)) {
            return false;
        }
        // Parent fields are compared through ReporterSetting.equals, then status. hashCode mirrors
        // this by appending the parent hash before status.
        return super.equals(obj)
                && new EqualsBuilder().append(this.status, ((ReporterInfo) obj).status).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1412241759, 1412241761).appendSuper(super.hashCode()).append(this.status)
                .toHashCode();
    }

}
