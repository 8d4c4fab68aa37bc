/*
 * Wraps one IProcess as a workflow node. It tracks which upstream data items feed each input,
 * builds input and output variables for a variable context, and exposes each output as an
 * OutputReferenceDataItem. execute() saves the connected inputs' value providers and binds the
 * connected data items into them; a collection feeding a single input is routed through a lazily
 * created LoopProcessDecorator. It then wraps the providers for runtime, runs the process or the
 * decorator, records runtime caches and history, re-points output items at the executed outputs
 * and restores the saved providers. Cancellation and progress go through a listener that keeps the
 * latest running event.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.Utils;
import com.torrerio.sps.core.history.impl.ProcessStepContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionInput;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleInput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.CollectionOutputRefValueProviderImpl;
import com.torrerio.sps.core.parameters.impls.FilteredCollectionValueProvider;
import com.torrerio.sps.core.parameters.impls.SingleOutputRefValueProviderImpl;
import com.torrerio.sps.core.utils.ListUtils;
import com.torrerio.sps.core.utils.ProcessUtils;
import com.torrerio.sps.core.utils.TimeTracker;
import com.torrerio.sps.core.utils.ValueValidateUtils;
import com.torrerio.sps.core.utils.WorkflowUtils;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.ICollectionVariable;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IInputBinder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IProcessVariableContext;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariableEditor;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.LoopMode;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.ReadyCheckResult;
import com.torrerio.sps.core.workflow.RuntimeManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are stateful and execute() mutates the wrapped process's input providers during a run.
 * Calls on one instance are therefore expected one run at a time; only the cancel flag and the
 * running event are atomic.
 */
public class ProcessItemImpl extends AbstractWorkflowItem implements IProcessItem {

    private static final Logger logger = LoggerFactory.getLogger(ProcessItemImpl.class);

    private IProcess process;
    /**
     * Created only by getOrCreateLoopProcess, which binding calls when a connection must be
     * iterated. Its non-null state alone makes isLoopProcessActive true. It survives the end of a
     * run, so getRuntimeProcess and getOutputDataDefinition still see it afterwards, and it is
     * discarded only at the start of the next execute.
     */
    private LoopProcessDecorator loopProcess;
    /**
     * Labelled with the process title; only the "execute" job is started, finished and removed on
     * it in executeProcess.
     */
    private TimeTracker timeTracker;
    //维护输入与连线的关系。
    private final Map<String, Set<IDataItem>> inputConnections;
    //设置每个数据项的过滤条件
    private Map<IDataItem, IValueProvider> filteredValues;
    // 保存原始的节点输入值
    private Map<String, IValueProvider> savedValueProviders;

    // 维护节点数据输出项，key：输出项名称，value：IDataItem对象
    private Map<String, IDataItem> outputDataItems;

    /**
     * Built once in the constructor and refreshed in place by getVariableContext(true), so callers
     * holding it see later refreshes.
     */
    private IProcessVariableContext variableContext;
    /**
     * Handed to the process's context handler during construction; later queried for inherited
     * inputs and per-output editors when the context is refreshed.
     */
    private IProcessVariableContextEditor variableContextEditor;
    /**
     * Holds one patcher for each output that had an editor and whose variable produced a patcher;
     * they are reapplied on every refreshed context.
     */
    private Map<String, IVariablePatcher> outputPatchers;

    /**
     * EACH_MATCH makes addLoopInput register loop inputs by input name only; any other mode adds a
     * fresh random UUID on each call.
     */
    private LoopMode loopMode = LoopMode.EACH_MATCH;

    /**
     * Kept in a field so the same listener instance that execute() adds is the one its finally
     * block removes.
     */
    private final ProcessRunningListener runningListener = this::onProcessRunning;

    /**
     * Latest event from the running process; read by getProgress and logRunningEvent, and reset to
     * null before each run so a stale event is not reported.
     */
    private final AtomicReference<ProcessRunningEvent> runningEvent = new AtomicReference<>(null);

    /**
     * Set by cancel(), copied into every running event by onProcessRunning, and cleared by
     * resetBeforeExecute.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * A null process is rejected. The maps must be created before initVariables and
     * initOutputItemMap, because getOrCreateOutputDataItem writes into outputDataItems. Title and
     * description are copied once here.
     */
    public ProcessItemImpl(IProcess process) {
        if (process == null) {
            throw new IllegalArgumentException();
        }
        this.process = process;
        this.inputConnections = new LinkedHashMap<>();
        this.filteredValues = new HashMap<>();
        this.savedValueProviders = new HashMap<>();
        this.outputDataItems = new HashMap<>();
        this.outputPatchers = new HashMap<>();
        title = this.process.getTitle();
        description = this.process.getDescription();
        timeTracker = new TimeTracker(this.process.getTitle());

        initVariables();
        initOutputItemMap();
    }

