/*
 * Describes a relation removed from a NodeMatrix. It carries the relation's two endpoint nodes,
 * fromNode and toNode, rather than an IRelation object.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.storage.NodeMatrix;

import java.util.EventObject;

public class RelationRemovedEvent<T> extends EventObject {

    private NodeMatrix<T> matrix;

    private T fromNode;
    private T toNode;

    /**
     * Endpoints are stored in the order given, so getFromNode and getToNode return them as passed.
     */
    public RelationRemovedEvent(NodeMatrix sourceMatrix, T fromNode, T toNode) {
        super(sourceMatrix);
        this.matrix = sourceMatrix;
        this.fromNode = fromNode;
        this.toNode = toNode;
    }

    public NodeMatrix<T> getMatrix() {
        return matrix;
    }

    public T getFromNode() {
        return fromNode;
    }

    public T getToNode() {
        return toNode;
    }
}
