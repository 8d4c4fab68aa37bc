/*
 * Describes a workflow: a named and titled graph of workflow items and relations between
 * processes. It also holds UI config, a runtime manager, an inline parameter manager, environments
 * keyed by class or by code, and model properties. Items and relations are changed through add,
 * remove, connect and disconnect calls. It accepts listeners for workflow changes and for relation
 * added, removed and removing events. getModel exposes the model that answers graph queries, and
 * the default getAllModelLabels gathers labels from the workflow and from its items.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.sps.core.events.WorkflowChangeListener;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.workflow.impls.ModelProperties;
import com.torrerio.sps.storage.events.RelationAddedListener;
import com.torrerio.sps.storage.events.RelationRemovedListener;
import com.torrerio.sps.storage.events.RelationRemovingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IWorkflow extends IModelLabelSupport {

    String getName();

    default String getVersion() {
        return "12.0.0";
    }

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    MetaInfo getMetaInfo();

    void setMetaInfo(MetaInfo metaInfo);

    IWorkflowItem[] getItems();

    IRelation[] getRelations();

    IProcess[] getProcesses();

    IProcess[] getEndProcesses();

    IProcessItem[] getEndProcessItems();

    IProcessItem getItem(IProcess process);

    IWorkflowUI getUIConfig();

    RuntimeManager getRuntimeManager();

    InlineParameterManager getInlineParameterManager();

    void setUIConfig(IWorkflowUI workflowUI);

    /**
     * Environments can be reached by their class or by a string code, and setEnvironment with a
     * property map comes in both forms as well.
     */
    Map<Class, ISimpleEnvironment> getEnvironments();

    ISimpleEnvironment getEnvironment(Class<? extends ISimpleEnvironment> iSimpleEnvironmentClass);

    ISimpleEnvironment getEnvironment(String environmentCode);

    void setEnvironment(Class<? extends ISimpleEnvironment> iSimpleEnvironmentClass, Map<String, Object> environmentProperties);

    void setEnvironment(String environmentCode, Map<String, Object> environmentProperties);

    IWorkflowModel getModel();

    boolean addProcess(IProcess process);

    boolean addProcesses(IProcess... process);

    boolean removeProcess(IProcess process);

    boolean addWorkflowItem(IWorkflowItem workflowItem);

    boolean removeWorkflowItem(IWorkflowItem workflowItem);

    /**
     * Connects a named output of one process to a named input of another and returns the relation
     * that was created.
     */
    IRelation connect(IProcess fromProcess, String fromOutputName, IProcess toProcess, String toInputName);

    IRelation connect(IDataItem fromItem, IProcess toProcess, String toInputName);

    boolean connect(IRelation relation);

    <T extends IRelation<IWorkflowItem>> void disconnect(IProcess fromProcess, IProcess toProcess, Class<T> relationType);

    void disconnect(IProcess fromProcess, IProcess toProcess);

    void disconnect(IRelation relation);

    void addWorkflowChangeListener(WorkflowChangeListener toDo);

    void removeWorkflowChangeListener(WorkflowChangeListener toDo);

    void addRelationAddedListener(RelationAddedListener<IWorkflowItem> toDo);

    void removeRelationAddedListener(RelationAddedListener<IWorkflowItem> toDo);

    void addRelationRemovedListener(RelationRemovedListener<IWorkflowItem> toDo);

    void removeRelationRemovedListener(RelationRemovedListener<IWorkflowItem> toDo);

    void addRelationRemovingListener(RelationRemovingListener<IWorkflowItem> toDo);

    void removeRelationRemovingListener(RelationRemovingListener<IWorkflowItem> toDo);

    default IModelLabel[] getAllModelLabels() {
        // Workflow labels come first, then each item's labels in getItems order; plain addAll
        // keeps duplicates.
        List<IModelLabel> labels = new ArrayList<>();

        CollUtil.addAll(labels, this.getModelLabels());
        for (IWorkflowItem item: this.getItems()) {
            CollUtil.addAll(labels, item.getModelLabels());
        }

        // When there are no labels, the result is a zero-length array, not null.
        return labels.toArray(new IModelLabel[0]);
    }

    default String getOwner() { return ""; }

    void setOwner(String owner);

    ModelProperties getModelProperties();

    void setModelProperties(ModelProperties modelProperties);
}
