/*
 * Converts a workflow process node to and from a FlatBuffers ProcessMsg. On the write side,
 * serializeTo writes the process identity strings, version, loop mode, an outputs vector, an
 * inputs vector and the title into the shared builder. Each input becomes an InputMsg holding
 * InputValueMsg entries, and each entry carries at most one of an expression string, a text value
 * or a variable location chain. On the read side, serializeFrom finds the process and rebuilds a
 * ProcessItemImpl with its id, title, loop mode and outputs. It also stores the message in a
 * field, so initInputValMap and initOutputKeys only return data after serializeFrom has been given
 * a ProcessMsg.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import cn.hutool.core.text.CharSequenceUtil;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IPreservableValueProvider;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.serializer.AbstractProcessItemSerializer;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.InputMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.InputValueMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.LocationMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.OutputMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ProcessMsg;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.Tuple3;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.LoopMode;
import com.torrerio.sps.core.workflow.impls.OutputReferenceDataItem;
import com.torrerio.sps.core.workflow.impls.ProcessItemImpl;
import com.torrerio.sps.core.workflow.impls.SingleRuntimeValueProvider;
import com.torrerio.sps.core.workflow.impls.VariableReferenceValueProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlatBuffersProcessItemSerializer extends AbstractProcessItemSerializer {
    private static final Logger logger = LoggerFactory.getLogger(FlatBuffersProcessItemSerializer.class);
    /**
     * Every offset this class returns points into this builder, so callers must assemble the
     * enclosing message with the same instance.
     */
    private final FlatBufferBuilder builder;
    /**
     * Stays null until serializeFrom receives a ProcessMsg, and until then both init methods
     * return empty collections.
     */
    private ProcessMsg processMsg;

    public FlatBuffersProcessItemSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    @Override
    public String getFailedMsg() {
        return super.failedMsg.toString();
    }

    @Override
    public Integer serializeTo(IProcessItem processItem) {
        // Returns 0, the FlatBuffers "absent" offset, so a caller can store the result without a
        // null check.
        if (this.builder == null || processItem == null) {
            return 0;
        }
        IProcess process = processItem.getProcess();

        // Java evaluates every argument before the call, so all strings and vectors are finished
        // before createProcessMsg starts its table, as FlatBuffers requires.
        return ProcessMsg.createProcessMsg(this.builder,
                // 工厂、服务名称、服务组件名称、id、版本、循环模式、输出映射对象、输入值、任务标题
                FlatBuffersUtil.createStringOffset(this.builder, process.getFactory()), // factory
                FlatBuffersUtil.createStringOffset(this.builder, process.getName().getNamespace().getNamespace()), // namespace
                FlatBuffersUtil.createStringOffset(this.builder, process.getName().getSimpleName()), // name
                FlatBuffersUtil.createStringOffset(this.builder, processItem.getId()), //  id
                process.getVersion(), // version
                FlatBuffersUtil.createStringOffset(this.builder, processItem.getLoopMode().name()), // loop mode
                ProcessMsg.createOutputsVector(this.builder, serializeOutputs(processItem)),
                ProcessMsg.createInputsVector(this.builder, serializeInputs(processItem)),
                FlatBuffersUtil.createStringOffset(this.builder, processItem.getTitle()) // title
        );
    }

    /**
     * Produces one InputMsg offset per declared input name, in getInputNames order. A name with no
     * matching input leaves 0 in its slot.
     */
    private int[] serializeInputs(IProcessItem processItem) {
        IProcess process = processItem.getProcess();
        // 当前有哪些输入
        List<String> inputNames = process.getParameters().getInputNames();
        int[] processOffsets = new int[inputNames.size()];
        for (int i = 0; i < inputNames.size(); i++) {
            String inputName = inputNames.get(i);
            int offset = serializeInput(process, inputName);
            processOffsets[i] = offset;
        }
        return processOffsets;
    }

    /**
     * For a single input, the runtime flag comes from its one value. For a collection, the flags
     * are ORed, so one runtime item marks the whole input. An input that is neither type gets an
     * empty values vector.
     */
    private int serializeInput(IProcess process, String inputName) {
        IInput input = process.getParameters().getInput(inputName);
        if (input == null) {
            return 0;
        }
        boolean isRuntime = false;
        List<Integer> valueOffsets = new ArrayList<>();
        if (input instanceof ISingleInput) {
            Tuple2<Integer, Boolean> tuple2 = serializeValue(((ISingleInput<?>) input).getValueProvider());
            isRuntime = tuple2.o2();
            valueOffsets.add(tuple2.o1());
        } else if (input instanceof ICollectionInput) {
            // 空集合也写入一个空的输入值
            ICollectionValueProvider<?> valueProvider = ((ICollectionInput<?>) input).getValueProvider();
            // A null or empty collection still gets one InputValueMsg with all three fields 0, so
            // its values vector is never empty.
            if (valueProvider == null || valueProvider.size() == 0) {
                int inputValue = InputValueMsg.createInputValueMsg(this.builder, 0, 0, 0);
                valueOffsets.add(inputValue);
            }

            if (valueProvider != null && valueProvider.size() > 0) {
                int size = valueProvider.size();
                for (int index = 0; index < size; index++) {
                    Tuple2<Integer, Boolean> tuple2 = serializeValue(valueProvider.getItem(index));
                    isRuntime = isRuntime || tuple2.o2();
                    valueOffsets.add(tuple2.o1());
                }
            }
        }

        // Serialize values.
        int inputName1 = this.builder.createString(inputName);
        int[] values = FlatBuffersUtil.listIntegerToArray(valueOffsets);
        int valuesOffset = InputMsg.createValuesVector(this.builder, values);

        // The last argument records whether the input is a collection, and initInputValMap uses it
        // to choose between reading a list and reading a single value.
        return InputMsg.createInputMsg(this.builder, inputName1, valuesOffset, isRuntime, input instanceof ICollectionInput);
    }

    /**
     * Checks for an expression first, and only when there is none does it consult resolveValueRef.
     * For example, a preservable provider with text "%x%" writes only the expression offset and
     * reports runtime false. When resolveValueRef returns null, the entry is written with all
     * fields 0.
     */
    private Tuple2<Integer, Boolean> serializeValue(ISingleValueProvider<?> valueProvider) {
        // 表达式优先；没有表达式时，再写入变量引用或文本值
        Boolean runtime = false;
        int expressionRef = createExpressionOffset(valueProvider);
        int value = 0;
        int reference = 0;
        if (expressionRef == 0) {
            Tuple3<Integer, Boolean, Boolean> tuple3 = resolveValueRef(valueProvider);
            if (tuple3 != null) {
                runtime = tuple3.o2();
                // When the third element is true (text from serializeRuntimeValue), the offset
                // goes in the reference slot. When it is false (the location vector from
                // serializeVariableRef), it goes in the value slot.
                if (Boolean.TRUE.equals(tuple3.o3())) {
                    reference = tuple3.o1();
                } else {
                    value = tuple3.o1();
                }
            }
        }
        int inputValue = InputValueMsg.createInputValueMsg(this.builder, value, reference, expressionRef);
        return new Tuple2<>(inputValue, runtime);
    }

    /**
     * Only a preservable provider whose text contains '%' counts as an expression. A
     * SingleRuntimeValueProvider is unwrapped recursively to its original provider, and every
     * other case returns 0.
     */
    private int createExpressionOffset(ISingleValueProvider<?> valueProvider) {
        if (valueProvider instanceof IPreservableValueProvider) {
            String expression = valueProvider.getTextValue();
            if (CharSequenceUtil.contains(expression, '%')) {
                return this.builder.createString(expression);
            }
        } else if (valueProvider instanceof SingleRuntimeValueProvider) {
            SingleRuntimeValueProvider<?> runtimeValueProvider = (SingleRuntimeValueProvider<?>) valueProvider;
            ISingleValueProvider<?> originalValueProvider = runtimeValueProvider.getOriginalValueProvider();
            if (originalValueProvider != null) {
                return createExpressionOffset(originalValueProvider);
            }
        }

        return 0;
    }

    private Tuple3<Integer, Boolean, Boolean> resolveValueRef(ISingleValueProvider<?> valueProvider) {
        // A provider that is not preservable yields null unless it is a runtime wrapper with an
        // original provider, in which case the original is resolved instead.
        if (!(valueProvider instanceof IPreservableValueProvider)) {
            if (valueProvider instanceof SingleRuntimeValueProvider) {
                SingleRuntimeValueProvider<?> runtimeValueProvider = (SingleRuntimeValueProvider<?>) valueProvider;
                ISingleValueProvider<?> originalValueProvider = runtimeValueProvider.getOriginalValueProvider();
                if (originalValueProvider != null) {
                    return resolveValueRef(originalValueProvider);
                }
            }

            return null;
        }

        // 变量引用值
        if (valueProvider instanceof VariableReferenceValueProvider) {
            VariableReferenceValueProvider<?> variableReferenceValueProvider = (VariableReferenceValueProvider<?>) valueProvider;
            return new Tuple3<>(serializeVariableRef(variableReferenceValueProvider), false, false);
        }
        // Any other preservable provider is written as text through serializeRuntimeValue.
        return serializeRuntimeValue(valueProvider);
    }

    /**
     * Walks from the variable up through getParentAndMember and writes one LocationMsg per step,
     * starting with the innermost variable. For example, a variable whose pair is (P, "m") writes
     * member "m", its owner id and its name, then continues with P. The walk ends when the pair or
     * the parent is null. If the first variable has no pair, nothing is written and 0 is returned.
     * Any exception is logged and also yields 0.
     */
    private int serializeVariableRef(VariableReferenceValueProvider<?> variableReferenceValueProvider) {
        try {
            if (variableReferenceValueProvider == null) {
                return 0;
            }
            IVariable variable = variableReferenceValueProvider.getVariable();
            if (variable == null) {
                return 0;
            }

            List<Integer> locations = new ArrayList<>();
            while (variable != null) {
                Tuple2<IVariable, String> parentAndMember = variable.getParentAndMember();
                if (parentAndMember == null) {
                    break;
                }

                // A variable without an owner is written with an empty owner id instead of
                // failing.
                String ownerId = Optional.ofNullable(variable.getOwner()).map(IWorkflowItem::getId).orElse("");
                int location = LocationMsg.createLocationMsg(this.builder,
                        this.builder.createString(parentAndMember.o2()),
                        this.builder.createString(ownerId),
                        this.builder.createString(variable.getVariableName()));
                locations.add(location);

                variable = parentAndMember.o1();
            }

            if (!locations.isEmpty()) {
                int[] locationsNums = locations.stream().mapToInt(Integer::intValue).toArray();
                return InputValueMsg.createVariableVector(this.builder, locationsNums);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return 0;
    }

    /**
     * createBaseValue supplies the text and the runtime flag. A null result from it propagates as
     * null, which leaves the value entry empty.
     */
    private Tuple3<Integer, Boolean, Boolean> serializeRuntimeValue(ISingleValueProvider<?> valueProvider) {
        Tuple2<String, Boolean> tuple2 = createBaseValue(valueProvider);
        if (tuple2 == null) {
            return null;
        }
        int textValue = this.builder.createString(tuple2.o1());
        return new Tuple3<>(textValue, tuple2.o2(), true);
    }

    /**
     * Only OutputReferenceDataItem entries are written, in array order. Other data items are
     * skipped, so the count can be smaller than the array length.
     */
    private int[] serializeOutputs(IProcessItem processItem) {
        IDataItem[] outputDataItems = processItem.getOutputDataItems();
        List<Integer> offsets = new ArrayList<>();
        Arrays.stream(outputDataItems).filter(OutputReferenceDataItem.class::isInstance).forEach(dataItem -> {
            OutputReferenceDataItem outputReferenceDataItem = (OutputReferenceDataItem) dataItem;
            int offset = OutputMsg.createOutputMsg(this.builder,
                    FlatBuffersUtil.createStringOffset(this.builder, outputReferenceDataItem.getOutputKey()),
                    FlatBuffersUtil.createStringOffset(this.builder, dataItem.getTitle()),
                    FlatBuffersUtil.createStringOffset(this.builder, dataItem.getId()));
            offsets.add(offset);
        });
        return FlatBuffersUtil.listIntegerToArray(offsets);
    }

    /**
     * 从 ProcessMsg 还原处理流程节点
     */
    @Override
    public Tuple2<IProcessItem, InputMsg.Vector> serializeFrom(Object data) {
        if (!(data instanceof ProcessMsg)) {
            return null;
        }
        ProcessMsg processMsg = (ProcessMsg) data;
        // The message is kept before the process lookup, so the init methods read it even when
        // this call returns null.
        this.processMsg = processMsg;
        // 如果加载不到指定的服务，直接返回 null。
        IProcess processRef = findProcess(processMsg.factory(),
                processMsg.namespace(),
                processMsg.name(),
                processMsg.title(),
                processMsg.version());
        if (processRef == null) {
            return null;
        }

        ProcessItemImpl processItem = new ProcessItemImpl(processRef);
        String id = processMsg.id();
        String title = processMsg.title();

        // 必须和工作流中的标识一致，方便通过输出对象的 fromId 来建立关系
        processItem.setId(id);
        // An empty title keeps the process's own title. A non-empty one is copied to both the item
        // and the process reference.
        if (!StringUtils.isNullOrEmpty(title)) {
            processItem.setTitle(title);
            processRef.setTitle(title);
        }

        // The comparison ignores case. Anything other than EXHAUSTION, including null or an empty
        // string, becomes EACH_MATCH.
        if (CharSequenceUtil.equalsIgnoreCase(processMsg.loopMode(), LoopMode.EXHAUSTION.name())) {
            processItem.setLoopMode(LoopMode.EXHAUSTION);
        } else {
            processItem.setLoopMode(LoopMode.EACH_MATCH);
        }

        applyOutputs(processMsg.outputsVector(), processItem);

        // Input values are not applied here. The raw inputs vector is returned for the caller to
        // resolve.
        return new Tuple2<>(processItem, processMsg.inputsVector());
    }

    /**
     * Outputs are matched by name through getOrCreateOutputDataItem. A title is copied only when
     * non-empty, while the id is always overwritten with the message's id.
     */
    private void applyOutputs(OutputMsg.Vector outputsVector, IProcessItem processItem) {
        if (outputsVector == null) {
            return;
        }
        for (int i = 0; i < outputsVector.length(); i++) {
            OutputMsg outputMsg = outputsVector.get(i);
            IDataItem dataItem = processItem.getOrCreateOutputDataItem(outputMsg.outputName());
            if (dataItem != null) {
                if (!StringUtils.isNullOrEmpty(outputMsg.title())) {
                    dataItem.setTitle(outputMsg.title());
                }
                dataItem.setId(outputMsg.id());
            }
        }
    }

    @Override
    public Map<String, Object> initInputValMap() {
        if (this.processMsg == null) {
            return new HashMap<>();
        }

        InputMsg.Vector inputsVector = this.processMsg.inputsVector();
        Map<String, Object> map = new HashMap<>();
        // A collection input becomes a List of each entry's value() string, and a single input
        // becomes the value() of its first entry.
        for (int i = 0; i < inputsVector.length(); i++) {
            InputMsg input = inputsVector.get(i);
            String name = input.inputName();
            InputValueMsg.Vector values = input.valuesVector();
            if (input.isCollection()) {
                List<String> list = new ArrayList<>();
                for (int j = 0; j < values.length(); j++) {
                    list.add(values.get(j).value());
                }
                map.put(name, list);
            } else {
                map.put(name, values.get(0).value());
            }
        }

        return map;
    }

    @Override
    public List<String> initOutputKeys() {
        if (this.processMsg == null) {
            return new ArrayList<>();
        }

        // Output names are returned in the order they appear in the message.
        List<String> outputKeys = new ArrayList<>();
        OutputMsg.Vector outputsVector = this.processMsg.outputsVector();
        for (int i = 0; i < outputsVector.length(); i++) {
            outputKeys.add(outputsVector.get(i).outputName());
        }

        return outputKeys;
    }
}
