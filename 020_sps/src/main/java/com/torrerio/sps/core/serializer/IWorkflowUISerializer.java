/*
 * Converts a workflow UI to and from an untyped serialized object.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.ui.IWorkflowUI;

public interface IWorkflowUISerializer {
	IWorkflowUI serializeFrom(Object sourceObject);

	Object serializeTo(IWorkflowUI target);
}
