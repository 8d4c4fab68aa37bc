/*
 * Metadata of one dataflow service: feature metadata, a capabilities string and a url template.
 * New instances default to capabilities "broadcast,subscribe" and url "{ip}:{port}". createDefault
 * returns a copy, or fresh defaults for null, with these defaults filled in wherever the copy has
 * a blank value.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DataFlow服务元数据信息
 */
public class DataFlowServiceMetaData implements Serializable {
    private static final long serialVersionUID = 1453632821535141921L;

    public DataFlowFeatureMetaData featureMetaData;

    public String capabilities;

    public String url;

    public DataFlowServiceMetaData() {
        capabilities = "broadcast,subscribe";
        url = "{ip}:{port}";
    }

    /**
     * Copies the feature metadata through its copy constructor, while the two strings are taken
     * over as references.
     */
    public DataFlowServiceMetaData(DataFlowServiceMetaData setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Meta data cannot be null.");
        }
        if (setting.featureMetaData != null) {
            this.featureMetaData = new DataFlowFeatureMetaData(setting.featureMetaData);
        }
        this.capabilities = setting.capabilities;
        this.url = setting.url;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(featureMetaData)
                .append(url)
                .append(capabilities)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServiceMetaData)) {
            return false;
        }
        DataFlowServiceMetaData metaData = (DataFlowServiceMetaData) obj;
        return new EqualsBuilder()
                .append(featureMetaData, metaData.featureMetaData)
                .append(capabilities, metaData.capabilities)
                .append(url, metaData.url)
                .isEquals();
    }

    /**
     * Never changes its argument. For example, a setting with capabilities "" and url "host:8800"
     * yields a copy with capabilities "broadcast,subscribe" and url "host:8800". A whitespace-only
     * value counts as blank too.
     */
    public static DataFlowServiceMetaData createDefault(DataFlowServiceMetaData setting) {
        DataFlowServiceMetaData data;
        if (setting == null) {
            data = new DataFlowServiceMetaData();
        } else {
            data = new DataFlowServiceMetaData(setting);
        }
        if (StringUtils.isBlank(data.capabilities)) {
            data.capabilities = "broadcast,subscribe";
        }
        if (StringUtils.isBlank(data.url)) {
            data.url = "{ip}:{port}";
        }
        return data;
    }
}