    /**
     * The process's handler edits the context through the editor before any input or output
     * variable is added. Inputs or outputs that are neither single nor collection kinds yield null
     * and are skipped. A patcher is kept only for outputs the editor has an editor for, and it is
     * edited once here.
     */
    private void initVariables() {
        variableContext = new ProcessVariableContextImpl(this);
        IProcessVariableContextHandler variableContextCreator = process.getProcessVariableContextHandler();
        variableContextEditor = new ProcessVariableContextEditorImpl(variableContext);
        if (variableContextCreator != null) {
            variableContextCreator.handle(variableContextEditor);
        }
        //inputs
        List<IInput> inputs = process.getInputs();
        IVariable inputVariable;
        for (IInput input : inputs) {
            inputVariable = createInputVariable(input);
            if (inputVariable == null) {
                continue;
            }
            // Variables have no parent and a member name made from the kind and the input name;
            // for example, input "src" becomes member "input@src".
            inputVariable.setParentAndMember(null, StrUtil.format("input@{}", input.getName()));

            variableContext.addInputVariable(input.getName(), inputVariable);
        }

        //outputs
        List<IOutput> outputs = process.getOutputs();
        IVariable outputVariable;
        for (IOutput output : outputs) {
            outputVariable = createOutputVariable(output);
            if (outputVariable == null) {
                continue;
            }
            outputVariable.setParentAndMember(null, StrUtil.format("output@{}", output.getName()));
            variableContext.addOutputVariable(output.getName(), outputVariable);

            IVariableEditor outputVariableEditor = variableContextEditor.getOutputVariableEditor(output.getName());
            if (outputVariableEditor != null) {
                IVariablePatcher variablePatcher = outputVariable.newPatcher();
                if (variablePatcher != null) {
                    // The patcher is owned by this item and edited once now;
                    // getVariableContext(true) edits it again only when its editor reports
                    // isReEdit.
                    variablePatcher.setOwner(this);

                    outputVariableEditor.edit(variablePatcher);
                    outputPatchers.put(output.getName(), variablePatcher);
                }
            }
        }
    }

    /**
     * The factory is chosen by input kind: createVariable for single inputs and
     * createCollectionVariable for collection inputs. The default reference points back to the
     * same named input of the process.
     */
    private IVariable createInputVariable(IInput input) {
        IVariable inputVariable = null;
        //singleInput
        if (input instanceof ISingleInput) {
            IDataDefinition dataDefinition = input.getDataDefinition();
            inputVariable = ProcessManager.getVariableFactoryManager().createVariable(input.getName(), dataDefinition);
        } else if (input instanceof ICollectionInput) {
            ICollectionDataDefinition<?> dataDefinition = ((ICollectionInput) input).getDataDefinition();
            inputVariable = ProcessManager.getVariableFactoryManager().createCollectionVariable(input.getName(), dataDefinition);
        }
        if (inputVariable != null) {
            inputVariable.setOwner(this);
            inputVariable.setVariableTitle(input.getTitle());
            inputVariable.setDefaultReference(new InputReference<>(process, input.getName()));
        }
        return inputVariable;
    }

    /**
     * Mirrors createInputVariable for outputs, with an OutputReference back to the process output
     * of the same name.
     */
    private IVariable createOutputVariable(IOutput output) {
        IVariable outputVariable = null;
        //singleOutput
        if (output instanceof ISingleOutput) {
            IDataDefinition<?> dataDefinition = output.getDataDefinition();
            outputVariable = ProcessManager.getVariableFactoryManager().createVariable(output.getName(), dataDefinition);
        } else if (output instanceof ICollectionOutput) {
            ICollectionDataDefinition<?> dataDefinition = ((ICollectionOutput) output).getDataDefinition();
            outputVariable = ProcessManager.getVariableFactoryManager().createCollectionVariable(output.getName(), dataDefinition);
        }
        if (outputVariable != null) {
            outputVariable.setOwner(this);
            outputVariable.setVariableTitle(output.getTitle());
            outputVariable.setDefaultReference(new OutputReference<>(process, output.getName()));
        }
        return outputVariable;
    }


    /**
     * Clears the map and creates a fresh OutputReferenceDataItem for every complete output name.
     * Items handed out earlier are no longer the ones held in the map after this call.
     */
    public void initOutputItemMap() {
        outputDataItems.clear();
        List<String> outputNames = process.getParameters().getCompleteOutputNames();
        //遍历所有的输出项
        outputNames.forEach(this::getOrCreateOutputDataItem);
    }

