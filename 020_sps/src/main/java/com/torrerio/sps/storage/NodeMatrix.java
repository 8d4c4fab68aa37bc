/*
 * Keeps an insertion-ordered list of nodes and a list of directed relations between them, and
 * notifies registered listeners of each change. A relation can only be added once both of its
 * endpoints are nodes. addRelation calls the relation's connect and keeps the relation only if
 * that returns true; removeRelation calls disconnect before dropping it. Removing a node first
 * removes the relations that touch it. Node and relation methods synchronize on the matrix, and
 * every query builds a new list, so callers never hold the internal lists.
 */
package com.torrerio.sps.storage;

import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.storage.events.MatrixNodeAddedEvent;
import com.torrerio.sps.storage.events.MatrixNodeAddedListener;
import com.torrerio.sps.storage.events.MatrixNodeAddingEvent;
import com.torrerio.sps.storage.events.MatrixNodeAddingListener;
import com.torrerio.sps.storage.events.MatrixNodeRemovedEvent;
import com.torrerio.sps.storage.events.MatrixNodeRemovedListener;
import com.torrerio.sps.storage.events.MatrixNodeRemovingEvent;
import com.torrerio.sps.storage.events.MatrixNodeRemovingListener;
import com.torrerio.sps.storage.events.RelationAddedEvent;
import com.torrerio.sps.storage.events.RelationAddedListener;
import com.torrerio.sps.storage.events.RelationRemovedEvent;
import com.torrerio.sps.storage.events.RelationRemovedListener;
import com.torrerio.sps.storage.events.RelationRemovingEvent;
import com.torrerio.sps.storage.events.RelationRemovingListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * 节点关系矩阵：保存节点（按加入顺序）和节点之间的有向关系。
 * <p>
 * 加入关系时调用关系的 connect，移除时调用 disconnect；节点和关系的增删都会通知监听者，
 * 节点的"正在添加/正在移除"事件可被监听者取消。
 * </p>
 */
public class NodeMatrix<T> {

    /**
     * Nodes in insertion order; contains and remove use equals, so two equal nodes are never both
     * held.
     */
    private final List<T> nodes = new ArrayList<>();

    /**
     * Relations in insertion order; addRelation rejects one equal to a relation already held.
     */
    private final List<IRelation<T>> relations = new ArrayList<>();

    /**
     * One list holds listeners of all eight kinds, keyed by listener class; getListeners returns a
     * fresh array, so a listener may add or remove listeners during a notification without
     * disturbing the loop in progress.
     */
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * 添加节点。空节点、已存在的节点或被监听者取消时返回 false。
     */
    public synchronized boolean addNode(T node) {
        // Null and duplicates are rejected before any listener hears of the node.
        if (node == null || nodes.contains(node)) {
            return false;
        }
        // The event starts uncancelled and the flag is read only after the loop, so every adding
        // listener runs even after one of them cancels.
        MatrixNodeAddingEvent<T> addingEvent = new MatrixNodeAddingEvent<>(this, node, false);
        for (MatrixNodeAddingListener<T> listener : listenerList.getListeners(MatrixNodeAddingListener.class)) {
            listener.matrixNodeAdding(addingEvent);
        }
        if (addingEvent.isCancel()) {
            return false;
        }
        // The node is stored before the added listeners run, so they already see it in getNodes.
        nodes.add(node);
        MatrixNodeAddedEvent<T> addedEvent = new MatrixNodeAddedEvent<>(this, node);
        for (MatrixNodeAddedListener<T> listener : listenerList.getListeners(MatrixNodeAddedListener.class)) {
            listener.matrixNodeAdded(addedEvent);
        }
        return true;
    }

