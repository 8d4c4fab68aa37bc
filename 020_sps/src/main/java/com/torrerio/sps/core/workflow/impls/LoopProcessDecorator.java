/*
 * Wraps one process so that a single execute runs it many times, each time feeding chosen items of
 * bound collections into its inputs. loopInput registers a provider with LoopParameters and in
 * loopEntries. execute builds index rows from the node's LoopMode, sets each entry's input to the
 * item at its index, runs the wrapped process and appends its outputs to this decorator's
 * collection outputs. Progress events are rescaled and fired again as this decorator's,
 * cancellation passes both ways, and the original input providers are put back afterwards.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.events.ProcessRunningEvent;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.ErrorInfo;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.LoopMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 循环执行的流程。
 * <p>
 * 当集合数据连接到流程的单值输入时，流程节点用它包装原流程：每次执行时把集合中的项逐个（或按组合）
 * 设置到原流程的输入上，反复执行原流程，并把每次的输出收集到集合输出中（见 {@link LoopParameters}）。
 * 按节点的 {@link LoopMode}：EACH_MATCH 时各循环输入按下标一一配对，次数为最短集合的长度；
 * EXHAUSTION 时对全部循环输入做排列组合。
 * </p>
 */
public class LoopProcessDecorator extends AbstractProcess {

    /**
     * The node that supplies the loop mode and decides which text values count as inline values.
     */
    private final IProcessItem processItem;

    /**
     * The wrapped process; name, version, factory, environment and error info all come from it.
     */
    private final IProcess process;

    /**
     * 循环项，EACH_MATCH 时以输入名为键，其他模式下每次绑定一个随机键
     */
    private final Map<String, LoopEntry> loopEntries = new LinkedHashMap<>();

    /**
     * 循环过程中内联变量的替换值，键为 "输入标题-变量文本"
     */
    private final Map<String, List<Object>> inlineValueMap = new LinkedHashMap<>();

    /**
     * volatile so that a cancel set by fastCancel on another thread is seen by the loop in
     * execute.
     */
    private volatile boolean cancelled = false;

    public LoopProcessDecorator(IProcessItem processItem) {
        super(processItem.getProcess().getName());
        this.processItem = processItem;
        this.process = processItem.getProcess();
        // getLoopParameters casts this field back, so it must stay a LoopParameters.
        this.parameters = new LoopParameters(this, process.getParameters());
        this.version = process.getVersion();
        this.compatibleVersion = process.getCompatibleVersion();
    }

    /**
     * 以输入名为键设置循环输入，同名的旧循环项被替换
     */
    public void loopInput(String inputName, ItemBoundCollectionProvider provider, IWorkflowItem dataItem) {
        // With the input name as key, binding the same input again replaces its entry.
        loopInput(inputName, inputName, provider, dataItem);
    }

    /**
     * 以指定的键设置循环输入
     */
    public void loopInput(String inputName, String key, ItemBoundCollectionProvider provider, IWorkflowItem dataItem) {
        // Null arguments are ignored silently; dataItem alone may be null.
        if (inputName == null || key == null || provider == null) {
            return;
        }
        LoopParameters loopParameters = getLoopParameters();
        // 同一输入重新绑定时先还原，LoopParameters 才会接受新的提供者
        loopParameters.resetInput(inputName);
        loopParameters.loopInput(inputName, provider);
        // Putting an existing key again keeps its first position, and map order sets the column
        // order of the combination rows.
        loopEntries.put(key, new LoopEntry(inputName, provider, dataItem));
    }

