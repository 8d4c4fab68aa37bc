/*
 * Describes a node about to be added to a NodeMatrix by carrying the matrix and the node. It
 * extends CancellationEvent, so it also holds a cancel flag.
 */
package com.torrerio.sps.storage.events;

import com.torrerio.sps.core.events.CancellationEvent;
import com.torrerio.sps.storage.NodeMatrix;

public class MatrixNodeAddingEvent<T> extends CancellationEvent {
    private NodeMatrix<T> matrix;

    private T node;

    public MatrixNodeAddingEvent(NodeMatrix<T> sourceMatrix, T addingNode, boolean isCancel) {
        // The caller's initial isCancel value goes to the CancellationEvent constructor with the
        // matrix as source.
        super(sourceMatrix, isCancel);
        this.matrix = sourceMatrix;
        this.node = addingNode;
    }

    public NodeMatrix<T> getMatrix() {
        return matrix;
    }

    /**
     * 获取即将被添加的节点
     */
    public T getNode() {
        return node;
    }
}
