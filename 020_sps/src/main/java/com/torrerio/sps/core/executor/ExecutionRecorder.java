/*
 * Takes a snapshot of what a workflow run depended on and later checks the current workflow
 * against it, item by item. The snapshot holds process input values and loop modes, editable data
 * values, incoming IO and precondition relations with their filter class and filter values,
 * environment properties, and finished task results. record() resets the earlier snapshot and
 * fills most of it, while recordOutputs() fills process outputs separately. verifyValue fails for
 * a process item whose outputs were never recorded, so recordOutputs must run before that item is
 * verified. recoverOutputVal writes recorded outputs back onto runtime outputs, and
 * deleteOutputVal removes recorded CREATE-mode outputs through their cleanable data property.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ClassUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.IPropertyDescriptionSupport;
import com.torrerio.sps.core.filters.ElseFilter;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyCleanable;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.utils.Tuple4;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.LoopMode;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.IWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * workflow validator
 */
public class ExecutionRecorder {
    /**
     * Value of each editable data item at record time; verifyValue compares it with the item's
     * current value through valuesEqual.
     */
    private final Map<EditableDataItem<?>, Object> editableValues =
            new HashMap<>();
    /**
     * Per process item, maps input name to the value from resolveInputValue: a single value, a
     * list for collection inputs, the raw text for inline values, or null when resolution fails.
     */
    private final Map<IProcessItem, Map<String, Object>> processInputs =
            new HashMap<>();
    // The key of the output map is the name of output
    private final Map<IProcessItem, Map<String, Object>> processOutputs =
            new HashMap<>();
    /**
     * Loop mode at record time; verifyValue fails as soon as the current loop mode differs,
     * including when the item was never recorded and the lookup gives null.
     */
    private final Map<IProcessItem, LoopMode> loopModes =
            new HashMap<>();
    /**
     * Incoming IO relations grouped by target process; each tuple is source data item, target
     * input name, filter, and a copy of the filter's property values.
     */
    private final Map<IProcessItem, List<Tuple4<IDataItem<?>, String, IFilter<?>, Map<String, Object>>>> inputRelations =
            new HashMap<>();
    /**
     * Incoming precondition relations grouped by target; each tuple is source item, source output
     * key, filter, and a copy of the filter's property values.
     */
    private final Map<IProcessItem, List<Tuple4<IWorkflowItem, String, IFilter<?>, Map<String, Object>>>> preconditionRelations =
            new HashMap<>();
    /**
     * Finished task results taken from the status manager during record(); reset() does not clear
     * this map.
     */
    private final Map<IWorkflowItem, TaskResult> taskResults = new HashMap<>();
    /**
     * Environment properties keyed by environment type; lists and arrays are copied at record
     * time, so later changes to the live lists and arrays do not alter the snapshot.
     */
    private final Map<Class, Map<String, Object>> environmentProperties =
            new HashMap<>();
    private final IWorkflow workflow;

    /**
     * The workflow is read through getRelations() and getEnvironments() when recording, and
     * through getModel().getRelations() when verifying relations.
     */
    public ExecutionRecorder(IWorkflow workflow) {
        this.workflow = workflow;
    }

    /**
     * The empty map is registered before it is filled, and the loop mode is stored beside it so
     * verifyValue can compare both.
     */
    private void recordInputs(IProcessItem item) {
        HashMap<String, Object> values = new HashMap<>();
        processInputs.put(item, values);
        loopModes.put(item, item.getLoopMode());

        item.getProcess()
            .getParameters()
            .getInputs()
            .forEach(input -> values.put(input.getName(), resolveInputValue(item, input)));
    }

