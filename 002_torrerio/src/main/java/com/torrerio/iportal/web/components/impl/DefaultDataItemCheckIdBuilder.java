/*
 * Derives an item's check id by hashing its MD5 and type with HashCodeBuilder, so items with equal
 * MD5 and type get equal ids.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.components.DataItemCheckIdBuilder;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DefaultDataItemCheckIdBuilder implements DataItemCheckIdBuilder {

    @Override
    public int buildId(DataItem dataItem) {
        return new HashCodeBuilder().append(dataItem.MD5).append(dataItem.type).hashCode();
    }

}
