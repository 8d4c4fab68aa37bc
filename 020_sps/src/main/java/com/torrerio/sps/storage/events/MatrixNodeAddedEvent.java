/*
 * Describes a node added to a NodeMatrix by carrying the matrix and the node. The matrix is both
 * the EventObject source and a typed field.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.storage.NodeMatrix;

import java.util.EventObject;

public class MatrixNodeAddedEvent<T> extends EventObject {
    private NodeMatrix<T> matrix;


    private T node;

    public MatrixNodeAddedEvent(NodeMatrix<T> sourceMatrix, T addedNode) {
        super(sourceMatrix);
        // The matrix is kept in a typed field as well, so getMatrix returns NodeMatrix<T> without
        // casting getSource.
        this.matrix = sourceMatrix;
        this.node = addedNode;
    }

    public NodeMatrix<T> getMatrix() {
        return matrix;
    }

    /**
     * 获取已被添加的节点
     */
    public T getNode() {
        return node;
    }
}
