/*
 * Converts a workflow's simple environment to and from a serialized form. Reading also needs the
 * owning workflow.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;

public interface IEnvironmentSerializer {

    ISimpleEnvironment serializeFrom(IWorkflow workflow, Object data);

    Object serializeTo(ISimpleEnvironment environment);
}
