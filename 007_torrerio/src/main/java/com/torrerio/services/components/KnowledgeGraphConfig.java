/*
 * Serializable configuration holder with no fields. Any two instances are equal.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 知识图谱配置
 */
public class KnowledgeGraphConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     */
    public KnowledgeGraphConfig() {
        super();
    }

    /**
     * 构造函数
     *
     * @param config KnowledgeGraphConfig
     */
    public KnowledgeGraphConfig(KnowledgeGraphConfig config) {
        // Rejects null with IllegalArgumentException; nothing is copied.
        if (null == config) {
            throw new IllegalArgumentException("parameter is null");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof KnowledgeGraphConfig)) {
            return false;
        }
        KnowledgeGraphConfig tmp = (KnowledgeGraphConfig) obj;
        // Nothing is appended, so isEquals returns true for every KnowledgeGraphConfig.
        return new EqualsBuilder()
                .isEquals();
    }

    @Override
    public int hashCode() {
        // With nothing appended, toHashCode returns the initial value 101 for every instance.
        return new HashCodeBuilder(101, 103)
                .toHashCode();
    }
}