    @Override
    public IDataItem[] getOutputDataItems() {
        // Order follows the HashMap, not the process's output order; getOutputDataItemKeys walks
        // the same map.
        IDataItem[] result = new IDataItem[outputDataItems.size()];
        int i = 0;
        for (IDataItem dataItem : outputDataItems.values()) {
            result[i++] = dataItem;
        }
        return result;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    /**
     * Existence is checked against the wrapped process, but the definition is read from the loop
     * decorator while one exists. After a looped run it therefore reflects the decorator's output.
     * Unknown names log a warning and return null.
     */
    @Override
    public IDataDefinition getOutputDataDefinition(String outputName) {
        IOutput output;
        if (!process.getParameters().containsOutput(outputName)) {
            logger.warn(MessageFormat.format("Output:{0} does not exist.", outputName));
            return null;
        }
        if (isLoopProcessActive()) {
            output = getOrCreateLoopProcess().getParameters().getOutput(outputName);
        } else {
            output = process.getParameters().getOutput(outputName);
        }
        return output.getDataDefinition();
    }

    @Override
    public String[] getOutputDataItemKeys() {
        String[] result = new String[outputDataItems.size()];

        int i = 0;
        for (String key : outputDataItems.keySet()) {
            result[i++] = key;
        }
        return result;
    }

    /**
     * 根据outputName 在process中找到相应的IOutput对象，如果存在，获取或者创建对应的DateItem对象，
     * <code>OutputReferenceDataItem</code>
     *
     * @param outputName IOutput 名称(name)
     * @return OutputReferenceDataItem 对象
     */
    @Override
    public IDataItem getOrCreateOutputDataItem(String outputName) {
        if (outputDataItems.containsKey(outputName)) {
            return outputDataItems.get(outputName);
        }

        IOutput output = process.getParameters().getOutput(outputName);

        if (output == null) {
            return null;
        }

        List<IOutput> filteredOutput = process.getOutputs();

        IDataItem dataItem = new OutputReferenceDataItem(this, outputName, output.getTitle(), output.getDescription());
        dataItem.setEnabled(filteredOutput.contains(output));
        outputDataItems.put(outputName, dataItem);
        return dataItem;
    }

    /**
     * 添加一条DataItem到当前输入的连接
     *
     * @param dataItem  当前DtatItem
     * @param inputName 输入项名称
     * @return 是否连接成功
     */
    @Override
    public boolean connectDataItemToInput(IDataItem dataItem, String inputName) {

        if (allowConnect(dataItem, inputName)) {
            return inputConnections.computeIfAbsent(inputName, i -> new LinkedHashSet<>()).add(dataItem);
        }
        return false;
    }

    /**
     * An unconnected input accepts any item. Once connected, a single input accepts no further
     * item, because a connected input's set is non-empty. A connected collection input accepts any
     * item it does not already hold.
     */
    @Override
    public boolean allowConnect(IDataItem dataItem, String inputName) {
        IInput input = getProcess().getParameters().getInput(inputName);
        if (isInputConnected(inputName)) {
            if (input instanceof ISingleInput) {
                return CollUtil.isEmpty(inputConnections.get(inputName));
            } else {
                return !inputConnections.get(inputName).contains(dataItem);
            }
        }

        return true;
    }


    /**
     * 设置连接过滤条件
     *
     * @param dataItem      dataItem
     * @param valueProvider 过滤条件
     */
    @Override
    public void setFilteredValues(IDataItem dataItem, IValueProvider valueProvider) {
        if (dataItem == null || valueProvider == null) {
            return;
        }
        if (dataItem.getDataDefinition() instanceof ICollectionDataDefinition
                && valueProvider instanceof ICollectionValueProvider
                && dataItem.getDataDefinition().isAcceptable(valueProvider.getDataDefinition().getType())) {

            int count = ((ICollectionValueProvider<?>) valueProvider).size();
            if (count == 0) {
                return;
            }
            // 当前只支持 集合数据的集合过滤
            filteredValues.put(dataItem, valueProvider);
        }
    }

    /**
     * 删除DataItem连接
     *
     * @param dataItem   待删除的dataItem
     * @param inputNames 输入名称
     * @return true则删除成功，false则删除失败
     */
    @Override
    public boolean disconnectDataItemToInput(IDataItem dataItem, String... inputNames) {
        if (ArrayUtil.isNotEmpty(inputNames)) {
            boolean result = true;
            for (String inputName : inputNames) {
                if (inputConnections.containsKey(inputName)) {
                    result = inputConnections.get(inputName).remove(dataItem) && result;
                } else {
                    result = false;
                }
            }
            return result;
        } else {
            return inputConnections.values().stream().map(d -> d.remove(dataItem)).reduce(false, Boolean::logicalOr);
        }
    }

    @Override
    public boolean isInputConnected(String inputName) {
        // An input whose set has been emptied by disconnects still has a key but counts as
        // unconnected.
        return inputConnections.containsKey(inputName) && CollUtil.isNotEmpty(inputConnections.get(inputName));
    }

    @Override
    public boolean isInputConnected(IDataItem dataItem, String inputName) {
        return isInputConnected(inputName) && inputConnections.get(inputName).contains(dataItem);
    }

    @Override
    public boolean removeOutputDataItem(String outputName) {
        outputDataItems.remove(outputName);
        return true;
    }

    /**
     * resetBeforeExecute must run first: it saves providers and binds data items, which may create
     * the loop decorator. Only after that can the process to run be chosen. runProcess starts as
     * the wrapped process so the finally block can remove the listener even if setup throws.
     * Unwrapping happens before finishExecution, which then restores the saved providers of
     * connected inputs. Any throwable is logged to history and rethrown as
     * ExecutionInterruptedException.
     */
    @Override
    public boolean execute() throws ExecutionInterruptedException {
        boolean flag;
        IProcess runProcess = this.process;
        try {
            resetBeforeExecute();
            wrapInputValueProviders();
            runProcess = isLoopProcessActive() ? getOrCreateLoopProcess() : this.process;
            runProcess.addProcessRunningListener(runningListener);
            flag = executeProcess(runProcess);

            if (!flag) {
                logRunningEvent();
            }
        } catch (Throwable e) {
            logRunningEvent();
            throw new ExecutionInterruptedException(e.getMessage(), e);
        } finally {
            runProcess.removeProcessRunningListener(runningListener);
            unwrapInputValueProviders();
            finishExecution();
        }

        return flag;
    }

    /**
     * History is looked up by the current thread's name; the last event's text is added at TRACE
     * level only when both an event and a running history exist.
     */
    private void logRunningEvent() {
        ProcessRunningEvent processRunningEvent = runningEvent.get();
        if (processRunningEvent != null) {
            Optional.ofNullable(ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName()))
                    .ifPresent(h -> h.getParent().addProcessContent(h.getId(),
                            new ProcessStepContent(processRunningEvent.toString()),
                            Level.TRACE,
                            System.currentTimeMillis()));
        }
    }

    /**
     * Hands the current cancel flag back on every event, so a cancel() between events takes effect
     * at the next one.
     */
    private void onProcessRunning(ProcessRunningEvent event) {
        event.setCancel(cancelled.get());
        runningEvent.set(event);
    }

