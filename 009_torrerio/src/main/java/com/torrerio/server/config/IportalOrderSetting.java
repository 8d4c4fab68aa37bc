/*
 * Sort order of a portal list: the field to sort by and the direction, using
 * SearchParameter.OrderType. The copy constructor, equals, hashCode and toString work over these
 * two fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.SearchParameter;
import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 列表的排序：排序字段和升降序。
 */
public class IportalOrderSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orderField;
    public SearchParameter.OrderType orderType;

    public IportalOrderSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalOrderSetting(IportalOrderSetting source) {
        // A null source leaves both fields null, so no sort field or direction is set.
        if (source == null) {
            return;
        }
        this.orderField = source.orderField;
        // The field name is a String and the direction is an enum constant, so neither can be
        // changed through the copy and the copy is fully independent.
        this.orderType = source.orderType;
    }

    @Override
    public boolean equals(Object obj) {
        // Two orders are equal when the class, the field name and the direction all match.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
