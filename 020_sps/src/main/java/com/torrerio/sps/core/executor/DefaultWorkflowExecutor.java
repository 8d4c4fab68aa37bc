/*
 * Runs a workflow's task DAG. It dispatches the root node, then repeatedly takes finished
 * TaskResults from a completion service and dispatches each result's children, until the finished
 * count reaches the DAG size including the root. Non-process nodes are submitted straight away.
 * ProcessTaskNode runners go to a SchedulableGroup, which calls schedule() later, consulting
 * isReady() and getMinConcurrency(). Each result is finished once in statusManager, fires status
 * and running-report events, and writes process history lazily. A shared listener on every process
 * is added at the start of executeInternal and removed in its finally block; cancel() sets a flag
 * that turns further children into TaskCancelled results.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.events.ProcessRunningListener;
import com.torrerio.sps.core.events.WorkflowRunningEvent;
import com.torrerio.sps.core.executor.extension.ExecutePluginManager;
import com.torrerio.sps.core.executor.extension.IExecutePlugin;
import com.torrerio.sps.core.executor.schedule.AbstractSchedule;
import com.torrerio.sps.core.executor.schedule.AfterRunningEvent;
import com.torrerio.sps.core.executor.schedule.BeforeRunningEvent;
import com.torrerio.sps.core.executor.schedule.GPATaskScheduleManager;
import com.torrerio.sps.core.executor.schedule.SchedulableGroup;
import com.torrerio.sps.core.executor.schedule.WorkflowExecutorScheduleGroup;
import com.torrerio.sps.core.history.IHistoryContent;
import com.torrerio.sps.core.history.Utils;
import com.torrerio.sps.core.history.impl.DefaultHistoryContent;
import com.torrerio.sps.core.history.impl.ExceptionContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.utils.CompletionServiceUtils;
import com.torrerio.sps.core.utils.DAGUtils;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.ModelProperties;
import com.torrerio.sps.processes.WorkflowProcess;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultWorkflowExecutor extends AbstractWorkflowExecutor {
    private static final Logger logger = LoggerFactory.getLogger(DefaultWorkflowExecutor.class);
    /**
     * Both fields are replaced together by setExecutorService and read across threads. They are
     * volatile so the double-checked lazy creation in getCompletionService publishes them safely.
     */
    private volatile ExecutorService executorService;
    private volatile ExecutorCompletionService<TaskResult> completionService;
    private boolean started = false;
    /**
     * Recreated at the start of each executeInternal run and read by processRunningListener
     * whenever a process reports progress.
     */
    private IWorkflowRunningReport runningReport;
    /**
     * Kept in a final field so that the same instance added to every process in registerListeners
     * can be removed by identity in executeInternal's finally block.
     */
    private final ProcessRunningListener processRunningListener = event -> fireWorkflowRunningListener(new WorkflowRunningEvent(this, runningReport));

    /**
     * 当前执行器所属的可调度组
     */
    private SchedulableGroup schedulableGroup;

    public DefaultWorkflowExecutor(IWorkflow currInstance) {
        this(currInstance, null);
    }

    /**
     * Passes a null executor, so setExecutorService falls back to a new cached thread pool.
     */
    public DefaultWorkflowExecutor(final IWorkflow currInstance, final boolean historyEnable) {
        this(currInstance, null, historyEnable);
    }

    public DefaultWorkflowExecutor(IWorkflow currInstance, ExecutorService executorService) {
        this(currInstance, executorService, true);
    }

    public DefaultWorkflowExecutor(IWorkflow currInstance, ExecutorService executorService, boolean historyEnable) {
        super(currInstance, historyEnable);
        // executorService 不为 null 就使用 executorService，否则创建一个 CachedThreadPool
        setExecutorService(executorService);
    }

    public void setExecutorService(ExecutorService executorService) {
        // The services are replaced when the argument differs from the current one, or when none
        // is set yet. Passing the current non-null service again keeps the existing completion
        // service. Passing null over a set service swaps in a fresh cached pool.
        if (this.executorService != executorService || this.executorService == null) {
            this.executorService = Optional.ofNullable(executorService)
                .orElse(Executors.newCachedThreadPool());
            this.completionService = new ExecutorCompletionService<>(this.executorService);
        }
    }

    /**
     * Lazy fallback for when no completion service exists yet; the second null check inside the
     * lock stops two threads from each creating a pool.
     */
    private ExecutorCompletionService<TaskResult> getCompletionService() {
        if (completionService == null) {
            synchronized (this) {
                if (completionService == null) {
                    setExecutorService(Executors.newCachedThreadPool());
                }
            }
        }
        return completionService;
    }

    @Override
    public boolean executeInternal() {
        boolean success = true;
        this.runningReport = new WorkflowRunningReportImpl(currInstance);
        this.schedulableGroup = new WorkflowExecutorScheduleGroup(currInstance);
        registerListeners();
        try {
            TaskDAG taskDAG = getTaskDAG();
            // 调度入口节点
            dispatchNode(taskDAG.getRootNode());

            // The loop runs until every node, root included, is finished. For a root plus three
            // nodes the size is 4, so it stops once getFinishedCount() reaches 4.
            BooleanSupplier supplier = () -> statusManager.getFinishedCount() < taskDAG.getSizeWithRootNode();
            while (supplier.getAsBoolean()) {
                try {
                    TaskResult result = CompletionServiceUtils.tryTake(getCompletionService(), supplier);
                    // A null result from tryTake ends the loop without marking the run failed.
                    if (result != null) {
                        if (result instanceof TaskException || result instanceof TaskFailed || result instanceof TaskCancelled) {
                            success = false;
                        }
                        scheduleChildren(result);
                    } else {
                        break;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    logger.error(e.getMessage(), e);
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // callers can still see it.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    success = false;
                    break;
                }
            }
            if (isCancelled.get()) {
                logger.info(CoreProperties.getString("String_workflow_execution_cancel"));
                success = false;
            }
            return success;
        } finally {
            // Runs even when dispatching throws, so processes never keep a listener from a
            // finished run.
            for (IProcess process : getWorkflow().getProcesses()) {
                process.removeProcessRunningListener(processRunningListener);
            }
        }
    }

    /**
     * Also resets runtime data for each EditableDataItem by removing the old entry and adding the
     * item's current value. Errors are logged per item, so one bad item does not stop the rest.
     */
    private void registerListeners() {
        for (IProcess process : getWorkflow().getProcesses()) {
            process.addProcessRunningListener(processRunningListener);
        }
        Stream.of(getWorkflow().getItems()).filter(EditableDataItem.class::isInstance)
            .map(EditableDataItem.class::cast)
            .forEach(item -> {
                try {
                    getWorkflow().getRuntimeManager().remove(item.getId());
                    getWorkflow().getRuntimeManager().addRuntimeDatas(item.getId(), item.getValue());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            });
    }

    /**
     * 分发节点，判断节点是否需要执行or直接发送 cancel、unreachable 结果
     * @param node 需要分发的任务节点
     * @return <tt>true</tt> 任务被调度、false 任务已经完成
     */
    private boolean dispatchNode(final TaskNode node) {
        // Only unready nodes are dispatched. A node that is already ready, running or finished
        // returns false, so a child reached from several parents is dispatched once.
        if (!statusManager.isUnready(node)) {
            return false;
        }
        int checkTask = statusManager.checkTask(node);
        // Codes 4 and 8 finish the node at once without running it and cascade to its children
        // through scheduleChildren. Code 0 runs it. Any other code leaves the node untouched and
        // returns false.
        if (checkTask == 4) {
            scheduleChildren(new TaskCancelled(node));
        } else if (checkTask == 8) {
            scheduleChildren(new TaskUnreachable(node));
        } else if (checkTask == 0) {
            scheduleNode(node);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Marks the node ready, then either submits it directly or hands it to the schedulable group,
     * which may hold it back.
     */
    private void scheduleNode(TaskNode node) {
        TaskRunner runner = createTaskRunner(node);
        if (!(node instanceof ProcessTaskNode)) {
            // 除 ProcessTaskNode 外所有任务直接提交
            runner.schedule();
            return;
        }
        // ProcessTaskNode 交由可调度组分配资源
        schedulableGroup.submit(runner);
        IWorkflowItem workflowItem = node.getWorkflowItem();
        List<?> runningList = schedulableGroup.getRunningList();
        // A runner missing from the running list right after submit was queued by the group, so
        // its readiness is written to the debug history.
        if (!CollUtil.contains(runningList, runner) && workflowItem instanceof IProcessItem) {
            currentHistory.debug(CharSequenceUtil.format(CoreProperties.getString("String_ProcessTaskIsReady"), workflowItem.getTitle()));
        }
        // An empty running list means the group started nothing at all, which is reported as a
        // resource allocation problem.
        if (CollUtil.isEmpty(runningList)) {
            currentHistory.info(CoreProperties.getString("String_WorkflowCanNotAllocateResource"));
        }
    }

    /**
     * Used by both scheduleNode and the helper's runTask, so every runner is registered as ready
     * and its item moves from status 0 to 1 before it exists.
     */
    private TaskRunner createTaskRunner(TaskNode node) {
        statusManager.addReadyTask(node);
        fireWorkflowStatusChanged(node.getWorkflowItem(), 0, 1, null);
        return new TaskRunner(node);
    }

    /**
     * Finishes the result first, so the children's checkTask sees the parent as done.
     */
    private void scheduleChildren(TaskResult result) {
        finishTask(result);
        TaskNode[] children = result.getTaskNode().getChildren();
        if (!isCancelled.get()) {
            // Non-process children are dispatched before process children. The count is the number
            // of children actually dispatched, not the number that exist.
            long count =
                Arrays.stream(children)
                    .filter(taskNode -> !(taskNode instanceof ProcessTaskNode))
                    .filter(this::dispatchNode)
                    .count()
                    +
                    Arrays.stream(children)
                        .filter(ProcessTaskNode.class::isInstance)
                        .filter(this::dispatchNode)
                        .count();
            // When this result dispatched nothing new, a global scheduling pass is still
            // requested, giving queued runners a chance to start.
            if (count == 0L) {
                GPATaskScheduleManager.getInstance().invokeScheduling();
            }
        } else {
            // After cancellation every child becomes a TaskCancelled result and recurses down the
            // DAG. A descendant reached by several paths is visited again, but finishTask records
            // it only once.
            Arrays.stream(children).map(TaskCancelled::new).forEach(this::scheduleChildren);
        }
    }

    /**
     * Idempotent: a node that is already finished is only logged, so duplicate results fire no
     * events and write no history.
     */
    private void finishTask(TaskResult result) {
        if (statusManager.isFinished(result.getTaskNode())) {
            LoggerUtils.getLogger(getClass()).info("task {} has finished.", result.getTaskNode().getWorkflowItem().getTitle());
            return;
        }
        // Unreachable or cancelled nodes never ran, so run() never opened their history; opening
        // it here still lets them appear in the record.
        if (result instanceof TaskUnreachable || result instanceof TaskCancelled) {
            // 不可达、被取消的任务输出到历史记录中
            beginProcessHistory(result.getTaskNode());
        }
        // Finishing happens before the events fire, so listeners and the running report already
        // see the updated counts. The status moves from 0 to 4.
        statusManager.finish(result);
        fireWorkflowStatusChanged(result.getTaskNode().getWorkflowItem(), 0, 4, result);
        fireWorkflowRunningListener(new WorkflowRunningEvent(this, runningReport));
        recordHistory(result);
    }

    /**
     * Only process items get history: exception details first, then the lazily built result
     * content, then the process history is closed.
     */
    private void recordHistory(TaskResult result) {
        if (result == null) {
            return;
        }
        IWorkflowItem workflowItem = result.getTaskNode().getWorkflowItem();
        if (workflowItem instanceof IProcessItem) {
            recordExceptionHistory(result);
            currentHistory.getLazyOperation().addProcessContent(workflowItem.getId(), () -> buildResultContent(result), Level.OFF, Level.INFO, DateUtil.current());
            currentHistory.closeProcessHistory(workflowItem.getId());
        }
    }

    /**
     * A TaskException adds two entries: its message at INFO and its parsed stack trace at ERROR.
     */
    private void recordExceptionHistory(TaskResult result) {
        if (result instanceof TaskException) {
            String id = result.getTaskNode().getWorkflowItem().getId();
            currentHistory.getLazyOperation().addProcessContent(
                id,
                () -> {
                    DefaultHistoryContent content = new DefaultHistoryContent();
                    content.setContent(((TaskException) result).getMessage());
                    return content;
                },
                Level.INFO,
                Level.INFO,
                DateUtil.current()
            );
            currentHistory.getLazyOperation().addProcessContent(
                id,
                () -> {
                    ExceptionContent content = new ExceptionContent();
                    content.readContent(((TaskException) result).getStacktrace());
                    return content;
                },
                Level.ERROR,
                Level.ERROR,
                DateUtil.current()
            );
        }
    }

    /**
     * Called lazily from recordHistory, which has already checked that the item is an
     * IProcessItem, so the casts hold. Only failed results add the process's error info.
     */
    private IHistoryContent buildResultContent(TaskResult result) {
        IWorkflowItem workflowItem = result.getTaskNode().getWorkflowItem();
        ResultContent resultContent = new ResultContent();
        resultContent.setStatus(TaskResult.getStatusText(result.getStatus()));
        if (result instanceof TaskFailed) {
            Optional.ofNullable((IProcessItem) workflowItem)
                .map(IProcessItem::getProcess)
                .map(IProcess::getErrorInfo)
                .ifPresent(resultContent::setErrorInfo);
        }
        return Utils.getHistoryContent((IProcessItem) workflowItem, resultContent);
    }

    /**
     * Does nothing once closed. Otherwise it resets state and gives the executor a fresh history
     * from the history manager.
     */
    @Override
    public void close() {
        if (closed.get()) {
            return;
        }
        reset();
        this.currentHistory = ProcessManager.getHistoryManager().createHistory();
    }

    /**
     * No-op if there is no status manager. The group is cancelled before the flag is set, so
     * scheduleChildren sees the flag on results that arrive afterwards.
     */
    @Override
    public void cancel() {
        if (this.statusManager == null) {
            return;
        }
        GPATaskScheduleManager.getInstance().cancel(schedulableGroup);
        isCancelled.getAndSet(true);
    }

    /**
     * Serves two roles: an AbstractSchedule that the schedulable group can start or cancel, and a
     * Callable whose call() runs the node on the executor.
     */
    class TaskRunner extends AbstractSchedule implements Callable<TaskResult> {
        TaskNode taskNode;

        TaskRunner(TaskNode taskNode) {
            this.taskNode = taskNode;
        }

        /**
         * Opens history and runs plugin pre-hooks before the node. Plugin post-hooks and the
         * after-running event always fire in finally, even when the node throws.
         */
        public TaskResult run() {
            List<IExecutePlugin> executePlugins = ExecutePluginManager.getInstance().getExecutePlugins();
            IWorkflowItem workflowItem = taskNode.getWorkflowItem();
            try {
                beginProcessHistory(taskNode);
                executePlugins.forEach(plugin -> plugin.preHandleWithNoException(currInstance, workflowItem));
                if (workflowItem instanceof IProcessItem) {
                    IProcess process = ((IProcessItem) workflowItem).getProcess();
                    // A nested workflow temporarily takes this workflow's execution priority. Its
                    // own value is captured first and restored by an after-running listener, which
                    // the finally block fires.
                    if (process instanceof WorkflowProcess) {
                        ModelProperties modelProperties = ((WorkflowProcess) process).getWorkflow().getModelProperties();
                        int executionPriority = modelProperties.getExecutionPriority();
                        modelProperties.setExecutionPriority(currInstance.getExecutionPriority());
                        super.addAfterRunningListener(e -> modelProperties.setExecutionPriority(executionPriority));
                    }
                }
                return taskNode.call();
            } finally {
                executePlugins.forEach(plugin -> plugin.postHandleWithNoException(currInstance, workflowItem));
                fireAfterRunningListener(new AfterRunningEvent(this));
            }
        }


        @Override
        public boolean isReady() {
            // 配置的最大并发数不大于 0 时，不对流程并发数进行限制。
            // 如果配置的最大运行线程数大于线程池最大线程数，则以线程池最大线程为基准
            int maxConcurrencyNumber = currInstance.getMaxConcurrencyNumber();
            if (executorService instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executorService;
                int maximumPoolSize = threadPoolExecutor.getMaximumPoolSize();
                if (maximumPoolSize < maxConcurrencyNumber) {
                    maxConcurrencyNumber = maximumPoolSize;
                }
            }
            if (maxConcurrencyNumber > 0) {
                TaskNode[] runningTasks = statusManager.getRunningTasks();
                int length = runningTasks.length;
                if (length < maxConcurrencyNumber) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Adds the node to the running tasks before submitting, so isReady checks made meanwhile
         * already count it. The node's own completion service is used if it has one; otherwise the
         * executor's shared one is used, which executeInternal takes from.
         */
        @Override
        public void schedule() {
            fireBeforeRunningListener(new BeforeRunningEvent(this));
            fireWorkflowStatusChanged(taskNode.getWorkflowItem(), 1, 2, null);
            statusManager.addRunningTask(taskNode);
            Optional.ofNullable(taskNode.getCompletionService())
                .orElse(getCompletionService())
                .submit(TaskRunner.this);
        }

        /**
         * For a nested workflow process, returns the level computed by DAGUtils.getLevel over
         * nested WorkflowProcess children, plus one. All other items use the inherited value.
         */
        @Override
        public int getMinConcurrency() {
            IWorkflowItem workflowItem = taskNode.getWorkflowItem();
            if (workflowItem instanceof IProcessItem) {
                IProcess process = ((IProcessItem) workflowItem).getProcess();
                if (process instanceof WorkflowProcess) {
                    return DAGUtils.getLevel((WorkflowProcess) process, process1 -> {
                        return Arrays.stream(process1.getWorkflow().getProcesses())
                            .filter(WorkflowProcess.class::isInstance)
                            .map(WorkflowProcess.class::cast).collect(Collectors.toList());
                    }) + 1;
                }
            }
            return super.getMinConcurrency();
        }

        @Override
        public SchedulableGroup getSchedulableGroup() {
            return schedulableGroup;
        }

        /**
         * A running node is cancelled in place. A node not yet running is finished as
         * TaskCancelled, and its children are cascaded.
         */
        @Override
        public void cancel() {
            TaskNode[] runningTasks = statusManager.getRunningTasks();
            if (ArrayUtil.contains(runningTasks, taskNode)) {
                taskNode.cancel();
            } else {
                scheduleChildren(new TaskCancelled(taskNode));
            }
        }

        @Override
        public TaskResult call() throws Exception {
            return run();
        }
    }

    /**
     * Opens a process history only once per item id, so both run() and finishTask can call it. The
     * input content is added lazily.
     */
    private void beginProcessHistory(TaskNode taskNode) {
        IWorkflowItem workflowItem = taskNode.getWorkflowItem();
        if (workflowItem instanceof IProcessItem && currentHistory.getProcessHistory(workflowItem.getId()) == null) {
            currentHistory.newProcessHistory((IProcessItem) workflowItem);
            currentHistory.openProcessHistory(workflowItem.getId());
            currentHistory.getLazyOperation().addProcessContent(workflowItem.getId(), () -> Utils.getInputContent((IProcessItem) workflowItem), Level.OFF, Level.INFO);
        }
    }

    /**
     * Exposes run, submit and finish operations to outside schedulers. Its own completion service
     * is created lazily over the same executorService and is separate from the executor's field.
     */
    @Override
    protected ISchedulerHelper getSchedulerHelp() {
        return new ISchedulerHelper() {
            private ExecutorCompletionService<TaskResult> completionService;

            @Override
            public ExecutorCompletionService<TaskResult> getSchedulerCompletionService() {
                if (completionService == null) {
                    completionService = new ExecutorCompletionService<>(DefaultWorkflowExecutor.this.executorService);
                }
                return completionService;
            }

            @Override
            public IWorkflowExecutor getExecutor() {
                return DefaultWorkflowExecutor.this;
            }

            @Override
            public TaskResult runTask(TaskNode taskNode) {
                TaskRunner runner = createTaskRunner(taskNode);
                return runner.run();
            }

            @Override
            public Future<TaskResult> submitTask(TaskNode taskNode) {
                // Returns null because the node goes through scheduleNode; its result arrives
                // through the executor's completion service, not through a Future.
                scheduleNode(taskNode);
                return null;
            }

            @Override
            public void finishedTask(TaskResult taskResult, Consumer<TaskNode> childConsumer) {
                // Unlike scheduleChildren, this finishes the result and hands the children to the
                // consumer instead of dispatching them.
                finishTask(taskResult);
                if (childConsumer != null) {
                    Arrays.stream(taskResult.getTaskNode().getChildren()).forEach(childConsumer);
                }
            }

            @Override
            public int getRemainingThreadNum() {
                // Remaining threads are the pool maximum minus running and ready tasks; a pool of
                // 10 with 3 running and 2 ready leaves 5. Any executor that is not a
                // ThreadPoolExecutor reports 0.
                if (executorService instanceof ThreadPoolExecutor) {
                    int i = statusManager.getRunningTasks().length + statusManager.getReadyTasks().length;
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executorService;
                    return threadPoolExecutor.getMaximumPoolSize() - i;
                }
                return 0;
            }
        };
    }
}
