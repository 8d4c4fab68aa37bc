/*
 * Links an upstream workflow item to a downstream process item and works out where the upstream
 * data comes from. The source is either a data item or a process item plus an output key. The
 * IDataItem constructor unwraps an OutputReferenceDataItem into its process item and output key,
 * so later lookups treat both forms the same way. getFromDefinition, getFromType and getFromValue
 * read through the source process's parameters by that key. connect and disconnect register the
 * relation with a switch-case group only when the source is a GroupDataItem.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;

public class PreconditionRelation extends AbstractWorkflowRelation implements IFilterSupport {

  private IWorkflowItem fromItem;
  private IProcessItem toItem;
  private String fromOutputKey;
  private IFilter filter;

  /**
   * An empty output key selects no output, so supportFilter returns false and getFromDefinition
   * and getFromValue return null for this relation.
   */
  public PreconditionRelation(IProcessItem from, IProcessItem to) {
    this(from, "", to);
  }

  public PreconditionRelation(IProcessItem from, String fromOutputKey, IProcessItem to) {
    super(from, to);
    this.fromItem = from;
    this.fromOutputKey = fromOutputKey;
    this.toItem = to;
  }

  /**
   * When from is an OutputReferenceDataItem, fromItem becomes its process item, so
   * getPreconditionItem returns that process instead of null. Any other data item leaves
   * fromOutputKey null.
   */
  public PreconditionRelation(IDataItem from, IProcessItem to) {
    super(from, to);
    if (from instanceof OutputReferenceDataItem) {
      this.fromItem = ((OutputReferenceDataItem) from).getProcessItem();
      this.fromOutputKey = ((OutputReferenceDataItem) from).getOutputKey();
    } else {
      this.fromItem = from;
    }
    this.toItem = to;
  }

  /**
   * Returns null when the source is a data item rather than a process.
   */
  public IProcessItem getPreconditionItem() {
    return this.fromItem instanceof IProcessItem ? (IProcessItem) this.fromItem : null;
  }

  public String getFromOutputKey() {
    return this.fromOutputKey;
  }

  /**
   * A data item source always supports a filter. A process source does only if its output key is
   * non-empty and names an existing output; for example, key "result" with no such output on the
   * process gives false.
   */
  public boolean supportFilter() {
    if (this.fromItem instanceof IDataItem) {
      return true;
    } else if (this.fromItem instanceof IProcessItem &&
        StringUtils.isNotNullOrEmpty(this.fromOutputKey)) {
      IOutput fromOutput = Optional.ofNullable(
          ((IProcessItem) this.fromItem).getProcess().getParameters().getOutput(this.fromOutputKey))
          .orElse(null);
      return fromOutput != null;
    }
    return false;
  }

  public IDataDefinition getFromDefinition() {
    // A data item's own definition takes precedence. Otherwise the output's definition is looked
    // up by key, giving null when the key is empty or the output is missing.
    if (this.fromItem instanceof IDataItem) {
      return ((IDataItem) this.fromItem).getDataDefinition();
    } else if (StringUtils.isNotNullOrEmpty(this.fromOutputKey) &&
        this.fromItem instanceof IProcessItem) {
      return Optional.ofNullable(
              ((IProcessItem) this.fromItem).getProcess().getParameters().getOutput(this.fromOutputKey))
          .map(IOutput::getDataDefinition).orElse(null);
    } else {
      return null;
    }
  }

  /**
   * Null whenever getFromDefinition finds no definition.
   */
  public Class<?> getFromType() {
    IDataDefinition fromDefinition = this.getFromDefinition();
    return Optional.ofNullable(fromDefinition)
        .map(IDataDefinition::getType)
        .orElse(null);
  }

  public Object getFromValue() {
    IProcessItem processItem;
    String outputKey;

    // Editable and group data items hold their value directly. Other sources are resolved to a
    // process output by key.
    if (this.fromItem instanceof EditableDataItem ||
        this.fromItem instanceof GroupDataItem) {
      return ((IDataItem) this.fromItem).getValue();
    } else {
      if (this.fromItem instanceof OutputReferenceDataItem) {
        processItem = ((OutputReferenceDataItem) this.fromItem).getProcessItem();
        outputKey = ((OutputReferenceDataItem) this.fromItem).getOutputKey();
      } else {
        // A source that is neither a reference nor a process with a non-empty output key has no
        // value to read.
        if (!(this.fromItem instanceof IProcessItem) ||
            !StringUtils.isNotNullOrEmpty(this.fromOutputKey)) {
          return null;
        }

        processItem = (IProcessItem) this.fromItem;
        outputKey = this.fromOutputKey;
      }

      IOutput fromOutput = Optional.ofNullable(
          processItem.getProcess().getParameters().getOutput(outputKey)).orElse(null);
      // A single output yields one value, a collection output yields its value list, and a missing
      // or other output yields null.
      if (fromOutput instanceof ISingleOutput) {
        return ((ISingleOutput) fromOutput).getValue();
      } else if (fromOutput instanceof ICollectionOutput) {
        return ((ICollectionOutput) fromOutput).getValueList();
      } else {
        return null;
      }
    }


  }

  public IWorkflowItem getFrom() {
    return this.fromItem;
  }

  public IProcessItem getTo() {
    return this.toItem;
  }

  /**
   * For a group data source, the relation becomes a case of the switch-case group when the target
   * is one of the group's items; otherwise the group is connected to an outside target. The
   * group's result is returned. Other sources need no registration and report success.
   */
  public boolean connect() {
    if (this.fromItem instanceof GroupDataItem) {
      ISwitchCaseGroupItem groupItem = ((GroupDataItem) this.fromItem).getGroupItem();
      if (ArrayUtil.contains(groupItem.getItems(), this.toItem)) {
        return groupItem.addCaseItem(this);
      } else {
        return groupItem.connectTo(this);
      }
    }
    return true;
  }

  /**
   * Mirrors connect: it removes the case or the outgoing connection, chosen by the same membership
   * test.
   */
  public boolean disconnect() {
    if (this.fromItem instanceof GroupDataItem) {
      ISwitchCaseGroupItem groupItem = ((GroupDataItem) this.fromItem).getGroupItem();
      if (ArrayUtil.contains(groupItem.getItems(), this.toItem)) {
        return groupItem.removeCaseItem(this);
      } else {
        return groupItem.disConnect(this);
      }
    }
    return true;
  }

  public void setFilter(IFilter filter) {
    this.filter = filter;
  }

  public IFilter getFilter() {
    return this.filter;
  }
}
