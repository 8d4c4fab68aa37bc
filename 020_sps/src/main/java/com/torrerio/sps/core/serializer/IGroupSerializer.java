/*
 * Converts group items to and from serialized data, reading within a given workflow.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.IWorkflow;

public interface IGroupSerializer {
    IGroupItem serializeFrom(IWorkflow workflow, Object data);

    Object serializeTo(IGroupItem groupItem);
}