    @Override
    public int getProgress() {
        ProcessRunningEvent processRunningEvent = runningEvent.get();
        // Reports 0 until the running process has raised its first event in this run.
        return processRunningEvent == null ? 0 : processRunningEvent.getProgress();
    }

    /**
     * Cancels whichever process is running: the loop decorator if one exists, otherwise the
     * wrapped process.
     */
    @Override
    public void cancel() {
        cancelled.set(true);
        getRuntimeProcess().fastCancel();
    }

    @Override
    public boolean isCancel() {
        return cancelled.get();
    }

    /**
     * 获取当前的变量域 (variable context)
     *
     * @param wantAnswer 当前的变量域是否应该是一个确定值 当为true的时候，在返回之前将变量域更新至最新
     * @return IProcessVariableContext对象
     */
    @Override
    public IProcessVariableContext getVariableContext(boolean wantAnswer) {
        // With false the context is returned unrefreshed. With true, inputs are refreshed before
        // outputs, because an output may inherit an input variable's refreshed content.
        if (!wantAnswer) {
            return variableContext;
        }

        // 更新inputs的引用值
        List<IInput> inputs = process.getInputs();
        for (IInput input : inputs) {
            IVariable inputVM = variableContext.getInputVariable(input.getName());
            // Single input: with no connected variable it takes the input's own value when ready,
            // otherwise null. A connected collection variable has its elements merged, and any
            // other connected variable is inherited.
            if (input instanceof ISingleInput) {
                ISingleInput singleInput = (ISingleInput) input;
                IVariable referenceVariable = findSingleInputVariable(singleInput);
                if (referenceVariable == null) {
                    inputVM.setValue(input.isDataReady() ? singleInput.tryGetValue() : null);
                } else if (referenceVariable instanceof ICollectionVariable) {
                    inputVM.merge(((ICollectionVariable) referenceVariable).getVariables());
                } else {
                    inputVM.inherit(referenceVariable);
                }
            } else if (input instanceof ICollectionInput) {
                // Collection input: literal items become fresh variables named from item id, input
                // name and index. For example, item "p1", input "layers" and index 2 give
                // "p1_layers_2". Items that are VariableReferenceValueProvider are skipped.
                // Connected variables are appended after them, and collection variables are
                // flattened into their elements.
                ICollectionInput collectionInput = (ICollectionInput) input;

                //source input 没有被预绑定，每次从inputs 获取面值生成新的variables
                ICollectionValueProvider valueProvider = (ICollectionValueProvider) input.getValueProvider();
                List<IVariable> sourceVariables = new ArrayList<>();
                //process input 非 dataItem 的面值被预绑定
                if (valueProvider != null) {
                    IDataDefinition itemDataDefinition = collectionInput.getDataDefinition().getItemDefinition();
                    for (int i = 0; i < valueProvider.size(); i++) {
                        if (valueProvider.getItem(i) instanceof VariableReferenceValueProvider) {
                            continue;
                        }
                        IVariable newVariable = ProcessManager.getVariableFactoryManager().createVariable(String.valueOf(this.getId() + "_" + input.getName() + "_" + i), itemDataDefinition);
                        ISingleValueProvider singleValueProvider = valueProvider.getItem(i);
                        // An item that is null or not ready contributes a variable with a null
                        // value, keeping its position.
                        newVariable.setValue(singleValueProvider != null && singleValueProvider.isReady() ? singleValueProvider.getValue() : null);
                        newVariable.setOwner(this);
                        sourceVariables.add(newVariable);
                    }
                }

                // 收集所有连接的 Variable，可能是 Variable 或 CollectionVariable
                List<IVariable> referenceVariables = collectCollectionInputVariables(collectionInput);
                referenceVariables.forEach(referenceVariable -> {
                    if (referenceVariable instanceof ICollectionVariable) {
                        ListUtils.addArray(sourceVariables, ((ICollectionVariable) referenceVariable).getVariables());
                        return;
                    }

                    sourceVariables.add(referenceVariable);
                });
                ((ICollectionVariable) inputVM).addAll(sourceVariables);

            }
        }
        //更新outputs的内容
        List<IOutput> outputs = process.getOutputs();
        for (IOutput output : outputs) {
            IVariable outputVariable = variableContext.getOutputVariable(output.getName());

            // A declared inherited input takes precedence over the output's own value. If that
            // input variable is missing, the output is skipped entirely, patcher included.
            // Collection outputs without inheritance keep their current content before patching.
            String inheritedInputName = variableContextEditor.getInheritedInput(output.getName());
            if (!StringUtils.isNullOrEmpty(inheritedInputName)) {
                IVariable inputVariable = variableContext.getInputVariable(inheritedInputName);
                if (inputVariable == null) {
                    continue;
                }

                outputVariable.inherit(inputVariable);
            } else if (output instanceof ISingleOutput) {
                outputVariable.setValue(((ISingleOutput) output).getValue());
            }

            // The patcher is re-edited only when the editor asks for it, then applied to the
            // output variable on every refresh.
            IVariablePatcher variablePatcher = outputPatchers.getOrDefault(output.getName(), null);
            if (variablePatcher != null) {
                IVariableEditor outputEditor = variableContextEditor.getOutputVariableEditor(output.getName());
                if (outputEditor != null && outputEditor.isReEdit()) {
                    outputEditor.edit(variablePatcher);
                }
                outputVariable.update(variablePatcher);
            }
        }

        return variableContext;
    }

