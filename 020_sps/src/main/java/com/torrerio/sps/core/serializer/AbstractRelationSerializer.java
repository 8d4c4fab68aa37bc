/*
 * Base for relation serializers. It builds a relation between two items already in the workflow
 * model, choosing the relation class by comparing relationType with fully qualified class names.
 * IO and precondition relations receive the filter that the subclass's getFilter derives from the
 * raw data, when there is one. Default relations into a switch-case group get connect and
 * disconnect callbacks that update the group. Unsupported combinations give null.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.utils.WorkflowRelationUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.DefaultWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.GroupDataItem;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;

/**
 * 关系线解析器的基类
 */
public abstract class AbstractRelationSerializer implements IRelationSerializer {
    // region common

    abstract public IFilter getFilter(Object data);

    /**
     * If the group already contains the source item, the relation points at the group's output
     * item, and its callbacks add or remove the source as a group output. Otherwise it points at
     * the group itself, and the callbacks call connectFrom or disConnect. The callbacks are stored
     * on the relation, not run here.
     */
    protected DefaultWorkflowRelation createGroupRelation(IDataItem<?> fromDataItem, ISwitchCaseGroupItem groupItem) {
        DefaultWorkflowRelation relation;
        if (WorkflowRelationUtils.isGroupContains(groupItem, fromDataItem)) {
            relation = new DefaultWorkflowRelation(groupItem.getWorkflow(), fromDataItem, groupItem.getGroupOutputItem());
            relation.setOnConnect(() -> groupItem.addOutputItem(fromDataItem));
            relation.setOnDisConnect(() -> groupItem.removeOutputItem(fromDataItem));
        } else {
            relation = new DefaultWorkflowRelation(groupItem.getWorkflow(), fromDataItem, groupItem);
            relation.setOnConnect(() -> groupItem.connectFrom(fromDataItem));
            relation.setOnDisConnect(() -> groupItem.disConnect(fromDataItem));
        }
        return relation;
    }
    // endregion

    protected IRelation createRelation(IWorkflow workflow, String fromId, String toId, String relationType,
            String inputKey, String outputKey, Object data) {
        // Null data rejects every relation type, including default relations that never pass data
        // on.
        if (workflow == null || data == null) {
            return null;
        }
        IWorkflowItem fromItem = workflow.getModel().getItem(fromId);
        IWorkflowItem toItem = workflow.getModel().getItem(toId);
        if (fromItem == null || toItem == null) {
            return null;
        }

        IRelation relation = null;
        // An IO relation needs a data item feeding a process item and a non-empty input key. If
        // any of these is missing, no later branch matches this type string, so null is returned.
        if (StringUtils.stringEquals(relationType, IORelation.class.getName()) && fromItem instanceof IDataItem
                && toItem instanceof IProcessItem && StringUtils.isNotNullOrEmpty(inputKey)) {
            relation = new IORelation(workflow, (IDataItem<?>) fromItem, (IProcessItem) toItem, inputKey);
            Optional.ofNullable(getFilter(data)).ifPresent(((IORelation) relation)::setFilter);
        } else if (StringUtils.stringEquals(relationType, PreconditionRelation.class.getName())
                && toItem instanceof IProcessItem) {
            // A precondition from a process item carries outputKey. One from a data item ignores
            // outputKey, and any other source gives null.
            if (fromItem instanceof IProcessItem) {
                relation = new PreconditionRelation(((IProcessItem) fromItem),
                        outputKey,
                        ((IProcessItem) toItem));
            } else if (fromItem instanceof IDataItem) {
                relation = new PreconditionRelation(((IDataItem<?>) fromItem),
                        ((IProcessItem) toItem));
            } else {
                return null;
            }
            Optional.ofNullable(getFilter(data)).ifPresent(((PreconditionRelation) relation)::setFilter);
        } else if (StringUtils.stringEquals(relationType, DefaultWorkflowRelation.class.getName())) {
            if (fromItem instanceof IDataItem && toItem instanceof ISwitchCaseGroupItem) {
                ISwitchCaseGroupItem groupItem = (ISwitchCaseGroupItem) toItem;
                relation = createGroupRelation(((IDataItem<?>) fromItem), groupItem);
            } else if (fromItem instanceof IDataItem && toItem instanceof GroupDataItem) {
                relation = createGroupRelation(((IDataItem<?>) fromItem), ((GroupDataItem) toItem).getGroupItem());
            }
        }
        return relation;
    }
}