    /**
     * verifyValue calls this again on the current state, so recorded and current inputs are
     * resolved the same way. An input with no provider gives null. Any input that is not single is
     * cast to a collection input and resolved item by item into a list. Any exception, including a
     * failed cast, turns the whole value into null.
     */
    private Object resolveInputValue(IProcessItem item, IInput<?> input) {
        if (input.getValueProvider() == null) {
            return null;
        }

        try {
            if (input instanceof ISingleInput) {
                return resolveSingleValue(item, ((ISingleInput<?>) input).getValueProvider());
            } else {
                List<Object> result = new ArrayList<>();
                ICollectionValueProvider<?> collectionValueProvider =
                        ((ICollectionInput<?>) input).getValueProvider();
                for (int i = 0; i < collectionValueProvider.size(); i++) {
                    result.add(resolveSingleValue(item, collectionValueProvider.getItem(i)));
                }
                return result;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the text is an inline value for this item, the text itself is kept instead of the
     * evaluated value, so inline expressions are compared by their wording. A failure in either
     * call gives null.
     */
    private Object resolveSingleValue(IProcessItem item, ISingleValueProvider<?> singleValueProvider) {
        try {
            String textValue = singleValueProvider.getTextValue();

            if (InlineParameterResolver.isInlineValue(item, textValue)) {
                return textValue;
            }

            return singleValueProvider.getValue();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * The value is stored as returned, with no copy.
     */
    private void recordEditableValue(EditableDataItem<?> item) {
        editableValues.put(item, item.getValue());
    }

    /**
     * Reset runs first, so relations and values from an earlier call do not mix with this
     * snapshot.
     */
    public void record(IWorkflowItem[] record,
                       IRuntimeExecutionInstance executionInstance) {
        reset();

        TaskDAG taskDAG = executionInstance.getTaskDAG();
        TaskStatusManager taskManager = executionInstance.getStatusManager();
        for (IWorkflowItem item : record) {
            if (item instanceof IProcessItem) {
                recordInputs((IProcessItem) item);
            } else if (item instanceof EditableDataItem) {
                recordEditableValue((EditableDataItem<?>) item);
            }

            // Task results are taken only when both the DAG and the status manager exist. Items
            // with no node, or with no finished result, are skipped through the empty Optional.
            if (taskDAG != null && taskManager != null) {
                Optional.ofNullable(taskDAG.getNode(item))
                        .map(taskManager::getFinishedResult)
                        .ifPresent(taskResult -> taskResults.put(item, taskResult));
            }
        }
        // Every relation of the workflow is grouped by its target. Relation types other than IO
        // and precondition are not recorded.
        for (IRelation relation : workflow.getRelations()) {
            if (relation instanceof IORelation) {
                IORelation ioRel = (IORelation) relation;
                inputRelations.computeIfAbsent(ioRel.getTo(), (r) -> new ArrayList<>())
                              .add(new Tuple4<>(ioRel.getFrom(),
                                      ioRel.getToInputName(), ioRel.getFilter(), copyFilterValues(ioRel)));
            } else if (relation instanceof PreconditionRelation) {
                PreconditionRelation preconditionRel = (PreconditionRelation) relation;
                preconditionRelations.computeIfAbsent(preconditionRel.getTo(),
                        (r) -> new ArrayList<>())
                        .add(new Tuple4<>(preconditionRel.getFrom(),
                                preconditionRel.getFromOutputKey(), preconditionRel.getFilter(),
                                copyFilterValues(preconditionRel)));
            }
        }
        // Each environment's properties are copied into a fresh map; a null property map gives an
        // empty recorded map.
        workflow.getEnvironments()
                .forEach((type, env) -> {
                    HashMap<String, Object> properties = new HashMap<>();

                    Optional.ofNullable(env.getProperties())
                            .ifPresent(p -> p.forEach((key, value) -> {
                                // Lists get a shallow copy and arrays a clone, but other values,
                                // mutable ones included, are stored as the same reference.
                                if (value instanceof List) {
                                    properties.put(key, new ArrayList<>((List<?>) value));
                                } else if (value != null && value.getClass().isArray()) {
                                    properties.put(key, ArrayUtil.clone(value));
                                } else {
                                    properties.put(key, value);
                                }
                            }));

                    environmentProperties.put(type, properties);
                });

    }

    /**
     * Only the output map is cleared. Values come from the runtime process: a single output stores
     * its value, and any other output stores its value list.
     */
    public void recordOutputs(IProcessItem[] processes) {
        processOutputs.clear();
        for (IProcessItem item : processes) {
            HashMap<String, Object> outputs = new HashMap<>();
            processOutputs.put(item, outputs);

            item.getRuntimeProcess()
                .getParameters()
                .getOutputs()
                .forEach(output -> {
                    if (output instanceof ISingleOutput) {
                        outputs.put(output.getName(), ((ISingleOutput<?>) output).getValue());
                    } else {
                        outputs.put(output.getName(), ((ICollectionOutput<?>) output).getValueList());
                    }
                });
        }
    }

    /**
     * For each current environment type, a recorded map must exist, and every recorded key must
     * equal the current value, with a missing key read as null. Keys present only in the current
     * environment are not checked, so recorded {a} against current {a, b} passes when a matches.
     */
    public boolean verifyEnv() {
        for (Map.Entry<Class, ISimpleEnvironment> entry : workflow.getEnvironments()
                                                                  .entrySet()) {
            Class type = entry.getKey();
            Map<String, Object> properties = entry.getValue()
                                                  .getProperties();

            if (environmentProperties.get(type) == null ||
                    !environmentProperties.get(type)
                                          .entrySet()
                                          .stream()
                                          .allMatch(e -> valuesEqual(e.getValue(), properties.getOrDefault(e.getKey(),
                                                  null)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Relations are checked before values. verifyRelation can call back into verifyItem for the
     * sibling branches of an else filter.
     */
    public boolean verifyItem(IWorkflowItem item) {
        return verifyRelation(item) && verifyValue(item);
    }

    public boolean verifyValue(IWorkflowItem item) {
        if (item instanceof IProcessItem) {
            IProcessItem processItem = (IProcessItem) item;

            // Compared by reference, so the loop mode must be exactly the recorded one.
            if (processItem.getLoopMode() != loopModes.get(processItem)) {
                return false;
            }

            // Recorded outputs must still be present: each declared output's recorded value is
            // checked again with its data property's validatePresence. An output with no data
            // definition or no data property passes. A null value passes. A list passes when all
            // its non-null elements validate, so an empty list passes. An exception is logged and
            // counts as a failure.
            Map<String, Object> outputs = processOutputs.get(item);
            if (outputs == null ||
                    !processItem.getProcess()
                                .getParameters()
                                .getOutputs()
                                .stream()
                                .allMatch(output -> {
                                    try {
                                        Object oldValue = outputs.get(output.getName());

                                        return Optional.of(output)
                                                       .map(IOutput::getDataDefinition)
                                                /* 允许不输出结果 */
                                                       .map(IDataDefinition::getDataProperty)
                                                       .map(property -> {
                                                           if (oldValue instanceof List) {
                                                               return ((List<?>) oldValue).stream()
                                                                                        .filter(Objects::nonNull)
                                                                                        // pass null
                                                                                        .allMatch(property::validatePresence);
                                                           } else {
                                                               if (oldValue != null) {
                                                                   return property.validatePresence(oldValue);
                                                               } else {
                                                                   return true;
                                                               }
                                                           }
                                                       })
                                                       .orElse(true);
                                    } catch (Exception e) {
                                        LoggerUtils.error(getClass(), e);
                                        return false;
                                    }
                                })) {
                return false;
            }

            // Inputs are resolved again from the current state and compared with the recorded
            // ones. An input name missing from the recording is compared with null, and the check
            // fails when the item was never recorded.
            Map<String, Object> inputs = processInputs.get(item);
            return inputs != null &&
                    processItem.getProcess()
                               .getParameters()
                               .getInputs()
                               .stream()
                               .allMatch(input -> valuesEqual(resolveInputValue(processItem, input),
                                       inputs.getOrDefault(input.getName(), null)));

        } else if (item instanceof EditableDataItem) {
            // An editable item that was never recorded is compared against null.
            return valuesEqual(((EditableDataItem<?>) item).getValue(),
                    editableValues.getOrDefault(item, null));
        } else {
            // Any other kind of item has nothing recorded and always passes.
            return true;
        }
    }

    /**
     * Deep equality is tried first. After that, a single null side fails. Two lists, or two
     * arrays, must match in length and then element by element through their string forms, so
     * ["a"] against ["a","b"] fails on size. Any other pair, including a list against an array, is
     * compared as whole values in string form.
     */
    private boolean valuesEqual(Object v, Object v1) {
        boolean equal = Objects.deepEquals(v, v1);
        if (!equal) {
            if (v == null || v1 == null) {
                return false;
            }

            if (v instanceof List &&
                    v1 instanceof List) {
                if (((List<?>) v).size() != ((List<?>) v1).size()) {
                    return false;
                }

                for (int i = 0; i < ((List<?>) v).size(); i++) {
                    if (!stringValuesEqual(((List<?>) v).get(i),
                            ((List<?>) v1).get(i))) {
                        return false;
                    }
                }

                return true;
            } else if (v.getClass()
                        .isArray() &&
                    v1.getClass()
                      .isArray()) {
                if (Array.getLength(v) != Array.getLength(v1)) {
                    return false;
                }
                for (int i = 0; i < Array.getLength(v); i++) {
                    if (!stringValuesEqual(Array.get(v, i), Array.get(v1, i))) {
                        return false;
                    }
                }

                return true;
            } else {
                return stringValuesEqual(v, v1);
            }
        } else {
            return true;
        }
    }

    /**
     * Both values are converted to strings. A null or empty conversion of the first value always
     * gives false, so two differing values that both convert to empty are treated as unequal.
     */
    private boolean stringValuesEqual(Object v, Object v1) {
        String convertedOldValue =
                ConvertorUtils.tryConvert(v, String.class);
        String convertedValue =
                ConvertorUtils.tryConvert(v1, String.class);

        return StringUtils.isNotNullOrEmpty(convertedOldValue) &&
                StringUtils.stringEquals(convertedOldValue, convertedValue);
    }

    /**
     * Collects the relations in the current model that target this item, split into precondition
     * and IO relations. Their counts must equal the recorded counts. Each recorded tuple must then
     * find a current relation with the same source, the same name, a filter of the same class, and
     * deep-equal filter values. Filters are compared by class and property values, not by
     * identity.
     */
    public boolean verifyRelation(IWorkflowItem item) {
        if (item instanceof IProcessItem) {
            List<PreconditionRelation> preconditionRelationsRecorded = new ArrayList<>();
            List<IORelation> inputRelationRecorded = new ArrayList<>();
            Arrays.stream(workflow.getModel()
                                  .getRelations())
                  .filter(r -> item.equals(r.getTo()))
                  .forEach(r -> {
                      if (r instanceof PreconditionRelation) {
                          preconditionRelationsRecorded.add((PreconditionRelation) r);
                      } else if (r instanceof IORelation) {
                          inputRelationRecorded.add((IORelation) r);
                      }
                  });
            List<Tuple4<IWorkflowItem, String, IFilter<?>, Map<String, Object>>> preconditionCompared =
                    preconditionRelations.getOrDefault(item, Collections.emptyList());
            if (preconditionRelationsRecorded.size() != preconditionCompared.size()) {
                return false;
            }
            List<Tuple4<IDataItem<?>, String, IFilter<?>, Map<String, Object>>> inputCompared =
                    inputRelations.getOrDefault(item, Collections.emptyList());
            if (inputRelationRecorded.size() != inputCompared.size()) {
                return false;
            }

            // Because the counts already match, finding every recorded tuple here means the two
            // sets agree, unless one set has duplicates.
            if (CollUtil.isNotEmpty(inputCompared)) {
                for (Tuple4<IDataItem<?>, String, IFilter<?>, Map<String, Object>> ioTuple : inputCompared) {
                    if (inputRelationRecorded.stream()
                                             .noneMatch(r -> Objects.equals(ioTuple.o1(), r.getFrom()) &&
                                                     StringUtils.stringEquals(ioTuple.o2(), r.getToInputName()) &&
                                                     Objects.equals(ClassUtil.getClass(ioTuple.o3()),
                                                             ClassUtil.getClass(r.getFilter())) &&
                                                     Objects.deepEquals(ioTuple.o4(), copyFilterValues(r)))) {
                        return false;
                    }
                }
            }


            if (CollUtil.isNotEmpty(preconditionCompared)) {
                for (Tuple4<IWorkflowItem, String, IFilter<?>, Map<String, Object>> precondition : preconditionCompared) {
                    if (preconditionRelationsRecorded.stream()
                                                     .noneMatch(r -> Objects.equals(precondition.o1(), r.getFrom()) &&
                                                             StringUtils.stringEquals(precondition.o2(), r.getFromOutputKey()) &&
                                                             Objects.equals(ClassUtil.getClass(precondition.o3()),
                                                                     ClassUtil.getClass(r.getFilter())) &&
                                                             Objects.deepEquals(precondition.o4(), copyFilterValues(r)))) {
                        return false;
                    }
                }
            }

            // An else-filtered branch depends on the other branches from the same source. For each
            // relation reaching this item through an ElseFilter, every other relation from that
            // source must lead to an item that itself passes verifyItem. Sources and relations are
            // matched by reference here, while the earlier filter uses equals.
            for (IRelation relation : workflow.getModel()
                                              .getRelations()) {
                if (relation.getTo() == item &&
                        relation instanceof IFilterSupport &&
                        ((IFilterSupport) relation).getFilter() instanceof ElseFilter) {
                    IWorkflowItem source = (IWorkflowItem) relation.getFrom();
                    if (!Arrays.stream(workflow.getModel()
                                               .getRelations())
                               .filter(r -> r.getFrom() == source)
                               .filter(r -> relation != r)
                               .map(IWorkflowRelation.class::cast)
                               .map(IRelation::getTo)
                               .allMatch(this::verifyItem)) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Returns null when there is no filter; otherwise it returns a new map holding the filter's
     * property values, so later edits to the filter cannot change a recorded copy. Two null copies
     * are deep-equal.
     */
    private Map<String, Object> copyFilterValues(IFilterSupport relation) {
        return Optional.ofNullable(relation.getFilter())
                       .map(IPropertyDescriptionSupport::getPropertyValues)
                       .map(HashMap::new)
                       .orElse(null);
    }

    /**
     * Returns null when no finished result was recorded for the item.
     */
    public TaskResult getTaskResult(IWorkflowItem item) {
        return taskResults.get(item);
    }

    /**
     * Each runtime output is cleared and then given the recorded value under its name. A name
     * absent from the recording sets null. The item must have recorded outputs, because the map is
     * used without a null check.
     */
    public void recoverOutputVal(IProcessItem item) {
        Map<String, Object> outputsValMap = processOutputs.get(item);
        List<IOutput> outputs = item.getRuntimeProcess().getOutputs();

        for (IOutput output : outputs) {
            output.clearOutput();
            Object name = outputsValMap.get(output.getName());
            output.setValue(name);
        }
    }

    /**
     * delete the recorded output values of the item whose output mode is CREATE
     * @param item process used to lookup output's dataProperty and outputmode
     */
    public void deleteOutputVal(IProcessItem item) {
        // Nothing is deleted when no outputs, or an empty map, were recorded for the item.
        Map<String, Object> outputsValMap = processOutputs.get(item);
        if(MapUtil.isEmpty(outputsValMap)) {
            return;
        }
        // Unlike recoverOutputVal, this reads the process's declared outputs rather than the
        // runtime process's outputs.
        List<IOutput> outputs = item.getProcess().getOutputs();

        for (IOutput<?> output : outputs) {
            // Only outputs whose data property is cleanable and whose output mode is CREATE are
            // deleted; other outputs are left alone.
            IDataProperty dataProperty = output.getDataDefinition() == null ? null : output.getDataDefinition().getDataProperty();
            if (dataProperty instanceof IDataPropertyCleanable) {
                if (output.getOutputMode() == OutputMode.CREATE) {
                    Optional.ofNullable(outputsValMap.get(output.getName()))
                            .ifPresent(dataProxy -> {
                                IDataPropertyCleanable dataPropertyCleanable = (IDataPropertyCleanable) dataProperty;
                                // collection
                                if (dataProxy instanceof Collection) {
                                    ((Collection<?>) dataProxy).forEach(dataPropertyCleanable::delete);
                                    // array
                                } else if (ArrayUtil.isArray(dataProxy)) {
                                    // Arrays are deleted element by element, in the same way as
                                    // collections.
                                    int len = ArrayUtil.length(dataProxy);
                                    for (int i = 0; i < len; i++) {
                                        Object value = ArrayUtil.get(dataProxy, i);
                                        dataPropertyCleanable.delete(value);
                                    }
                                } else {
                                    // single
                                    dataPropertyCleanable.delete(dataProxy);
                                }
                            });
                }
            }
        }
    }

    /**
     * Clears the environment, editable, input and relation snapshots. processOutputs, loopModes
     * and taskResults are kept: outputs are replaced by recordOutputs, and loop modes are
     * overwritten only for process items that are recorded again.
     */
    public void reset() {
        environmentProperties.clear();
        editableValues.clear();
        processInputs.clear();
        inputRelations.clear();
        preconditionRelations.clear();
    }
}
