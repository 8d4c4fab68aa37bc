/*
 * Base class for data feature analyzers; it holds the DataItem being analyzed and rejects null at
 * construction, so subclasses can use the field freely.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataItem;

public abstract class AbstractDataFeatureAnalyzer<T> implements DataFeatureAnalyzer<T> {
    protected DataItem dataItem;

    public AbstractDataFeatureAnalyzer(DataItem dataItem) {
        if (dataItem == null) {
            throw new IllegalArgumentException("dataItem can not be null !");
        }
        this.dataItem = dataItem;
    }

}