    // 只要有就行了，目前仅支持一对一的引用
    private IVariable findSingleInputVariable(ISingleInput input) {
        if (input == null) {
            return null;
        }

        if (!getProcess().getParameters().containsInput(input.getName())) {
            return null;
        }

        Set<IDataItem> dataItems = inputConnections.get(input.getName());

        if (CollUtil.isNotEmpty(dataItems)) {
            for (IDataItem dataItem : dataItems) {
                IVariable variable = dataItem.getVariable();
                if (variable != null) {
                    return variable;
                }
            }
        }
        return null;
    }

    /**
     * Returns the connected items' variables in connection order; the list is empty, never null,
     * when the input is unknown or unconnected.
     */
    private List<IVariable> collectCollectionInputVariables(ICollectionInput input) {
        List<IVariable> results = new ArrayList<>();
        if (input == null) {
            return results;
        }

        if (!getProcess().getParameters().containsInput(input.getName())) {
            return results;
        }

        Optional.ofNullable(inputConnections.get(input.getName()))
                .ifPresent(s -> s.stream().map(IDataItem::getVariable).forEach(results::add));

        return results;
    }

    /**
     * Each output's input binder checks its data first. This item's runtime cache is then removed,
     * so a run that stops at the readiness check leaves no entry for it. After a successful
     * non-loop run, the process cache at index 0 records every connected data item with index -1.
     * Every output data item's cache points back to this item at index 0 and holds its current
     * value.
     */
    private boolean executeProcess(IProcess process) throws ExecutionInterruptedException {
        try {
            List<IOutput> outputs = process.getOutputs();
            //check
            for (IOutput output : outputs) {
                IInputBinder inputBinder = output.getInputBinder();
                if (inputBinder != null) {
                    inputBinder.checkData();
                }
            }

            getWorkflow().getRuntimeManager().remove(getId());
            final boolean success;
            boolean startSuccess = checkInputsReady(process);
            if (!startSuccess) {
                String message = CoreProperties.getString("String_input_incomplete");
                logger.error(MessageFormat.format(message, process.getName()));
                return false;
            }
            IProcessHistory processHistory = ProcessManager.getHistoryManager().tryFindRunningProcessHistory(Thread.currentThread().getName());
            timeTracker.startJob("execute");
            // The start message is written to the running history of the current thread, or to the
            // log when history is disabled.
            logProcessMessage(processHistory, MessageFormat.format(CoreProperties.getString("String_operator_execute_start"), timeTracker.startJob("execute"), process.getTitle()));
            success = process.execute();

            if (success) {
                if (!(process instanceof LoopProcessDecorator)) {
                    RuntimeManager runtimeManager = getWorkflow().getRuntimeManager();
                    ProcessRuntimeCache current = (ProcessRuntimeCache) runtimeManager.getOrCreateRuntimeCache(getId(), 0);
                    for (Map.Entry<String, Set<IDataItem>> entry : inputConnections.entrySet()) {
                        for (IDataItem dataItem : entry.getValue()) {
                            current.addPreRuntimeCache(entry.getKey(), dataItem.getId(), -1);
                        }
                    }
                    for (Map.Entry<String, IDataItem> entry : outputDataItems.entrySet()) {
                        IDataItem dataItem = entry.getValue();
                        DataItemRuntimeCache dataItemRuntimeCache = (DataItemRuntimeCache) runtimeManager.getOrCreateRuntimeCache(dataItem.getId(), 0);
                        dataItemRuntimeCache.setPreItemId(getId());
                        dataItemRuntimeCache.setPreItemIndex(0);
                        dataItemRuntimeCache.setValue(dataItem.getValue());
                    }
                }
                // The finished job's time and spending feed the output summary written to history
                // after a successful run.
                logProcessMessage(processHistory, WorkflowUtils.getProcessOutputContents(process, timeTracker.finishJob("execute"), timeTracker.timeSpending("execute")));
            }

            return success;
        } finally {
            // Inline values are logged even when execution fails. For the loop decorator, each key
            // is split on "-" and its first two parts are passed with the value as pretty JSON;
            // otherwise the whole item is logged.
            if (process instanceof LoopProcessDecorator) {
                ((LoopProcessDecorator) process).getInlineValueMap().forEach((k, v) -> {
                    List<String> splitInline = CharSequenceUtil.split(k, "-");
                    Utils.loggingInline(this, splitInline.get(0), splitInline.get(1), JSONUtil.toJsonPrettyStr(v));
                });
            } else {
                Utils.loggingInlineProcess(this);
            }
            // Removing the job keeps the next run's "execute" timing independent of this one.
            timeTracker.removeJob("execute");
        }
    }

    /**
     * A message goes to the running history when there is one, and to the slf4j log only when
     * history management is disabled; otherwise it is dropped.
     */
    private static void logProcessMessage(IProcessHistory processHistory, String message) {
        if (processHistory != null) {
            //记录至process history中
            processHistory.getParent().infoInProcess(processHistory.getId(), message);
        } else if (!ProcessManager.getHistoryManager().isEnabled()) {
            logger.info(message);
        }
    }

