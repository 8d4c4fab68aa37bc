/*
 * Describes a relation about to be removed from a NodeMatrix, carrying the matrix and the
 * IRelation. It extends plain EventObject, so unlike MatrixNodeRemovingEvent it holds no cancel
 * flag.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.storage.NodeMatrix;

import java.util.EventObject;

public class RelationRemovingEvent<T> extends EventObject {
    private NodeMatrix<T> matrix;

    private IRelation<T> relation;

    public RelationRemovingEvent(NodeMatrix<T> sourceMatrix, IRelation target) {
        super(sourceMatrix);
        this.matrix = sourceMatrix;
        this.relation = target;
    }

    public NodeMatrix<T> getMatrix() {
        return matrix;
    }

    public IRelation<T> getRelation() {
        return relation;
    }
}