    /**
     * Scans by input name rather than key, because under the four-argument loopInput the two can
     * differ.
     */
    public boolean isLoopInput(String inputName) {
        for (LoopEntry entry : loopEntries.values()) {
            if (entry.inputName.equals(inputName)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, List<Object>> getInlineValueMap() {
        return inlineValueMap;
    }

    /**
     * 清除全部循环输入、已收集的输出和内联值记录
     */
    public void clear() {
        LoopParameters loopParameters = getLoopParameters();
        for (LoopEntry entry : loopEntries.values()) {
            // Inputs are reset before the entries are cleared, because the entries are the only
            // record of which inputs were bound.
            loopParameters.resetInput(entry.inputName);
        }
        loopEntries.clear();
        inlineValueMap.clear();
        clearOutputs();
    }

    private LoopParameters getLoopParameters() {
        return (LoopParameters) this.parameters;
    }

    private void clearOutputs() {
        // Null outputs are skipped.
        for (IOutput output : getLoopParameters().getCompleteOutputs()) {
            if (output != null) {
                output.clearOutput();
            }
        }
    }

    @Override
    public String getFactory() {
        return process.getFactory();
    }

    @Override
    public Class getEnvironmentType() {
        return process.getEnvironmentType();
    }

    @Override
    public IEnvironment getEnvironment() {
        return process.getEnvironment();
    }

    @Override
    public int getMaxInstanceCount() {
        return process.getMaxInstanceCount();
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return process.getErrorInfo();
    }

    @Override
    public void fastCancel() {
        cancelled = true;
        process.fastCancel();
    }

    /**
     * 每一行是一次执行时各循环项所取的下标
     */
    private List<int[]> createCombinations(List<LoopEntry> entries, LoopMode mode) {
        List<int[]> combinations = new ArrayList<>();
        // With no loop entries there are no rows, so execute never runs the wrapped process and
        // returns true.
        if (entries.isEmpty()) {
            return combinations;
        }
        if (mode == LoopMode.EXHAUSTION) {
            // Starts with one all-zero row; each pass replaces every row with one copy per item of
            // entry k. Sizes 2 and 3 give [0,0],[0,1],[0,2],[1,0],[1,1],[1,2], and any size of 0
            // gives no rows.
            combinations.add(new int[entries.size()]);
            for (int k = 0; k < entries.size(); k++) {
                int size = entries.get(k).provider.size();
                List<int[]> expanded = new ArrayList<>();
                for (int[] combination : combinations) {
                    for (int i = 0; i < size; i++) {
                        int[] next = combination.clone();
                        next[k] = i;
                        expanded.add(next);
                    }
                }
                combinations = expanded;
            }
        } else {
            // Any mode other than EXHAUSTION pairs by index; sizes 2 and 3 give the rows [0,0] and
            // [1,1].
            int count = Integer.MAX_VALUE;
            for (LoopEntry entry : entries) {
                count = Math.min(count, entry.provider.size());
            }
            for (int i = 0; i < count; i++) {
                int[] combination = new int[entries.size()];
                java.util.Arrays.fill(combination, i);
                combinations.add(combination);
            }
        }
        return combinations;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public boolean execute() throws ExecutionInterruptedException {
        // Cancel state, inline values and outputs are reset, so one run's results and a cancel
        // from an earlier run do not leak into this one.
        cancelled = false;
        inlineValueMap.clear();
        clearOutputs();
        // A fixed snapshot, so column k of every row refers to entries.get(k).
        List<LoopEntry> entries = new ArrayList<>(loopEntries.values());
        List<int[]> combinations = createCombinations(entries, processItem.getLoopMode());

        // 备份原流程上被循环的输入的值提供者，执行后还原
        Map<String, IValueProvider> savedProviders = new HashMap<>();
        for (LoopEntry entry : entries) {
            IInput input = process.getParameters().getInput(entry.inputName);
            if (input != null) {
                // The saved provider may be null and is put back in the finally block.
                savedProviders.put(entry.inputName, input.getValueProvider());
            }
        }

        final int total = combinations.size();
        // A one-element array lets the listener lambda read the run counter as it changes.
        final int[] current = {0};
        ProcessRunningListener forwarder = e -> {
            // Each run gets an equal share of the total: with 4 runs, the third run at 50% gives
            // (2*100+50)/4 = 62. Negative progress counts as 0, and with no runs the raw value
            // passes through.
            int progress = total == 0 ? e.getProgress() : (current[0] * 100 + Math.max(0, e.getProgress())) / total;
            ProcessRunningEvent event = new ProcessRunningEvent(this, progress, e.getMessage(), e.getRemainTime(), e.getTotalTime());
            eventHandler.fireProcessRunningChanged(event);
            // A cancel set by this decorator's own listeners is passed to the wrapped process and
            // also ends the loop.
            if (event.isCancel()) {
                e.setCancel(true);
                cancelled = true;
            }
        };
        process.addProcessRunningListener(forwarder);
        try {
            for (int[] combination : combinations) {
                // Checked before each run; a cancel makes execute return false.
                if (cancelled) {
                    return false;
                }
                for (int k = 0; k < entries.size(); k++) {
                    LoopEntry entry = entries.get(k);
                    IInput input = process.getParameters().getInput(entry.inputName);
                    ISingleValueProvider item = entry.provider.getItem(combination[k]);
                    input.setValueProvider(item);
                    recordInlineValue(input, item);
                }
                // A failed run ends the loop; outputs already collected stay in place.
                if (!process.execute()) {
                    return false;
                }
                // Outputs are collected after each successful run, so the collection outputs grow
                // in run order.
                collectOutputs();
                current[0]++;
            }
            // False when a cancel arrived during the last run.
            return !cancelled;
        } finally {
            // Runs on normal end, early return or exception, so the listener is always removed and
            // the saved providers are put back.
            process.removeProcessRunningListener(forwarder);
            savedProviders.forEach((name, provider) -> process.getParameters().getInput(name).setValueProvider(provider));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void collectOutputs() {
        // Only names whose decorator output is a collection and whose source output exists are
        // copied.
        for (String name : process.getParameters().getCompleteOutputNames()) {
            IOutput srcOutput = process.getParameters().getOutput(name);
            IOutput output = getLoopParameters().getOutput(name);
            if (!(output instanceof ICollectionOutput) || srcOutput == null) {
                continue;
            }
            // A single output adds its one value, and a collection output adds all its items.
            if (srcOutput instanceof ISingleOutput) {
                ((ICollectionOutput) output).addItems(((ISingleOutput) srcOutput).getValue());
            } else if (srcOutput instanceof ICollectionOutput) {
                ((ICollectionOutput) output).addItems(((ICollectionOutput) srcOutput).getValueList().toArray());
            }
        }
    }

    private void recordInlineValue(IInput input, ISingleValueProvider item) {
        // A null item records nothing; otherwise only text values that the node treats as inline
        // are recorded.
        if (item == null) {
            return;
        }
        String textValue = item.getTextValue();
        if (InlineParameterResolver.isInlineValue(processItem, textValue)) {
            // Each run appends one value under its key, so the list holds the values in run order.
            inlineValueMap.computeIfAbsent(input.getTitle() + "-" + textValue, k -> new ArrayList<>()).add(item.getValue());
        }
    }

    /**
     * Binds an input name to the collection provider that feeds it and the workflow item the data
     * comes from.
     */
    private static class LoopEntry {
        private final String inputName;
        private final ItemBoundCollectionProvider provider;
        private final IWorkflowItem dataItem;

        LoopEntry(String inputName, ItemBoundCollectionProvider provider, IWorkflowItem dataItem) {
            this.inputName = inputName;
            this.provider = provider;
            this.dataItem = dataItem;
        }
    }
}