    /**
     * Clears the cancel state and the last event, and discards any previous loop decorator. It
     * saves the current provider of each connected input before binding overwrites it;
     * finishExecution restores them. Collection inputs bind every connected item. Single inputs
     * bind only the first connected item whose value is non-null; if none has a value, the input
     * keeps its own provider.
     */
    private void resetBeforeExecute() {
        // reset cancelled
        this.cancelled.set(false);
        this.runningEvent.set(null);

        if (loopProcess != null) {
            loopProcess.clear();
            loopProcess = null;
        }
        //备份原始的输入值
        for (String inputKey : inputConnections.keySet()) {
            IInput input = this.process.getParameters().getInput(inputKey);
            if (input == null) {
                continue;
            }
            IValueProvider valueProvider = input.getValueProvider();
            if (valueProvider != null) {
                this.savedValueProviders.put(input.getName(), valueProvider);
            }
        }
        //update input valueProvider
        inputConnections.forEach((inputName, dataItems) -> {
            IInput input = this.process.getParameters().getInput(inputName);
            if (input instanceof ICollectionInput) {
                //迭代输入
                dataItems.forEach(item -> bindDataItemToInput(item, inputName));
            } else if (input instanceof ISingleInput) {
                //非迭代输入项，会找到一个连接成功的
                dataItems.stream()
                        .filter(i -> i.getValue() != null)
                        .findFirst()
                        .ifPresent(i -> bindDataItemToInput(i, inputName));
            }
        });
    }

    // 执行之前包装
    private void wrapInputValueProviders() {
        List<IInput> inputs = process.getInputs();
        for (IInput input : inputs) {
            IValueProvider valueProvider = input.getValueProvider();
            if (valueProvider instanceof ISingleValueProvider) {
                input.setValueProvider(new SingleRuntimeValueProvider<>((ISingleValueProvider<?>) valueProvider, this));
            } else if (valueProvider instanceof ICollectionValueProvider) {
                input.setValueProvider(new ItemBoundCollectionProvider<>((ICollectionValueProvider<?>) valueProvider, this));
            }
        }
    }

    // 执行之后回退
    private void unwrapInputValueProviders() {
        List<IInput> inputs = process.getInputs();
        for (IInput input : inputs) {
            IValueProvider valueProvider = input.getValueProvider();
            if (valueProvider instanceof SingleRuntimeValueProvider) {
                input.setValueProvider(((SingleRuntimeValueProvider) valueProvider).getOriginalValueProvider());
            } else if (valueProvider instanceof ItemBoundCollectionProvider) {
                input.setValueProvider(((ItemBoundCollectionProvider) valueProvider).getProvider());
            }
        }
    }


    /**
     * There are four cases. A single item into a single input installs a converting reference
     * provider on the input. A collection item into a single input does not touch the input; it
     * registers a loop input on the decorator instead. For collection inputs, the item is added to
     * a shared bridge provider on the input.
     */
    private void bindDataItemToInput(IDataItem dataItem, String inputName) {
        IDataDefinition dataDefinition = dataItem.getDataDefinition();

        IInput input = getProcess().getParameters().getInput(inputName);
        if (input instanceof ISingleInput) {
            if (dataDefinition instanceof ISingleDataDefinition) {
                SingleValueProviderConvertible<?, ?> providerBridge =
                        new SingleValueProviderConvertible<>(new SingleDataReferenceValueProvider<>(dataItem), ((ISingleInput<?>) input).getDataDefinition());
                //在input中手撸连线
                input.setValueProvider(providerBridge);
            } else if (dataDefinition instanceof ICollectionDataDefinition) {
                //config[source] --> output-->dataItem__{output,collection}--filter-->{
                // single <input>,
                // collection <input>
                // }
                IValueProvider valueProvider = filteredValues.get(dataItem);
                //配置了过滤的 {single} or 没有filter的 {collection<input>}
                if (valueProvider instanceof FilteredCollectionValueProvider) {
                    addLoopInput(inputName, new ItemBoundCollectionProvider<>((ICollectionValueProvider<?>) valueProvider, this), dataItem);
                    return;
                }

                //这里表示该输入为 {collection<single>} {collection<selection>} {collection<geometry>}
                //collection -> dataReference -> single -> loop
                Class<?> itemType = ((ISingleInput<?>) input).getDataDefinition().getType();

                ICollectionDataDefinition<?> newDataDefinition = ProcessManager
                        .getDataDefinitionFactory()
                        .createCollectionDataDefinition(itemType, itemType);
                newDataDefinition.setDataProperty(input.getDataDefinition().getDataProperty());
                newDataDefinition.getItemDefinition().setDataProperty(input.getDataDefinition().getDataProperty());

                CollectionDataReferenceValueProvider<?> provider = new CollectionDataReferenceValueProvider<>(newDataDefinition);
                provider.addDataItem(dataItem);
                addLoopInput(inputName, new ItemBoundCollectionProvider(provider, this), dataItem);
            }
            return;
        } else if (input instanceof ICollectionInput) {
            ICollectionDataDefinition<?> dataDefinition1 = ((ICollectionInput<?>) input).getDataDefinition();
            CollectionDataReferenceValueProvider<?> openInputBridge = null;

            // A bridge already on the input is reused, so the second and later connected items of
            // the same run join the first item's bridge. Otherwise a new bridge is seeded with the
            // saved literal provider, when that is a collection provider.
            if (((ICollectionInput<?>) input).getValueProvider() != null && ((ICollectionInput<?>) input).getValueProvider() instanceof CollectionDataReferenceValueProvider) {
                openInputBridge = (CollectionDataReferenceValueProvider<?>) input.getValueProvider();
            } else {
                ICollectionValueProvider<?> savedValueProvider = Optional.ofNullable(savedValueProviders.get(inputName))
                        .filter(ICollectionValueProvider.class::isInstance)
                        .map(ICollectionValueProvider.class::cast)
                        .orElse(null);

                //config[source] --> output-->dataItem__{output,collection}--filter-->{
                // collection <input>
                // }
                openInputBridge = new CollectionDataReferenceValueProvider(dataDefinition1, savedValueProvider);
                input.setValueProvider(openInputBridge);
            }

            // Single-valued items are added as they are; collection items carry their collection
            // filter, or null when no filter is stored.
            if (dataDefinition instanceof ISingleDataDefinition) {
                openInputBridge.addDataItem(dataItem);
            } else {
                ICollectionValueProvider<?> valueProvider = (ICollectionValueProvider<?>) Optional.ofNullable(filteredValues.get(dataItem))
                        .filter(ICollectionValueProvider.class::isInstance)
                        .map(ICollectionValueProvider.class::cast)
                        .orElse(null);
                openInputBridge.addDataItem(dataItem, valueProvider);
            }
        }
    }

