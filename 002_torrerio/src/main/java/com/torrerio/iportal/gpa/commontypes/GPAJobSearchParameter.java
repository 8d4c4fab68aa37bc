/*
 * Search filter for GPA jobs, extending SearchParameter with a user name, tool id, job ids and a
 * sort key, and giving the class value-based equality.
 */
package com.torrerio.iportal.gpa.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GPAJobSearchParameter extends SearchParameter {
    /**
     * Fixes the serialization identity; jobIds is transient, so after Java deserialization it is
     * null.
     */
    private static final long serialVersionUID = 5683731841476995241L;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 工具名
     */
    public String toolId;
    /**
     * jobIds
     * transient 字段，当序列化时，忽略该字段
     */
    public transient List<String> jobIds;

    public enum GPAJobOrderBy {
        /**
         * 用户名
         */
        USERNAME,
        /**
         * 创建时间
         */
        CREATETIME
    }

    /**
     * 用于对查询的历史任务进行排序
     */
    public GPAJobOrderBy orderBy;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GPAJobSearchParameter parameter = (GPAJobSearchParameter) o;
        // Equality covers the superclass state plus userName, toolId, jobIds and orderBy, the same
        // fields hashed below, so equal objects hash alike.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(userName, parameter.userName)
                .append(toolId, parameter.toolId)
                .append(jobIds, parameter.jobIds)
                .append(orderBy, parameter.orderBy)
                .build();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd; the transient jobIds still takes part in
        // the hash.
        return new HashCodeBuilder(1011, 1013)
                .appendSuper(super.hashCode())
                .append(userName)
                .append(toolId)
                .append(orderBy)
                .append(jobIds)
                .hashCode();
    }
}