    /**
     * 移除节点及与其相连的全部关系。节点不存在或被监听者取消时返回 false。
     */
    public synchronized boolean removeNode(T node) {
        // A node that is not held returns false and fires no events.
        if (node == null || !nodes.contains(node)) {
            return false;
        }
        // As with adding, all removing listeners run before the cancel flag decides; a cancelled
        // removal leaves the node and its relations untouched.
        MatrixNodeRemovingEvent<T> removingEvent = new MatrixNodeRemovingEvent<>(this, node, false);
        for (MatrixNodeRemovingListener<T> listener : listenerList.getListeners(MatrixNodeRemovingListener.class)) {
            listener.matrixNodeRemoving(removingEvent);
        }
        if (removingEvent.isCancel()) {
            return false;
        }
        // Iterates over a copy because removeRelation changes relations; endpoints are compared
        // with ==, so only relations that hold this very node object are removed.
        for (IRelation<T> relation : new ArrayList<>(relations)) {
            if (relation.getFrom() == node || relation.getTo() == node) {
                // Each of these fires the relation removing and removed events before the node's
                // removed event.
                removeRelation(relation);
            }
        }
        nodes.remove(node);
        MatrixNodeRemovedEvent<T> removedEvent = new MatrixNodeRemovedEvent<>(this, node);
        for (MatrixNodeRemovedListener<T> listener : listenerList.getListeners(MatrixNodeRemovedListener.class)) {
            listener.matrixNodeRemoved(removedEvent);
        }
        return true;
    }

    /**
     * 添加关系。两端必须已是矩阵中的节点；关系的 connect 失败时不加入。
     */
    public synchronized boolean addRelation(IRelation<T> relation) {
        // Both endpoints must already be nodes; e.g. with nodes A and B held, a relation from A to
        // C returns false without connect being called.
        if (relation == null || relations.contains(relation)
                || !nodes.contains(relation.getFrom()) || !nodes.contains(relation.getTo())) {
            return false;
        }
        // connect runs only after every check passes; when it returns false nothing is stored and
        // no event fires.
        if (!relation.connect()) {
            return false;
        }
        relations.add(relation);
        RelationAddedEvent<T> addedEvent = new RelationAddedEvent<>(this, relation);
        for (RelationAddedListener<T> listener : listenerList.getListeners(RelationAddedListener.class)) {
            listener.relationAdded(addedEvent);
        }
        return true;
    }

    /**
     * 移除关系，并调用关系的 disconnect。
     */
    public synchronized boolean removeRelation(IRelation<T> relation) {
        if (relation == null || !relations.contains(relation)) {
            return false;
        }
        // Unlike the node events, this event is built without a cancel flag and nothing is checked
        // afterwards, so the removal goes ahead whatever the listeners do.
        RelationRemovingEvent<T> removingEvent = new RelationRemovingEvent<>(this, relation);
        for (RelationRemovingListener<T> listener : listenerList.getListeners(RelationRemovingListener.class)) {
            listener.relationRemoving(removingEvent);
        }
        relation.disconnect();
        relations.remove(relation);
        // The removed event carries the two endpoints rather than the relation itself.
        RelationRemovedEvent<T> removedEvent = new RelationRemovedEvent<>(this, relation.getFrom(), relation.getTo());
        for (RelationRemovedListener<T> listener : listenerList.getListeners(RelationRemovedListener.class)) {
            listener.relationRemoved(removedEvent);
        }
        return true;
    }

    /**
     * 移除两节点之间的全部关系，有关系被移除时返回 true。
     */
    public synchronized boolean removeRelations(T from, T to) {
        boolean removed = false;
        // getRelations returns a new list, so removing while looping is fine; the |= keeps true
        // once any removal succeeds, e.g. two relations from A to B give true and none give false.
        for (IRelation<T> relation : getRelations(from, to)) {
            removed |= removeRelation(relation);
        }
        return removed;
    }

    public synchronized List<T> getNodes() {
        return new ArrayList<>(nodes);
    }