    /**
     * Both modes register on the lazily created decorator; the non-EACH_MATCH branch passes a new
     * random UUID on every call.
     */
    private void addLoopInput(String inputName, ItemBoundCollectionProvider provider, IWorkflowItem dataItem) {
        if (getLoopMode() == LoopMode.EACH_MATCH) {
            getOrCreateLoopProcess().loopInput(inputName, provider, dataItem);
        } else {
            getOrCreateLoopProcess().loopInput(inputName,
                    UUID.randomUUID().toString(),
                    provider,
                    dataItem);
        }
    }

    /**
     * Each output item is re-pointed at the output of the process that actually ran, so downstream
     * items read this run's results. Then filters are cleared and every connected input gets its
     * saved provider back. An input that had none before the run is set to null.
     */
    private void finishExecution() {

        //回填内容
        for (Map.Entry<String, IDataItem> entry : outputDataItems.entrySet()) {
            String outputName = entry.getKey();
            IDataItem dataItem = entry.getValue();

            IOutput output = (isLoopProcessActive() ? getOrCreateLoopProcess() : process)
                    .getParameters()
                    .getOutput(outputName);
            if (output instanceof ICollectionOutput) {
                //需要更新引用
                dataItem.setValueProvider(
                        new CollectionOutputRefValueProviderImpl((ICollectionOutput<?>) output)
                );
            } else if (output instanceof ISingleOutput) {
                dataItem.setValueProvider(
                        new SingleOutputRefValueProviderImpl((ISingleOutput<?>) output)
                );
            }
        }

        //执行之后还原
        filteredValues.clear();
        Set<String> keys = inputConnections.keySet();
        keys.forEach(name -> process.getParameters().getInput(name).setValueProvider(savedValueProviders.getOrDefault(name, null)));
        savedValueProviders.clear();
    }

    /**
     * 1. 检查输入项是否完整
     * 2. 检查参数输入范围是否合法
     * 3. 检查输出结果是否和其他通道的输入结果有冲突
     *
     * @return 检查是否成功
     */
    private boolean checkInputsReady(IProcess process) {
        List<IInput> inputs = process.getInputs();

        for (IInput input : inputs) {
            if (!input.isRequired()) {
                continue;
            }

            if (!input.isDataReady()) {
                String message = CoreProperties.getString("String_operator_input_null");
                logger.error(MessageFormat.format(message, process.getName().getName(),
                        input.getName()));
                return false;
            }

            if (!(process instanceof LoopProcessDecorator) || !((LoopProcessDecorator) process).isLoopInput(input.getName())) {
                if (!ValueValidateUtils.validateInputValue(input)) {
                    String message = CoreProperties.getString("String_operator_input_illegal");
                    logger.error(MessageFormat.format(message, process.getName().getName(),
                            input.getName()));
                    return false;
                }
            }
        }

        final ReadyCheckResult checkResult = checkOutputConflicts(new IWorkflowItem[]{this});
        if (checkResult instanceof ReadyCheckResult.CheckFailed) {
            logger.error(((ReadyCheckResult.CheckFailed) checkResult).getMessage());
            return false;
        }

        return true;
    }

    /**
     * Lazily created and reused for the rest of the run; resetBeforeExecute is the only place that
     * drops it.
     */
    private LoopProcessDecorator getOrCreateLoopProcess() {
        if (loopProcess == null) {
            loopProcess = new LoopProcessDecorator(this);
        }

        return loopProcess;
    }

    @Override
    public ReadyCheckResult isReady() {
        // Connected inputs are skipped because their values exist only after binding at run time.
        // Non-required inputs are skipped too. Any other input needs a provider and valid data.
        Set<String> inputNames = new HashSet<>(this.inputConnections.keySet());
        List<IInput> inputs = this.process.getInputs();

        for (IInput input : inputs) {
            if (inputNames.contains(input.getName())) {
                continue;
            }
            if (!input.isRequired()) {
                continue;
            }
            if (input.getValueProvider() == null) {
                return ReadyCheckResult.checkFailed("valueProvider can not be null.");
            }
            if (!validateInputData(input)) {
                String msg = MessageFormat.format(CoreProperties.getString("String_operator_input_illegal"),
                        this.process.getTitle(),
                        input.getTitle());
                logger.error(msg);
                return ReadyCheckResult.checkFailed(msg);
            }
        }

        // Conflicts are checked against every item in the workflow, or against this item alone
        // when it has no workflow.
        return checkOutputConflicts(Optional.ofNullable(this.getWorkflow())
                .map(IWorkflow::getItems)
                .orElse(new IWorkflowItem[]{this}));
    }

    /**
     * 检查输入与输出
     *
     * @param allUnits 需要验证的节点。输入与之相关的才算。
     * @return 是否成功。
     */

