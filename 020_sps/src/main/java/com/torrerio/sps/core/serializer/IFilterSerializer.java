/*
 * Converts filters to and from a serialized representation.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.IFilter;

public interface IFilterSerializer {
    IFilter<?> serializeFrom(Object data);

    Object serializeTo(IFilter<?> filter);
}
