/*
 * A group item that routes data through case branches. Input data items connect into the group,
 * case relations are added and connected as branches, and output data items collect the results.
 * Branch order can be given by a comparator, and execution runs with a scheduler helper and may be
 * interrupted. Group input and output data items bound the group on each side.
 */
package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.executor.ISchedulerHelper;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.workflow.impls.GroupDataItem;
import com.torrerio.sps.core.workflow.impls.IWorkflowRelation;

import java.util.Comparator;

public interface ISwitchCaseGroupItem extends IGroupItem {

    boolean execute(ISchedulerHelper schedulerHelper) throws ExecutionInterruptedException;

    boolean connectFrom(IDataItem dataItem);

    boolean disConnect(IDataItem dataItem);

    boolean addCaseItem(IWorkflowRelation caseItem);

    boolean removeCaseItem(IWorkflowRelation caseItem);

    boolean addOutputItem(IDataItem dataItem);

    boolean removeOutputItem(IDataItem dataItem);

    boolean connectTo(IWorkflowRelation caseItem);

    boolean disConnect(IWorkflowRelation caseItem);

    IDataItem[] getOutputDataItems();

    void setBranchComparator(Comparator<IWorkflowRelation> comparator);

    IWorkflowRelation[] getBranches();

    GroupDataItem getGroupInputItem();

    GroupDataItem getGroupOutputItem();
}