    private ReadyCheckResult checkOutputConflicts(IWorkflowItem[] allUnits) {
        //输入输出“不同名”，比较引用，相同算冲突
        for (IOutput output : process.getOutputs()) {
            // Only outputs with an existing input binder are considered. Process items, this one
            // included, conflict through any input that is not bound to the output but whose value
            // contains it; editable data items conflict when their value contains it. The first
            // output with conflicts fails the check. For example, bound input "Source" and
            // conflict "Buffer.Input" become "(Source)" and "(Buffer.Input)" in the message.
            IInputBinder inputBinder = output.getInputBinder();
            if (inputBinder == null || !inputBinder.exists()) {
                continue;
            }

            List<IInput<?>> executedInput = output.getInputBinder().getBindInputs();

            //有冲突的输入
            List<String> conflicts = new ArrayList<>();
            for (IWorkflowItem unit : allUnits) {
                if (unit instanceof IProcessItem) {
                    ((IProcessItem) unit)
                            .getProcess()
                            .getInputs()
                            .stream()
                            .filter(input -> !CollUtil.contains(output.getInputBinder().getBindInputs(), input))
                            .filter(input -> ProcessUtils.isValueContains(output, input))
                            .map(IInput::getTitle)
                            .forEach(
                                    cell -> conflicts.add(unit.getTitle() + "." + cell)
                            );
                } else if (unit instanceof EditableDataItem) {
                    Optional.ofNullable((EditableDataItem) unit)
                            .filter(i -> ProcessUtils.isValueContains(output, i))
                            .map(IWorkflowItem::getTitle)
                            .ifPresent(conflicts::add);
                }
            }

            if (CollUtil.isNotEmpty(conflicts)) {
                String outputTitle = output.getTitle();

                String pathOne = "(";
                String pathTwo = ")";

                // When the binder has bound inputs, their titles replace the output title in the
                // message.
                if (CollUtil.isNotEmpty(executedInput)) {
                    outputTitle = pathOne + StrUtil.join(",", executedInput.stream().map(IInput::getTitle).collect(Collectors.toList())) + pathTwo;
                }

                String inputTitle = pathOne + StrUtil.join(",", conflicts) + pathTwo;

                String msg = StrUtil.format(
                        CoreProperties.getString("String_Msg_InputAndOutputConflict"),
                        this.getTitle(),
                        outputTitle,
                        inputTitle
                );

                return ReadyCheckResult.checkFailed(msg);
            }
        }

        return ReadyCheckResult.checkSuccess();
    }

    /**
     * An input without a data property passes. A single input is validated through its provider. A
     * collection input passes if at least one item validates; for example, items [invalid, valid]
     * pass, while an empty collection fails.
     */
    private boolean validateInputData(IInput input) {
        IDataProperty dataProperty = input.getDataDefinition().getDataProperty();
        if (dataProperty != null) {
            if (input instanceof ISingleInput) {
                return ValueValidateUtils.simpleValidateProvider((ISingleValueProvider) input.getValueProvider(), dataProperty);
            } else {
                ICollectionValueProvider valueProvider = (ICollectionValueProvider) input.getValueProvider();
                for (int i = 0; i < valueProvider.size(); i++) {
                    if (ValueValidateUtils.simpleValidateProvider(valueProvider.getItem(i), dataProperty)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }


    /**
     * True from the moment binding creates a decorator until the next resetBeforeExecute,
     * including after the run has ended.
     */
    private boolean isLoopProcessActive() {
        if (loopProcess != null) {
            return true;
        }

        return false;
    }

    @Override
    public void setLoopMode(LoopMode loopMode) {
        this.loopMode = loopMode;
    }

    @Override
    public LoopMode getLoopMode() {
        return loopMode;
    }

    @Override
    public IProcess getRuntimeProcess() {
        // Returns the object that received the last run's execute call, so cancel() targets the
        // decorator while one is active.
        return isLoopProcessActive() ? loopProcess : process;
    }

    /**
     * An input unknown to the process gives null. An input iterated by the decorator gives the
     * value of its last item; for example, with 3 items it reads index 2, and with none it gives
     * null.
     */
    @Override
    public Object getExecutedInputValue(String inputName) {
        final IInput executedInput = this.process.getParameters().getInput(inputName);
        if (executedInput == null) {
            return null;
        }
        if (loopProcess != null && loopProcess.isLoopInput(inputName)) {
            IInput loopInput = loopProcess.getParameters().getInput(inputName);
            if (loopInput instanceof ICollectionInput) {
                ICollectionValueProvider<?> valueProvider = ((ICollectionInput<?>) loopInput).getValueProvider();
                return valueProvider.size() > 0 ? valueProvider.getItem(valueProvider.size() - 1).getValue() : null;
            }
        }

        // An unconnected input reports its own value.
        Set<IDataItem> dataItems = this.inputConnections.get(inputName);
        if (CollUtil.isEmpty(dataItems)) {
            return executedInput.getValue();
        }

        List<IDataItem> itemList = new ArrayList<>(dataItems);
        // A single input reports the first connected item's value in connection order, even if
        // that value is null, unlike binding, which skips null values.
        if (executedInput instanceof ISingleInput) {
            return itemList.get(0).getValue();
        } else {
            // A collection input concatenates the values of connected items whose values are
            // collections; items with other values contribute nothing.
            List values = new ArrayList();
            for (IDataItem dataItem : itemList) {
                Object itemValue = dataItem.getValue();
                if (itemValue instanceof Collection) {
                    values.addAll((Collection<?>) itemValue);
                }
            }
            return values;
        }
    }

}
