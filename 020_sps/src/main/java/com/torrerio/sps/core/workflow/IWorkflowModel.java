/*
 * The graph model behind a workflow. It stores items, looked up by ID, and the relations between
 * them. It answers queries about predecessors, successors, leading and end items, and the same
 * questions limited to processes. Items and relations are added and removed here. It also accepts
 * listeners for workflow changes and for relation added, removed and removing events.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.events.WorkflowChangeListener;
import com.torrerio.sps.storage.events.RelationAddedListener;
import com.torrerio.sps.storage.events.RelationRemovedListener;
import com.torrerio.sps.storage.events.RelationRemovingListener;

public interface IWorkflowModel {

    IWorkflow getWorkflow();

    String getId(IWorkflowItem workflowItem);

    String getAvailableId(String s);

    void refreshItemId(IWorkflowItem workflowItem);

    IWorkflowItem getItem(String workflowItemID);

    IWorkflowItem[] getItems();

    IWorkflowItem[] getLeadingItems();

    IWorkflowItem[] getEndItems();

    IWorkflowItem[] getAllFollowedItems(IWorkflowItem workflowItem);

    /**
     * InlineParameterManager walks getPreItems recursively to find upstream data items and inline
     * parameters.
     */
    IWorkflowItem[] getPreItems(IWorkflowItem workflowItem);

    IWorkflowItem[] getNextItems(IWorkflowItem workflowItem);

    IProcess[] getProcesses();

    IProcess[] getEndProcesses();

    IProcessItem[] getEndProcessItems();

    IProcess[] getPreProcesses(IProcess process);

    IProcess[] getNextProcesses(IProcess process);

    IProcess[] getAllFollowedProcesses(IProcess process);

    /**
     * Filters items by a type given as a raw Class.
     */
    IWorkflowItem[] getItems(Class workflowItemType);

    IRelation[] getRelations();

    /**
     * Returns the relations between one given pair of items; removeRelations drops that same
     * pair's relations together.
     */
    IRelation[] getRelations(IWorkflowItem fromItem, IWorkflowItem toItem);

    IRelation[] getRelationsFrom(IWorkflowItem fromItem);

    IRelation[] getRelationsTo(IWorkflowItem fromItem);

    int getCapability();

    boolean addWorkflowItem(IWorkflowItem workflowItem);

    boolean removeWorkflowItem(IWorkflowItem item);

    boolean addRelation(IRelation relation);

    boolean removeRelation(IRelation relation);

    boolean removeRelations(IWorkflowItem fromItem, IWorkflowItem toItem);

    void addWorkflowChangeListener(WorkflowChangeListener toDo);

    void removeWorkflowChangeListener(WorkflowChangeListener toDo);

    void addRelationAddedListener(RelationAddedListener<IWorkflowItem> toDo);

    void removeRelationAddedListener(RelationAddedListener<IWorkflowItem> toDo);

    void addRelationRemovedListener(RelationRemovedListener<IWorkflowItem> toDo);

    void removeRelationRemovedListener(RelationRemovedListener<IWorkflowItem> toDo);

    void addRelationRemovingListener(RelationRemovingListener<IWorkflowItem> toDo);

    void removeRelationRemovingListener(RelationRemovingListener<IWorkflowItem> toDo);
}
