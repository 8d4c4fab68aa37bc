/*
 * Holds one streaming service's settings: a name, an enabled flag, a JSON config path and a string
 * of enabled components. Instances serialize with a fixed version id and can be copied field by
 * field. They compare and hash on all four fields, so two settings with equal values count as one
 * key in a hash set or map.
 */
package com.torrerio.processing.jobserver.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StreamingServiceSetting implements Serializable {
    private static final long serialVersionUID = -6986891987261553894L;
    public String serviceName; //流服务名称
    public boolean enabled = true;//该服务启用状态
    public String configJsonPath;//对应json配置文件，路径
    public String streamingComponentStates; //启用组件集合

    /**
     * Leaves the three strings null and enabled at its field default of true.
     */
    public StreamingServiceSetting() {
    }

    /**
     * Copies all four fields; the strings are shared, which is harmless because String is
     * immutable. A null source throws IllegalArgumentException rather than a NullPointerException.
     */
    public StreamingServiceSetting(StreamingServiceSetting streamingServiceSetting) {
        if (streamingServiceSetting == null) {
            throw new IllegalArgumentException("StreamingServiceSetting cannot be null.");
        }
        this.serviceName = streamingServiceSetting.serviceName;
        this.configJsonPath = streamingServiceSetting.configJsonPath;
        this.enabled = streamingServiceSetting.enabled;
        this.streamingComponentStates = streamingServiceSetting.streamingComponentStates;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(serviceName)
                .append(configJsonPath)
                .append(enabled)
                .append(streamingComponentStates)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // instanceof rejects null and also admits subclasses, so a subclass instance with the same
        // four values is equal.
        if (!(obj instanceof StreamingServiceSetting)) return false;
        StreamingServiceSetting other = (StreamingServiceSetting) obj;
        return new EqualsBuilder()
                .append(serviceName, other.serviceName)
                .append(configJsonPath, other.configJsonPath)
                .append(enabled, other.enabled)
                .append(streamingComponentStates, other.streamingComponentStates)
                .isEquals();
    }
}
