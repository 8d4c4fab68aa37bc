/*
 * A workflow item carrying one typed value, described by a single data definition and supplied by
 * a single value provider.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;

public interface ISingleDataItem<T> extends IWorkflowItem {
    ISingleDataDefinition<T> getDataDefinition();

    ISingleValueProvider getValueProvider();
}
