/*
 * A parameter role whose value is read for a given workflow item.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.sps.core.workflow.IWorkflowItem;

public interface InlineParameter<T> extends InlineParameterRole<T> {
	T getValue(IWorkflowItem currentItem);

}
