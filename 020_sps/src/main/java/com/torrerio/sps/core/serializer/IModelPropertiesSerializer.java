/*
 * Converts model properties between the in-memory object and serialized data.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.sps.core.workflow.impls.ModelProperties;

public interface IModelPropertiesSerializer {

    ModelProperties serializeFrom(Object data);

    Object serializeTo(ModelProperties properties);

}
