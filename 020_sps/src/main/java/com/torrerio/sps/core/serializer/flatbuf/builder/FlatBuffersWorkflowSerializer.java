/*
 * Converts workflows to and from a FlatBuffers binary form. Reading takes the WorkflowMsg root
 * from a byte array and rebuilds an IWorkflow part by part: processes, data items, groups,
 * relations, environments, labels, UI config and model properties, each through its own part
 * serializer, with process input values applied last. Writing runs the same part serializers
 * against one shared FlatBufferBuilder. All child offsets are created before the root WorkflowMsg
 * table, the buffer is then finished, and getWorkflowBytes extracts the result. Both file-path
 * overloads throw UnsupportedOperationException.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.google.flatbuffers.FlatBufferBuilder;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.serializer.AbstractWorkflowSerializer;
import com.torrerio.sps.core.serializer.WorkflowSerializeUtils;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.DataItemMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.EnvironmentMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.GroupMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.InputMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.InputValueMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.LocationMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ModelLabelMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.ProcessMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.RelationMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.UiMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.WorkflowMsg;
import com.torrerio.sps.core.serializer.xml.XmlWorkflowSerializer;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.WorkflowUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.IModelLabel;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.Workflow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FlatBuffersWorkflowSerializer extends AbstractWorkflowSerializer {

    /**
     * Source for the no-argument serializeFrom; only the byte-array constructor and
     * serializeFrom(byte[]) set it.
     */
    private byte[] inputBytes;
    private FlatBuffersEnvironmentSerializer environmentSerializer;
    private FlatBuffersDataItemSerializer dataItemSerializer;
    private FlatBuffersGroupSerializer groupSerializer;
    private FlatBuffersMetaInfoSerializer metaInfoSerializer;
    private FlatBuffersModelLabelSerializer modelLabelSerializer;
    private FlatBuffersModelPropertiesSerializer modelPropertiesSerializer;
    private FlatBuffersProcessItemSerializer processItemSerializer;
    private FlatBuffersRelationSerializer relationSerializer;
    private FlatBuffersUiSerializer uiSerializer;
    /**
     * One builder is shared by this class and all part serializers, so every offset they return
     * points into this same buffer and can be combined into one WorkflowMsg.
     */
    private FlatBufferBuilder builder;
    /**
     * Copied onto every workflow that serializeFrom(WorkflowMsg) returns; it stays null unless
     * setOwnerId is called first.
     */
    private String ownerId;
    /**
     * Only process-item failures that carry a non-empty message are recorded here; the list is
     * never cleared, so it grows across calls on the same instance.
     */
    private List<String> errorMessages;

    public FlatBuffersWorkflowSerializer() {
        this.initSerializers(new FlatBufferBuilder());
    }

    /**
     * Lets a caller pass its own builder, so serializeToOffset can write the workflow into a
     * larger buffer the caller finishes itself.
     */
    public FlatBuffersWorkflowSerializer(FlatBufferBuilder builder) {
        this.initSerializers(builder);
    }

    public FlatBuffersWorkflowSerializer(byte[] bytesArray) {
        this.inputBytes = bytesArray;
        this.initSerializers(new FlatBufferBuilder());
    }

    /**
     * Each part serializer is built around the builder just stored, which is why the builder must
     * be assigned before them.
     */
    private void initSerializers(FlatBufferBuilder builder) {
        this.builder = builder;
        this.errorMessages = new ArrayList<>();
        this.environmentSerializer = new FlatBuffersEnvironmentSerializer(this.builder);
        this.dataItemSerializer = new FlatBuffersDataItemSerializer(this.builder);
        this.groupSerializer = new FlatBuffersGroupSerializer(this.builder);
        this.metaInfoSerializer = new FlatBuffersMetaInfoSerializer(this.builder);
        this.modelLabelSerializer = new FlatBuffersModelLabelSerializer(this.builder);
        this.modelPropertiesSerializer = new FlatBuffersModelPropertiesSerializer(this.builder);
        this.processItemSerializer = new FlatBuffersProcessItemSerializer(this.builder);
        this.relationSerializer = new FlatBuffersRelationSerializer(this.builder);
        this.uiSerializer = new FlatBuffersUiSerializer(this.builder);
    }

    /**
     * Replaces any earlier input bytes, so one instance can read several buffers in turn.
     */
    public IWorkflow serializeFrom(byte[] bytesArray) {
        this.inputBytes = bytesArray;
        return this.serializeFrom();
    }

    @Override
    public IWorkflow serializeFrom() {
        // inputBytes must have been set first; ByteBuffer.wrap rejects a null array.
        return serializeFrom(WorkflowMsg.getRootAsWorkflowMsg(ByteBuffer.wrap(this.inputBytes)));
    }

    public IWorkflow serializeFrom(WorkflowMsg workflowMsg) {
        if (workflowMsg == null) {
            return null;
        }
        String name = workflowMsg.name();
        // A workflow without a name is not built at all, and the caller gets null rather than a
        // partial workflow.
        if (CharSequenceUtil.isEmpty(name)) {
            return null;
        }
        IWorkflow workflow = new Workflow(name);
        workflow.setMetaInfo(this.metaInfoSerializer.serializeFrom(workflowMsg.additional()));
        workflow.setTitle(workflowMsg.title());
        workflow.setDescription(workflowMsg.description());

        // Input vectors are kept per process and applied only at the end, after every other part
        // of the workflow has been rebuilt.
        Map<IProcessItem, InputMsg.Vector> inputs = new HashMap<>();
        ProcessMsg.Vector processes = workflowMsg.processesVector();
        // Each section below goes to SAFE_CONSUMER as its own block, so the sections run one after
        // another in a fixed order.
        SAFE_CONSUMER.accept(() -> {
            for (int i = 0; i < processes.length(); i++) {
                ProcessMsg item = processes.get(i);
                Tuple2<IProcessItem, InputMsg.Vector> processItem = this.processItemSerializer.serializeFrom(item);
                if (processItem != null) {
                    inputs.put(processItem.o1(), processItem.o2());
                    workflow.addWorkflowItem(processItem.o1());
                } else {
                    // A null process result is the only failure that is reported; null data items,
                    // groups and relations are skipped without a message.
                    if (CharSequenceUtil.isNotEmpty(this.processItemSerializer.getFailedMsg())) {
                        this.errorMessages.add(this.processItemSerializer.getFailedMsg());
                    }
                }
            }
        });

        DataItemMsg.Vector dataItems = workflowMsg.dataItemsVector();
        SAFE_CONSUMER.accept(() -> {
            for (int i = 0; i < dataItems.length(); i++) {
                Optional.ofNullable(this.dataItemSerializer.serializeFrom(dataItems.get(i))).ifPresent(workflow::addWorkflowItem);
            }
        });

        GroupMsg.Vector groups = workflowMsg.groupsVector();
        // Groups receive the partly built workflow, because the processes and data items they may
        // refer to have already been added above.
        SAFE_CONSUMER.accept(() -> {
            for (int i = 0; i < groups.length(); i++) {
                Optional.ofNullable(this.groupSerializer.serializeFrom(workflow, groups.get(i))).ifPresent(workflow::addWorkflowItem);
            }
        });

        RelationMsg.Vector relations = workflowMsg.relationsVector();
        SAFE_CONSUMER.accept(() -> {
            for (int i = 0; i < relations.length(); i++) {
                // Relations are resolved only after processes, data items and groups are in place,
                // and each non-null result is passed to workflow.connect.
                Optional.ofNullable(this.relationSerializer.serializeFrom(workflow, relations.get(i))).ifPresent(workflow::connect);
            }
        });

        EnvironmentMsg.Vector environments = workflowMsg.environmentsVector();
        SAFE_CONSUMER.accept(() -> {
            for (int i = 0; i < environments.length(); i++) {
                this.environmentSerializer.serializeFrom(workflow, environments.get(i));
            }
        });

        ModelLabelMsg.Vector labels = workflowMsg.labelsVector();
        SAFE_CONSUMER.accept(() -> {
            for (int i = 0; i < labels.length(); i++) {
                ModelLabelMsg labelMsg = labels.get(i);
                // The label serializer builds the label and initModelLabel then attaches it to the
                // workflow.
                this.initModelLabel(workflow, this.modelLabelSerializer.serializeFrom(labelMsg));
            }
        });

        UiMsg uiMsg = workflowMsg.ui();
        SAFE_CONSUMER.accept(() -> Optional.ofNullable(this.uiSerializer.serializeFrom(uiMsg)).ifPresent(workflow::setUIConfig));

        SAFE_CONSUMER.accept(() -> Optional.ofNullable(this.modelPropertiesSerializer.serializeFrom(workflowMsg.modelProperties()))
                .ifPresent(workflow::setModelProperties));

        // Runs last so that variable lookups in resolveInputValue work against the complete
        // workflow.
        SAFE_CONSUMER.accept(() -> this.applyInputs(inputs));

        workflow.setOwner(this.ownerId);
        return workflow;
    }

    @Override
    public IWorkflow serializeFrom(String filePath) {
        throw new UnsupportedOperationException(CoreProperties.getString("String_FlatBuffersWriteFileUnsupportedTip"));
    }

    /**
     * The map is a HashMap, so processes get their inputs in no defined order.
     */
    private void applyInputs(Map<IProcessItem, InputMsg.Vector> inputs) {
        if (inputs == null || inputs.isEmpty()) {
            return;
        }

        for (Map.Entry<IProcessItem, InputMsg.Vector> entry : inputs.entrySet()) {
            this.applyInputVector(entry.getKey(), entry.getValue());
        }
    }

    private void applyInputVector(IProcessItem processItem, InputMsg.Vector inputsVector) {
        // An empty vector leaves the process parameters untouched.
        if (processItem == null || inputsVector.length() == 0) {
            return;
        }

        for (int i = 0; i < inputsVector.length(); i++) {
            applyInput(processItem, inputsVector.get(i));
        }
    }

    private void applyInput(IProcessItem processItem, InputMsg inputMsg) {
        if (processItem == null || inputMsg == null) {
            return;
        }

        String inputName = inputMsg.inputName();
        // Inputs are matched by name against the process parameters; a name the process doesn't
        // know is logged and skipped.
        IInput input = processItem.getProcess().getParameters().getInput(inputName);

        if (input == null) {
            LoggerUtils.warn(XmlWorkflowSerializer.class, CharSequenceUtil.format("Can not find input named {}.", inputName));
            return;
        }
        String inputModelName = "";
        // The single encrypted flag of the message applies to every value resolved for this input.
        boolean encrypted = inputMsg.encrypted();
        if (input instanceof ISingleInput) {
            // A single input reads only the first value; any further values in the message are
            // ignored.
            input.setValueProvider((ISingleValueProvider) this.resolveInputValue(processItem, inputModelName,
                    (ISingleDataDefinition<?>) input.getDataDefinition(), inputMsg.values(0), encrypted));
        } else if (input instanceof ICollectionInput) {
            // For a collection input, each value is resolved against the item definition, not the
            // collection definition.
            ICollectionValueProvider collectionValueProvider = new CollectionValueProviderImpl((ICollectionDataDefinition) input.getDataDefinition());
            IDataDefinition<?> dataDefinition = ((ICollectionInput) input).getDataDefinition().getItemDefinition();
            InputValueMsg.Vector valuesVector = inputMsg.valuesVector();
            for (int i = 0; i < valuesVector.length(); i++) {
                ISingleValueProvider itemValueProvider = (ISingleValueProvider) this.resolveInputValue(processItem, inputModelName,
                        (ISingleDataDefinition<?>) dataDefinition, valuesVector.get(i), encrypted);

                if (itemValueProvider != null) {
                    collectionValueProvider.addItem(itemValueProvider);
                }
            }

            // The provider is replaced only if at least one item resolved, so a collection whose
            // values all fail keeps its previous provider.
            if (collectionValueProvider.size() > 0) {
                input.setValueProvider(collectionValueProvider);
            }
        }
    }

    private IValueProvider resolveInputValue(IProcessItem processItem, String inputModelName,
                                             ISingleDataDefinition<?> dataDefinition, InputValueMsg valueMsg, boolean encrypted) {
        if ((processItem == null || valueMsg == null) || dataDefinition == null) {
            return null;
        }

        // A non-empty location vector makes the value a reference to a variable rather than
        // literal text, and text values are then ignored. The path is walked from the outside in:
        // for locations [A, B, C], A is found at the top level of the process item, B inside A,
        // and C inside B, and C's value provider is returned.
        LocationMsg.Vector variableVector = valueMsg.variableVector();
        if (variableVector != null && variableVector.length() != 0) {
            LocationMsg location = variableVector.get(0);
            IVariable variable = this.locateTopVariable(processItem, location.owner(), location.member(), location.variableName());
            for (int i = 1; i < variableVector.length(); i++) {
                LocationMsg locationItem = variableVector.get(i);
                if (variable == null) {
                    break;
                }
                variable = this.locateInnerVariable(variable, locationItem.owner(), locationItem.member(),
                        locationItem.variableName());
            }
            // A lookup that fails at any step ends the walk, and the result is null.
            return Optional.ofNullable(variable).map(IVariable::getValueProvider).orElse(null);
        }
        String txtVal = valueMsg.value();
        // A non-empty textValue takes precedence over value.
        if (CharSequenceUtil.isNotEmpty(valueMsg.textValue())) {
            txtVal = valueMsg.textValue();
        }
        return WorkflowSerializeUtils.resolveValue(txtVal, inputModelName, dataDefinition, encrypted);
    }

    /**
     * Builds the WorkflowMsg table without finishing the buffer and returns its offset, or 0 for a
     * null workflow, so a caller can still nest it in another table.
     */
    public Integer serializeToOffset(IWorkflow workflow) {
        if (workflow == null) {
            return 0;
        }
        // FlatBuffers needs strings, vectors and child tables to be created before the table that
        // refers to them, so every offset is computed before createWorkflowMsg.
        int nameOffset = FlatBuffersUtil.createStringOffset(this.builder, workflow.getName());
        int titleOffset = FlatBuffersUtil.createStringOffset(this.builder, workflow.getTitle());
        int descriptionOffset = FlatBuffersUtil.createStringOffset(this.builder, workflow.getDescription());
        int metaInfoOffset = this.metaInfoSerializer.serializeTo(workflow.getMetaInfo());

        int processesVector = WorkflowMsg.createProcessesVector(this.builder, this.createProcessOffsets(workflow));
        int dataItemsVector = WorkflowMsg.createDataItemsVector(this.builder, this.createDataItemOffsets(workflow));
        int environmentsVector = WorkflowMsg.createEnvironmentsVector(this.builder, this.createEnvironmentOffsets(workflow));
        int labelsVector = WorkflowMsg.createLabelsVector(this.builder, this.createModelLabelOffsets(workflow));
        int groupsVector = WorkflowMsg.createGroupsVector(this.builder, this.createGroupOffsets(workflow));
        int relationsVector = WorkflowMsg.createRelationsVector(this.builder, this.createRelationOffsets(workflow));
        int uiOffset = this.uiSerializer.serializeTo(workflow.getUIConfig());
        int additionalOffset = this.modelPropertiesSerializer.serializeTo(workflow.getModelProperties());

        return WorkflowMsg.createWorkflowMsg(this.builder, nameOffset, titleOffset, descriptionOffset, metaInfoOffset,
                processesVector, dataItemsVector, relationsVector, environmentsVector, uiOffset, groupsVector, labelsVector, additionalOffset);
    }

    /**
     * An offset of 0 stands for nothing written, as with the 0 returned for a null workflow, so
     * such entries are left out of the vectors.
     */
    private boolean hasOffset(int offset) {
        if (offset != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void serializeTo(IWorkflow workflow) {
        // finish seals the buffer with the root table; it must come before getWorkflowBytes.
        int workflowOffset = this.serializeToOffset(workflow);
        this.builder.finish(workflowOffset);
    }

    private int[] createProcessOffsets(IWorkflow workflow) {
        IWorkflowItem[] items = workflow.getItems();
        List<Integer> offsets = new ArrayList<>();
        // Only process items are taken from the workflow's items, and they keep the order getItems
        // returns.
        Arrays.stream(items).filter(IProcessItem.class::isInstance).forEach(item -> {
            int offset = this.processItemSerializer.serializeTo((IProcessItem) item);
            if (this.hasOffset(offset)) {
                offsets.add(offset);
            }
        });
        return FlatBuffersUtil.listIntegerToArray(offsets);
    }

    private int[] createDataItemOffsets(IWorkflow workflow) {
        IWorkflowItem[] items = workflow.getItems();
        List<Integer> offsets = new ArrayList<>();
        Arrays.stream(items).filter(IDataItem.class::isInstance).forEach(item -> {
            int offset = this.dataItemSerializer.serializeTo((IDataItem) item);
            if (this.hasOffset(offset)) {
                offsets.add(offset);
            }
        });
        return FlatBuffersUtil.listIntegerToArray(offsets);
    }

    private int[] createGroupOffsets(IWorkflow workflow) {
        List<IGroupItem> groups = Arrays.stream(workflow.getItems()).filter(IGroupItem.class::isInstance).map(IGroupItem.class::cast)
                .collect(Collectors.toList());
        // The AtomicReference lets the lambda call itself recursively to compute a group's nesting
        // level.
        AtomicReference<Function<IGroupItem, Integer>> levelFun = new AtomicReference<>();
        levelFun.set(item -> {
            List<IGroupItem> includingGroups = groups.stream().filter(otherGroup -> !item.equals(otherGroup))
                    .filter(otherGroup -> ArrayUtil.containsAny(otherGroup.getItems(), item)).collect(Collectors.toList());
            // A group contained in no other group has level 1, and any other group is one deeper
            // than its deepest container. If A contains B and B contains C, the levels are A=1,
            // B=2 and C=3.
            return includingGroups.stream().mapToInt(includingGroup -> levelFun.get().apply(includingGroup) + 1).max().orElse(1);
        });
        // Groups are sorted by descending level, so the example gives the order C, B, A, with
        // inner groups written before the groups that contain them. Levels are recomputed on every
        // comparison.
        return FlatBuffersUtil.listIntegerToArray(groups.stream().sorted((item1, item2) -> levelFun.get().apply(item2) - levelFun.get().apply(item1))
                .map(this.groupSerializer::serializeTo)
                .filter(this::hasOffset).collect(Collectors.toList()));
    }

    private int[] createRelationOffsets(IWorkflow workflow) {
        // Relations are written in the order returned by WorkflowUtils.getOrderRelations.
        return FlatBuffersUtil.listIntegerToArray(WorkflowUtils.getOrderRelations(workflow).stream().map(this.relationSerializer::serializeTo)
                .filter(this::hasOffset).collect(Collectors.toList()));
    }

    private int[] createEnvironmentOffsets(IWorkflow workflow) {
        return FlatBuffersUtil.listIntegerToArray(
                workflow.getEnvironments().values().stream().map(this.environmentSerializer::serializeTo).filter(this::hasOffset).collect(Collectors.toList()));
    }

    private int[] createModelLabelOffsets(IWorkflow workflow) {
        IModelLabel[] allModelLabels = workflow.getAllModelLabels();
        // A workflow without labels yields an empty labels vector rather than no vector.
        if (ArrayUtil.isEmpty(allModelLabels)) {
            return new int[0];
        }

        return FlatBuffersUtil.listIntegerToArray(
                Arrays.stream(allModelLabels).map(this.modelLabelSerializer::serializeTo).filter(this::hasOffset).collect(Collectors.toList()));
    }

    @Override
    public void serializeTo(IWorkflow workflow, String filePath) {
        throw new UnsupportedOperationException(CoreProperties.getString("String_FlatBuffersWriteFileUnsupportedTip"));
    }

    @Override
    public List<String> getErrorMessages() {
        return this.errorMessages;
    }

    public byte[] getWorkflowBytes() {
        byte[] result = null;
        try {
            // Throwable is caught instead of Exception, so Error subclasses raised by the builder
            // are logged as well and the method returns null.
            result = this.builder.sizedByteArray();
        } catch (Throwable e) {
            LoggerUtils.error(this.getClass(), new StringBuilder("Workflow Serialization failure, ").append(e.getMessage()).toString());
        }
        return result;
    }

    /**
     * Takes effect only for workflows deserialized after this call.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
