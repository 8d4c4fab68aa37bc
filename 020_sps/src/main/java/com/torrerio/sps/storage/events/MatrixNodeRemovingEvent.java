/*
 * Describes a node about to be removed from a NodeMatrix. It mirrors MatrixNodeAddingEvent: it
 * extends CancellationEvent and carries the matrix, the node and a cancel flag.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.core.events.CancellationEvent;
import com.torrerio.sps.storage.NodeMatrix;

public class MatrixNodeRemovingEvent<T> extends CancellationEvent {
    private NodeMatrix<T> matrix;

    private T node;


    public MatrixNodeRemovingEvent(NodeMatrix<T> sourceMatrix, T removingNode, boolean isCancel) {
        // The initial isCancel value goes to the superclass, which holds the flag.
        super(sourceMatrix, isCancel);
        this.matrix = sourceMatrix;
        this.node = removingNode;
    }

    public NodeMatrix<T> getMatrix() {
        return matrix;
    }

    /**
     * 获取即将被移除的节点
     */
    public T getNode() {
        return node;
    }
}
