/*
 * Links a data item to a named input of a process item and applies or removes that link. connect
 * and disconnect follow the same two steps. When the source is a GroupDataItem, the relation is
 * first registered with, or removed from, its switch-case group: as a case item if the target is
 * one of the group's own items, and as an outgoing connection otherwise. Only if that step
 * succeeds is the target's input attached or detached. The relation can also carry a filter.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.IWorkflow;

/**
 * 流程输入输出关系
 *
 */
public class IORelation extends AbstractWorkflowRelation implements IFilterSupport {

    /**
     * Holds the same objects passed to the super constructor, kept here with their narrower types.
     */
    private IDataItem from;
    private IProcessItem to;
    private String toInputName;
    private IFilter filter;

    public IORelation(IWorkflow workflow, IDataItem from, IProcessItem to, String toInputName) {
        super(workflow, from, to);
        this.toInputName = toInputName;
        this.from = from;
        this.to = to;
    }

    @Override
    public IDataItem getFrom() {
        return from;
    }

    @Override
    public IProcessItem getTo() {
        return to;
    }

    public String getToInputName() {
        return toInputName;
    }

    @Override
    public boolean connect() {
        boolean flag = true;
        if (from instanceof GroupDataItem) {
            ISwitchCaseGroupItem groupItem=((GroupDataItem) from).getGroupItem();
            // ArrayUtil.contains compares the target with the group's item array using equals.
            if(ArrayUtil.contains(groupItem.getItems(),to)){
                flag=groupItem.addCaseItem(this);
            }else{
                flag=groupItem.connectTo(this);
            }
        }
        // The && short-circuits, so when the group step fails, connectDataItemToInput is never
        // called.
        if (flag && to.connectDataItemToInput(from, toInputName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean disconnect() {
        boolean flag=true;
        if (from instanceof GroupDataItem) {
            ISwitchCaseGroupItem groupItem=((GroupDataItem) from).getGroupItem();
            if(ArrayUtil.contains(groupItem.getItems(),to)){
                flag=groupItem.removeCaseItem(this);
            }else{
                flag=groupItem.disConnect(this);
            }
        }
        // Mirrors connect: a failed group removal means the input is left attached.
        if (flag && to.disconnectDataItemToInput(from, toInputName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setFilter(IFilter filter) {
        this.filter = filter;
    }

    @Override
    public IFilter getFilter() {
        return this.filter;
    }
}
