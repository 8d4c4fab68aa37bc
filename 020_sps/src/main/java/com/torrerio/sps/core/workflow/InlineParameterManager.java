/*
 * Tracks the inline parameters a workflow offers to its items and answers which of them an item
 * can see. A change listener registered in the constructor creates data item parameters and sorts
 * them into two groups. Plain data items are offered to every item, and output reference items are
 * offered only to items downstream of them. Process input parameters are created on demand for
 * each process and input name. Lookups walk predecessors recursively through the model, so results
 * follow the current relations.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.events.WorkflowChangeEvent;
import com.torrerio.sps.core.inline.DataItemInlineParameter;
import com.torrerio.sps.core.inline.InlineParameter;
import com.torrerio.sps.core.inline.ProcessInputInlineParameter;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.utils.ListUtils;
import com.torrerio.sps.core.workflow.impls.GroupDataItem;
import com.torrerio.sps.core.workflow.impls.OutputReferenceDataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InlineParameterManager {

    private IWorkflow workflow;
    /**
     * A name such as input.source refers to the input named source on the queried process item.
     */
    public static final String PROCESS_INPUT_INLINEPARAMETER_PREFIX = "input.";
    /**
     * Insertion-ordered, so listings keep the order in which the change listener registered the
     * items.
     */
    private Map<IDataItem, InlineParameter> dataItemParameters;
    private Map<IDataItem, InlineParameter> outputReferenceParameters;
    /**
     * Maps each process to its own input-name map, so repeated lookups return the same parameter
     * instance; only the outer map is synchronized.
     */
    private Map<IProcess, Map<String, InlineParameter>> processInputParameters;

    public InlineParameterManager(IWorkflow workflow) {
        Objects.requireNonNull(workflow);
        this.workflow = workflow;
        this.dataItemParameters = new LinkedHashMap<>();
        this.outputReferenceParameters = new LinkedHashMap<>();
        this.processInputParameters = Collections.synchronizedMap(new LinkedHashMap<>());

        // Only change events fired after this registration fill the data item maps.
        this.workflow.addWorkflowChangeListener(this::onWorkflowChanged);
    }

    public IWorkflow getWorkflow() {
        return this.workflow;
    }

    /**
     * Builds the list in order: first the inputs of the item's own process when it is a process
     * item, then every plain data item parameter, then the output reference parameters of upstream
     * data items that are not listed yet.
     */
    public InlineParameter[] getAvailableInlineParameters(IWorkflowItem workflowItem) {
        List<InlineParameter> list = new ArrayList<>();
        IProcessItem processItem;
        if (workflowItem instanceof IProcessItem) {
            processItem = (IProcessItem) workflowItem;
            for (IInput item : processItem.getProcess().getInputs()) {
                list.add(getProcessInputInlineParameter(processItem, item.getName()));
            }
        }
        list.addAll(this.dataItemParameters.values());
        // Null when the item has no predecessors, which the isNotEmpty check covers.
        List<IDataItem> array = collectUpstreamDataItems(workflowItem);
        if (CollUtil.isNotEmpty(array)) {
            for (IDataItem o : array) {
                InlineParameter inlineParameter = this.outputReferenceParameters.get(o);
                if (inlineParameter != null && !list.contains(inlineParameter)) {
                    list.add(inlineParameter);
                }
            }
        }

        return list.toArray(new InlineParameter[0]);
    }

    /**
     * Depth first: for each predecessor, its own upstream items come first, then the outputs of a
     * predecessor process item, or the other outputs of an output reference item's process.
     * Returns null rather than an empty list when there are no predecessors. There is no visited
     * set, so it assumes the graph has no cycles.
     */
    private List<IDataItem> collectUpstreamDataItems(IWorkflowItem item) {
        if (item == null) {
            return null;
        }

        IWorkflowItem[] preItems = this.workflow.getModel().getPreItems(item);
        if (ArrayUtil.isEmpty(preItems)) {
            return null;
        }

        List<IDataItem> array = new ArrayList<>();
        for (IWorkflowItem preItem : preItems) {
            List<IDataItem> childItems = collectUpstreamDataItems(preItem);
            if (childItems != null) {
                // Keeps the first position of an item reached along several paths, so a diamond in
                // the graph lists each data item once.
                CollUtil.addAllIfNotContains(array, childItems);
            }

            if (preItem instanceof IProcessItem) {
                ListUtils.addArrayIfNotContain(array, ((IProcessItem) preItem).getOutputDataItems());
            } else if (preItem instanceof OutputReferenceDataItem) {
                for (IDataItem item1 : ((OutputReferenceDataItem) preItem).getProcessItem().getOutputDataItems()) {
                    // The ID check leaves out the reference item itself, so only the other outputs
                    // of its process are added.
                    if (!array.contains(item1) && !StrUtil.equals(item1.getId(), preItem.getId())) {
                        array.add(item1);
                    }
                }
            }
        }

        return array;
    }

    /**
     * Example: for a process item with an input a, input.a returns that input's parameter, while
     * input.b returns null with no fallback search. Names without the prefix, or any name on a
     * non-process item, go to findInlineParameterByName.
     */
    public InlineParameter getAvailableInlineParameter(IWorkflowItem workflowItem, String parameterName) {
        if (workflowItem != null && !StringUtils.isNullOrEmpty(parameterName)) {
            if (parameterName.startsWith(PROCESS_INPUT_INLINEPARAMETER_PREFIX) && workflowItem instanceof IProcessItem) {
                String inputName = parameterName.substring(PROCESS_INPUT_INLINEPARAMETER_PREFIX.length());
                if (((IProcessItem) workflowItem).getProcess().getParameters().containsInput(inputName)) {
                    return this.getProcessInputInlineParameter((IProcessItem) workflowItem, inputName);
                } else {
                    return null;
                }
            } else {
                return this.findInlineParameterByName(workflowItem, parameterName);
            }
        }
        return null;
    }

    /**
     * Keyed by process rather than by item, so items sharing a process also share these
     * parameters.
     */
    private InlineParameter getProcessInputInlineParameter(IProcessItem workflowItem, String inputName) {
        if (workflowItem != null && !StringUtils.isNullOrEmpty(inputName)) {
            if (!this.processInputParameters.containsKey(workflowItem.getProcess())) {
                this.processInputParameters.put(workflowItem.getProcess(), new HashMap<>());
            }

            Map<String, InlineParameter> parametersByInput = this.processInputParameters.get(workflowItem.getProcess());
            if (!parametersByInput.containsKey(inputName)) {
                parametersByInput.put(inputName, new ProcessInputInlineParameter(workflowItem.getProcess(), inputName));
            }

            return parametersByInput.get(inputName);
        } else {
            return null;
        }
    }

    /**
     * Plain data item parameters take precedence, first match in insertion order; the upstream
     * search runs only if none matches.
     */
    private InlineParameter findInlineParameterByName(IWorkflowItem workflowItem, String parameterName) {
        for (Map.Entry<IDataItem, InlineParameter> entry : this.dataItemParameters.entrySet()) {
            if (StringUtils.stringEquals(entry.getValue().getName(), parameterName, false)) {
                return entry.getValue();
            }
        }

        return this.searchUpstreamInlineParameter(workflowItem, parameterName);
    }

    /**
     * At each level it checks the direct predecessors before recursing into them one at a time, so
     * a direct predecessor beats anything farther up. A process predecessor matches through its
     * output data items, and an output reference predecessor matches through itself.
     */
    private InlineParameter searchUpstreamInlineParameter(IWorkflowItem item, String parameterName) {
        IWorkflowItem[] preItems = this.workflow.getModel().getPreItems(item);
        if (ArrayUtil.isEmpty(preItems)) {
            return null;
        } else {
            for (IWorkflowItem preItem : preItems) {
                if (preItem instanceof IProcessItem) {
                    IDataItem[] outputDataItems = ((IProcessItem) preItem).getOutputDataItems();
                    if (!ArrayUtil.isEmpty(outputDataItems)) {
                        for (IDataItem dataItem : outputDataItems) {
                            InlineParameter inlineParameter = this.outputReferenceParameters.get(dataItem);
                            if (inlineParameter != null && StringUtils.stringEquals(inlineParameter.getName(), parameterName, false)) {
                                return inlineParameter;
                            }
                        }
                    }
                } else if (preItem instanceof OutputReferenceDataItem) {
                    InlineParameter inlineParameter = this.outputReferenceParameters.get(preItem);
                    if (inlineParameter != null && StringUtils.stringEquals(inlineParameter.getName(), parameterName, false)) {
                        return inlineParameter;
                    }
                }
            }

            for (IWorkflowItem preItem : preItems) {
                InlineParameter inlineParameter = this.searchUpstreamInlineParameter(preItem, parameterName);
                if (inlineParameter != null) {
                    return inlineParameter;
                }
            }

            return null;
        }
    }

    /**
     * Event type 2 registers a parameter for a data item, skipping group data items; type 4 drops
     * the parameters of a data item or of a process item's process.
     */
    private void onWorkflowChanged(WorkflowChangeEvent e) {
        if (e.getType() == 2) {
            IWorkflowItem item = e.getItem();
            if (item instanceof IDataItem) {

                if (item instanceof GroupDataItem) {
                    return;
                }

                DataItemInlineParameter parameter = new DataItemInlineParameter((IDataItem) item);
                // Decides which group the parameter is offered in, everywhere or only downstream.
                if (item instanceof OutputReferenceDataItem) {
                    this.outputReferenceParameters.put((IDataItem) item, parameter);
                } else {
                    this.dataItemParameters.put((IDataItem) item, parameter);
                }
            }
        } else if (e.getType() == 4) {
            IWorkflowItem item = e.getItem();
            if (item instanceof IDataItem) {
                this.dataItemParameters.remove(item);
                this.outputReferenceParameters.remove(item);
            } else if (item instanceof IProcessItem) {
                Map<String, InlineParameter> parametersByInput = this.processInputParameters.get(item);
                if (parametersByInput != null) {
                    parametersByInput.clear();
                }

                // Drops the cached input parameters keyed by the item's process, so a later lookup
                // creates new ones.
                this.processInputParameters.remove(((IProcessItem) item).getProcess());
            }
        }
    }
}