    /**
     * 没有任何指向它的关系的节点
     */
    public synchronized List<T> getLeadingNodes() {
        // Rescans every relation for each node; a node with no relations at all shows up both here
        // and among the end nodes.
        List<T> result = new ArrayList<>();
        for (T node : nodes) {
            if (getRelationsTo(node).isEmpty()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 没有任何从它出发的关系的节点
     */
    public synchronized List<T> getEndNodes() {
        List<T> result = new ArrayList<>();
        for (T node : nodes) {
            if (getRelationsFrom(node).isEmpty()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 直接前驱节点，不重复
     */
    public synchronized List<T> getFromNodes(T node) {
        // Several relations from the same predecessor yield it once, in the order of the first
        // such relation; duplicates are found with equals.
        List<T> result = new ArrayList<>();
        for (IRelation<T> relation : getRelationsTo(node)) {
            if (!result.contains(relation.getFrom())) {
                result.add(relation.getFrom());
            }
        }
        return result;
    }

    /**
     * 直接后继节点，不重复
     */
    public synchronized List<T> getToNodes(T node) {
        // Same as getFromNodes but over outgoing relations, e.g. two relations from A to B plus
        // one from A to C give [B, C].
        List<T> result = new ArrayList<>();
        for (IRelation<T> relation : getRelationsFrom(node)) {
            if (!result.contains(relation.getTo())) {
                result.add(relation.getTo());
            }
        }
        return result;
    }

    public synchronized List<IRelation<T>> getRelations() {
        return new ArrayList<>(relations);
    }

    /**
     * Endpoints are compared by reference; because nodes are never null, a null argument matches
     * nothing.
     */
    public synchronized List<IRelation<T>> getRelations(T from, T to) {
        List<IRelation<T>> result = new ArrayList<>();
        for (IRelation<T> relation : relations) {
            if (relation.getFrom() == from && relation.getTo() == to) {
                result.add(relation);
            }
        }
        return result;
    }

    public synchronized List<IRelation<T>> getRelationsFrom(T from) {
        List<IRelation<T>> result = new ArrayList<>();
        for (IRelation<T> relation : relations) {
            if (relation.getFrom() == from) {
                result.add(relation);
            }
        }
        return result;
    }

    public synchronized List<IRelation<T>> getRelationsTo(T to) {
        List<IRelation<T>> result = new ArrayList<>();
        for (IRelation<T> relation : relations) {
            if (relation.getTo() == to) {
                result.add(relation);
            }
        }
        return result;
    }

    /**
     * The listener methods do not lock the matrix; EventListenerList guards its own add and
     * remove.
     */
    public void addMatrixNodeAddingListener(MatrixNodeAddingListener<T> listener) {
        listenerList.add(MatrixNodeAddingListener.class, listener);
    }

    public void removeMatrixNodeAddingListener(MatrixNodeAddingListener<T> listener) {
        listenerList.remove(MatrixNodeAddingListener.class, listener);
    }

    public void addMatrixNodeAddedListener(MatrixNodeAddedListener<T> listener) {
        listenerList.add(MatrixNodeAddedListener.class, listener);
    }

    public void removeMatrixNodeAddedListener(MatrixNodeAddedListener<T> listener) {
        listenerList.remove(MatrixNodeAddedListener.class, listener);
    }

    public void addMatrixNodeRemovingListener(MatrixNodeRemovingListener<T> listener) {
        listenerList.add(MatrixNodeRemovingListener.class, listener);
    }

    public void removeMatrixNodeRemovingListener(MatrixNodeRemovingListener<T> listener) {
        listenerList.remove(MatrixNodeRemovingListener.class, listener);
    }

    public void addMatrixNodeRemovedListener(MatrixNodeRemovedListener<T> listener) {
        listenerList.add(MatrixNodeRemovedListener.class, listener);
    }

    public void removeMatrixNodeRemovedListener(MatrixNodeRemovedListener<T> listener) {
        listenerList.remove(MatrixNodeRemovedListener.class, listener);
    }

    public void addRelationAddedListener(RelationAddedListener<T> listener) {
        listenerList.add(RelationAddedListener.class, listener);
    }

    public void removeRelationAddedListener(RelationAddedListener<T> listener) {
        listenerList.remove(RelationAddedListener.class, listener);
    }

    public void addRelationRemovingListener(RelationRemovingListener<T> listener) {
        listenerList.add(RelationRemovingListener.class, listener);
    }

    public void removeRelationRemovingListener(RelationRemovingListener<T> listener) {
        listenerList.remove(RelationRemovingListener.class, listener);
    }

    public void addRelationRemovedListener(RelationRemovedListener<T> listener) {
        listenerList.add(RelationRemovedListener.class, listener);
    }

    public void removeRelationRemovedListener(RelationRemovedListener<T> listener) {
        listenerList.remove(RelationRemovedListener.class, listener);
    }
}
