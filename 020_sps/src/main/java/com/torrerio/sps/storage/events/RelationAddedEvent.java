/*
 * Describes a relation added to a NodeMatrix. Unlike the node events, it carries the whole
 * IRelation object rather than a bare node.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.storage.NodeMatrix;

import java.util.EventObject;

public class RelationAddedEvent<T> extends EventObject {

    private NodeMatrix<T> matrix;

    private IRelation<T> relation;

    public RelationAddedEvent(NodeMatrix<T> sourceMatrix, IRelation<T> target) {
        // The matrix becomes the EventObject source and is also kept in a typed field for
        // getMatrix.
        super(sourceMatrix);
        this.matrix = sourceMatrix;
        this.relation = target;
    }

    public NodeMatrix<T> getMatrix() {
        return this.matrix;
    }

    public IRelation<T> getRelation() {
        return relation;
    }
}
