/*
 * Holds the items of one workflow as nodes of a NodeMatrix graph and gives each a string id
 * through an IdMap. addWorkflowItem and removeWorkflowItem keep the matrix, the id map and each
 * item's workflow back-reference in step, and a call to the id map follows only a matrix change
 * that succeeded. Queries read the matrix and turn its lists into arrays, with some filtered down
 * to process items or the processes they wrap. A single inner forwarder listens to the matrix. It
 * turns node events into WorkflowChangeEvents for WorkflowChangeListeners, and it passes relation
 * events unchanged to the relation listeners registered here.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.events.WorkflowChangeEvent;
import com.torrerio.sps.core.events.WorkflowChangeListener;
import com.torrerio.sps.core.utils.ClassUtils;
import com.torrerio.sps.core.utils.IdMap;
import com.torrerio.sps.core.utils.ListUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.IWorkflowModel;
import com.torrerio.sps.storage.NodeMatrix;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowModelImpl implements IWorkflowModel {

    private final static Logger logger = LoggerFactory.getLogger(WorkflowModelImpl.class);
    /**
     * Decides which items belong to the model and how they are linked; every graph query reads
     * from it.
     */
    private NodeMatrix<IWorkflowItem> nodeMatrix;
    /**
     * Maps ids to items and back; it must only hold items that are also in nodeMatrix.
     */
    private IdMap<IWorkflowItem> idMap;
    private IWorkflow workflow;
    /**
     * Only stored here and returned by getCapability; nothing in this class limits the number of
     * items by it.
     */
    private int capability;
    /**
     * Holds WorkflowChangeListeners and the three relation listener kinds, each keyed by its
     * listener class.
     */
    private EventListenerList listenerList = new EventListenerList();
    /**
     * One forwarder instance serves all seven matrix listener interfaces. As an inner class it
     * reaches this model's workflow and listenerList.
     */
    private NodeEventForwarder listener;

    public WorkflowModelImpl(IWorkflow workflow) {
        // A capability of 100 is used when none is given.
        this(workflow, 100);
    }

    public WorkflowModelImpl(IWorkflow workflow, int capability) {
        this.workflow = workflow;
        this.nodeMatrix = new NodeMatrix<>();
        this.capability = capability;
        this.idMap = new IdMap<>();
        // Must run after nodeMatrix is created, since it registers the forwarder on that matrix.
        registerListeners();
    }

    private void registerListeners() {
        listener = new NodeEventForwarder();
        nodeMatrix.addMatrixNodeAddingListener(listener);
        nodeMatrix.addMatrixNodeAddedListener(listener);
        nodeMatrix.addMatrixNodeRemovingListener(listener);
        nodeMatrix.addMatrixNodeRemovedListener(listener);
        nodeMatrix.addRelationAddedListener(listener);
        nodeMatrix.addRelationRemovingListener(listener);
        nodeMatrix.addRelationRemovedListener(listener);
    }


    @Override
    public IWorkflow getWorkflow() {
        return this.workflow;
    }

    @Override
    public String getId(IWorkflowItem workflowItem) {
        return idMap.getId(workflowItem);
    }

    @Override
    public String getAvailableId(String id) {
        return idMap.getAvailableId(id);
    }

    @Override
    public void refreshItemId(IWorkflowItem workflowItem) {
        // 按对象当前的Id重新登记
        this.idMap.resetObjectKey(workflowItem, workflowItem.getId());
    }

    @Override
    public IWorkflowItem getItem(String id) {
        return idMap.getObject(id);
    }

    @Override
    public IWorkflowItem[] getItems() {
        // Each query returns a new array built from the matrix list, so resizing or refilling it
        // does not touch the graph.
        return Optional.ofNullable(this.nodeMatrix.getNodes()).get().toArray(new IWorkflowItem[0]);
    }

    @Override
    public IWorkflowItem[] getLeadingItems() {
        return this.nodeMatrix.getLeadingNodes().toArray(new IWorkflowItem[0]);
    }

    @Override
    public IWorkflowItem[] getEndItems() {
        return this.nodeMatrix.getEndNodes().toArray(new IWorkflowItem[0]);
    }

    @Override
    public IWorkflowItem[] getPreItems(IWorkflowItem item) {
        return this.nodeMatrix.getFromNodes(item).toArray(new IWorkflowItem[0]);
    }

    @Override
    public IWorkflowItem[] getNextItems(IWorkflowItem item) {
        return this.nodeMatrix.getToNodes(item).toArray(new IWorkflowItem[0]);
    }

    @Override
    public IWorkflowItem[] getItems(Class type) {
        // A class outside the IWorkflowItem hierarchy, such as String.class, gives an empty array
        // at once. A null type throws NullPointerException here.
        if (!IWorkflowItem.class.isAssignableFrom(type)) {
            return new IWorkflowItem[0];
        }
        List<IWorkflowItem> list = new ArrayList<>();
        for (IWorkflowItem workflowItem : this.getItems()) {
            // Matching is by assignability, so passing an interface or superclass returns every
            // item whose class implements or extends it.
            if (this.isOfType(workflowItem, type)) {
                list.add(workflowItem);
            }
        }
        return list.toArray(new IWorkflowItem[0]);
    }

    @Override
    public IRelation[] getRelations() {
        return this.nodeMatrix.getRelations().toArray(new IRelation[0]);
    }

    private <T extends IWorkflowItem> boolean isOfType(IWorkflowItem item, Class<T> clazz) {
        // A null item or a null class yields false rather than an exception.
        if (item != null && clazz != null && clazz.isAssignableFrom(item.getClass())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IProcess[] getProcesses() {
        // No de-duplication is done here, so a process wrapped by two process items appears twice,
        // in the order of getItems.
        return Arrays.stream(getItems(IProcessItem.class)).map(valueProvider -> ((IProcessItem) valueProvider).getProcess()).toArray(IProcess[]::new);
    }

    @Override
    public IProcess[] getEndProcesses() {
        List<IWorkflowItem> endNodes = Optional.ofNullable(nodeMatrix.getEndNodes()).orElse(new ArrayList<>());
        // Only end nodes that are output references count, each mapped to the process that
        // produces it. distinct collapses repeats: if process P has outputs a and b that are both
        // end nodes, P is listed once.
        return endNodes.stream().filter(OutputReferenceDataItem.class::isInstance).map(OutputReferenceDataItem.class::cast).map(OutputReferenceDataItem::getFromProcess).distinct().toArray(IProcess[]::new);
    }

    @Override
    public IProcessItem[] getEndProcessItems() {
        // The set keeps one entry per process item, so the order of the returned array is not
        // defined.
        Set<IProcessItem> processItemSet = new HashSet<>();
        for (IWorkflowItem workflowItem : nodeMatrix.getEndNodes()) {
            if (workflowItem instanceof OutputReferenceDataItem) {
                processItemSet.add(((OutputReferenceDataItem) workflowItem).getProcessItem());
            }
        }
        return processItemSet.toArray(new IProcessItem[0]);
    }

    @Override
    public IProcess[] getPreProcesses(IProcess process) {
        // If the process has no item in this model, an empty array is returned rather than null.
        IWorkflowItem item = findProcessItem(process);
        if (item == null) {
            return new IProcess[0];
        }
        List<IProcess> result = new ArrayList<>();
        // Only direct predecessors that are process items are counted, and data items in between
        // are not crossed. For P1 → D → P2 with D a data item, getPreProcesses(P2) is empty.
        for (IWorkflowItem workflowItem : nodeMatrix.getFromNodes(item)) {
            if (workflowItem instanceof IProcessItem) {
                result.add(((IProcessItem) workflowItem).getProcess());
            }
        }
        return result.toArray(new IProcess[0]);
    }

    private IWorkflowItem findProcessItem(IProcess process) {
        // A linear scan comparing processes by identity (==); the first matching item wins, and
        // null is returned when none matches.
        for (IWorkflowItem workflowItem : nodeMatrix.getNodes()) {
            if (workflowItem instanceof IProcessItem) {
                if (((IProcessItem) workflowItem).getProcess() == process) {
                    return workflowItem;
                }
            }
        }
        return null;
    }

    @Override
    public IProcess[] getNextProcesses(IProcess process) {
        IWorkflowItem item = findProcessItem(process);
        if (item == null) {
            return new IProcess[0];
        }
        List<IProcess> result = new ArrayList<>();
        // Like getPreProcesses, this looks one step ahead and keeps only process items.
        for (IWorkflowItem workflowItem : nodeMatrix.getToNodes(item)) {
            if (workflowItem instanceof IProcessItem) {
                result.add(((IProcessItem) workflowItem).getProcess());
            }
        }
        return result.toArray(new IProcess[0]);
    }

    @Override
    public IProcess[] getAllFollowedProcesses(IProcess process) {
        List<IProcess> processes = new ArrayList<>();
        // An unknown process makes findProcessItem return null, and the walk of null yields
        // nothing, so the result is empty. Duplicates produced by the walk are kept.
        for (IWorkflowItem item : getAllFollowedItems(findProcessItem(process))) {
            if (item instanceof IProcessItem) {
                processes.add(((IProcessItem) item).getProcess());
            }
        }
        return processes.toArray(new IProcess[0]);
    }

    /**
     * Depth-first walk with no visited set. An item reached by two paths is listed twice. For
     * example, with A→B, A→C, B→D and C→D, the result is B, D, C, D. An item already on the
     * current path closes a loop and is not walked again.
     */
    @Override
    public IWorkflowItem[] getAllFollowedItems(IWorkflowItem item) {
        return getAllFollowedItems(item, new HashSet<>());
    }

    private IWorkflowItem[] getAllFollowedItems(IWorkflowItem item, Set<IWorkflowItem> path) {
        List<IWorkflowItem> items = new ArrayList<>();
        // path holds the items on the current branch only. add returns false for an item already
        // on it, which ends a cycle. For A→B and B→A, walking from A lists B, then A, then stops,
        // giving [B, A].
        if (item != null && path.add(item)) {
            List<IWorkflowItem> toNodes = nodeMatrix.getToNodes(item);
            if (toNodes != null && toNodes.size() > 0) {
                for (IWorkflowItem toNode : toNodes) {
                    items.add(toNode);
                    // Each child is listed before its own descendants, which gives the
                    // depth-first, pre-order result.
                    ListUtils.addArray(items, getAllFollowedItems(toNode, path));
                }
            }
            // Backtracking: the item is taken off the path when its branch ends, so a later
            // sibling branch may reach it again.
            path.remove(item);
        }
        return items.toArray(new IWorkflowItem[0]);
    }

    @Override
    public IRelation[] getRelations(IWorkflowItem from, IWorkflowItem to) {
        return this.nodeMatrix.getRelations(from, to).toArray(new IRelation[0]);
    }

    @Override
    public IRelation[] getRelationsFrom(IWorkflowItem form) {
        // The parameter form is the source item whose outgoing relations are returned.
        return this.nodeMatrix.getRelationsFrom(form).toArray(new IRelation[0]);
    }

    @Override
    public IRelation[] getRelationsTo(IWorkflowItem to) {
        return this.nodeMatrix.getRelationsTo(to).toArray(new IRelation[0]);
    }

    @Override
    public int getCapability() {
        return this.capability;
    }

    @Override
    public boolean addWorkflowItem(IWorkflowItem workflowItem) {
        // Builds the id suggested to idMap.addObject, trying each rule in turn. An id already set
        // on the item is kept. A process item uses its process's simple name. An output reference
        // uses the producer's id and the output key, so producer "Buffer" with output "result"
        // gives "Buffer.result". A default data item uses its data type's name. Any other item
        // gets a random UUID.
        Function<IWorkflowItem, String> function = item -> {
            // 已经设置过ID，不再做处理
            if (!StringUtils.isNullOrEmpty(workflowItem.getId())) {
                return workflowItem.getId();
            }
            // 如果是过程，使用过程的简单名称
            if (item instanceof IProcessItem) {
                return ((IProcessItem) item).getProcess().getName().getSimpleName();
            } else if (item instanceof IDataItem) {
                if (item instanceof OutputReferenceDataItem) {
                    // 如果是输出数据，使用过程的Id和输出名来命名
                    String outputKey = ((OutputReferenceDataItem) item).getOutputKey();
                    IProcessItem processItem = ((OutputReferenceDataItem) item).getProcessItem();
                    // The producing process item must already have an id in this model. If it has
                    // none, the error is logged and the bare output key is used instead.
                    String processId = idMap.getId(processItem);
                    if (StringUtils.isNullOrEmpty(processId)) {
                        logger.error(MessageFormat.format("can not find a process followed by output {0}", outputKey));
                        return outputKey;
                    }
                    return MessageFormat.format("{0}.{1}", processId, outputKey);
                } else if (item instanceof DefaultDataItem) {
                    // 如果是默认数据，则使用数据类型的名称
                    String name = ClassUtils.getClassDescribe(((DefaultDataItem) item).getDataDefinition().getType()).getName();
                    return name;
                } else {
                    // 其他类型采用随机id
                    return UUID.randomUUID().toString();
                }
            } else {
                // 其他类型采用随机id
                return UUID.randomUUID().toString();
            }
        };
        // If the matrix refuses the node, nothing else is changed: the item keeps its id and
        // workflow, and false is returned.
        if (nodeMatrix.addNode(workflowItem)) {
            // set id
            workflowItem.setId(idMap.addObject(workflowItem, function));
            workflowItem.setWorkflow(this.workflow);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeWorkflowItem(IWorkflowItem workflowItem) {
        // The id and the workflow back-reference are cleared only after the matrix has really
        // removed the node.
        if (nodeMatrix.removeNode(workflowItem)) {
            idMap.removeObject(workflowItem);
            workflowItem.setWorkflow(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean addRelation(IRelation relation) {
        // Relations go straight to the matrix; any events they raise reach the relation listeners
        // through the forwarder.
        return this.nodeMatrix.addRelation(relation);
    }

    @Override
    public boolean removeRelation(IRelation relation) {
        return this.nodeMatrix.removeRelation(relation);
    }

    @Override
    public boolean removeRelations(IWorkflowItem from, IWorkflowItem to) {
        return this.nodeMatrix.removeRelations(from, to);
    }

    protected void fireWorkflowChange(WorkflowChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores pairs of listener class and listener. Stepping by two from the
        // end checks each class slot i against its listener at i + 1, so listeners are called in
        // the reverse of the order they were added.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == WorkflowChangeListener.class) {
                ((WorkflowChangeListener) listeners[i + 1]).workflowChange(e);
            }
        }
    }

    @Override
    public void addWorkflowChangeListener(WorkflowChangeListener listener) {
        // WorkflowChangeListeners receive only node events; relation events go to the relation
        // listener kinds below.
        listenerList.add(WorkflowChangeListener.class, listener);
    }

    @Override
    public void removeWorkflowChangeListener(WorkflowChangeListener listener) {
        listenerList.remove(WorkflowChangeListener.class, listener);
    }

    @Override
    public void addRelationAddedListener(RelationAddedListener<IWorkflowItem> listener) {
        listenerList.add(RelationAddedListener.class, listener);
    }

    @Override
    public void removeRelationAddedListener(RelationAddedListener<IWorkflowItem> listener) {
        listenerList.remove(RelationAddedListener.class, listener);
    }

    @Override
    public void addRelationRemovedListener(RelationRemovedListener<IWorkflowItem> listener) {
        listenerList.add(RelationRemovedListener.class, listener);
    }

    @Override
    public void removeRelationRemovedListener(RelationRemovedListener<IWorkflowItem> listener) {
        listenerList.remove(RelationRemovedListener.class, listener);
    }

    @Override
    public void addRelationRemovingListener(RelationRemovingListener<IWorkflowItem> listener) {
        listenerList.add(RelationRemovingListener.class, listener);
    }

    @Override
    public void removeRelationRemovingListener(RelationRemovingListener<IWorkflowItem> listener) {
        listenerList.remove(RelationRemovingListener.class, listener);
    }

    class NodeEventForwarder implements MatrixNodeAddedListener<IWorkflowItem>, MatrixNodeAddingListener<IWorkflowItem>, MatrixNodeRemovedListener<IWorkflowItem>, MatrixNodeRemovingListener<IWorkflowItem>, RelationAddedListener<IWorkflowItem>, RelationRemovedListener<IWorkflowItem>, RelationRemovingListener<IWorkflowItem> {
        @Override
        public void matrixNodeAdded(MatrixNodeAddedEvent<IWorkflowItem> e) {
            // Node events are encoded by number in the WorkflowChangeEvent: 1 adding, 2 added, 3
            // removing, 4 removed, each carrying this model's workflow and the affected node.
            fireWorkflowChange(new WorkflowChangeEvent(workflow, 2, e.getNode()));
        }

        @Override
        public void matrixNodeAdding(MatrixNodeAddingEvent<IWorkflowItem> e) {
            fireWorkflowChange(new WorkflowChangeEvent(workflow, 1, e.getNode()));
        }

        @Override
        public void matrixNodeRemoved(MatrixNodeRemovedEvent<IWorkflowItem> e) {
            fireWorkflowChange(new WorkflowChangeEvent(workflow, 4, e.getNode()));
        }

        @Override
        public void matrixNodeRemoving(MatrixNodeRemovingEvent<IWorkflowItem> e) {
            fireWorkflowChange(new WorkflowChangeEvent(workflow, 3, e.getNode()));
        }

        @Override
        public void relationAdded(RelationAddedEvent<IWorkflowItem> e) {
            // Relation events are passed on as the same event object the matrix raised; they are
            // not turned into WorkflowChangeEvents.
            for (RelationAddedListener listener : listenerList.getListeners(RelationAddedListener.class)) {
                listener.relationAdded(e);
            }
        }

        @Override
        public void relationRemoved(RelationRemovedEvent<IWorkflowItem> e) {
            for (RelationRemovedListener listener : listenerList.getListeners(RelationRemovedListener.class)) {
                listener.relationRemoved(e);
            }
        }

        @Override
        public void relationRemoving(RelationRemovingEvent<IWorkflowItem> e) {
            for (RelationRemovingListener listener : listenerList.getListeners(RelationRemovingListener.class)) {
                listener.relationRemoving(e);
            }
        }
    }
}
