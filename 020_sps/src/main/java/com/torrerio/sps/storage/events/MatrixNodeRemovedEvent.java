/*
 * Describes a node removed from a NodeMatrix by carrying the matrix and the node. The matrix is
 * both the EventObject source and a typed field.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.storage.NodeMatrix;

import java.util.EventObject;

public class MatrixNodeRemovedEvent<T> extends EventObject {
    private NodeMatrix<T> matrix;

    private T node;


    public MatrixNodeRemovedEvent(NodeMatrix<T> sourceMatrix, T removedNode) {
        // The source passed to EventObject is the same matrix that getMatrix returns.
        super(sourceMatrix);

        this.matrix = sourceMatrix;
        this.node = removedNode;
    }

    public NodeMatrix<T> getMatrix() {
        return matrix;
    }

    /**
     * 获取已被移除的节点
     */
    public T getNode() {
        return node;
    }
}
