/*
 * Implements the relation-serializer factory interface with a create method that returns null for
 * any relation passed to it.
 */
package com.torrerio.sps.core.serializer.xml;

import com.torrerio.sps.core.serializer.IRelationSerializer;
import com.torrerio.sps.core.serializer.IRelationSerializerFactory;
import com.torrerio.sps.core.workflow.IRelation;

public class XmlRelationSerializerFactory implements IRelationSerializerFactory {

    @Override
    public IRelationSerializer create(IRelation relation) {
        return null;
    }

}
