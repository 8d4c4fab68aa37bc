/*
 * Adds component filters (types, labels, an enable flag and an init-on-create flag) and an
 * ordering choice to SearchParameter. Equality and hashing are layered on the inherited ones.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 组件搜索参数类
 */
public class ComponentSearchParameter extends SearchParameter {
    /**
     * @brief 组件类型与组件标签，
     * 其中 types 和 labels 是多选。
     */
    public String[] types;
    public String[] labels;

    /**
     * 控制结果是否根据组件名称排序。
     */
    public enum OrderBy {
        COMPONENTNAME
    }

    public OrderBy orderBy;

    /**
     * @brief 是否只过滤启用状态的组件。
     */
    public Boolean enable;

    /**
     * @brief 是否只过滤组件配置时初始化创建的组件。
     */
    public Boolean initOnCreate;

    @Override
    public int hashCode() {
        // appendSuper folds in the inherited hash before the arrays, which are hashed element by
        // element to match equals.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2022041415, 2022041419).appendSuper(super.hashCode())
                .append(types).append(labels).append(orderBy).append(enable).append(initOnCreate);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ComponentSearchParameter)) {
            return false;
        }
        ComponentSearchParameter obj2 = (ComponentSearchParameter) obj;
        // The inherited equals result is folded in first, so a mismatch there makes the whole
        // comparison false even when the five own fields match.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.types, obj2.types)
                .append(this.labels, obj2.labels).append(this.orderBy, obj2.orderBy).append(this.enable, obj2.enable)
                .append(this.initOnCreate, obj2.initOnCreate).isEquals();
    }
    
}
