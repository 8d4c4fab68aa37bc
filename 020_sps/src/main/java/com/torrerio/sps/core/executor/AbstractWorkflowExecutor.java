/*
 * Runs a workflow by turning its items into a task DAG, checking the DAG and handing it to a
 * subclass's executeInternal, while writing a run history and notifying listeners. Every public
 * run method picks a set of items and passes it to runWorkflow, which creates or reuses the
 * current instance, calls plugin hooks, resets state, takes the running flag, opens the history,
 * builds the DAG, runs the check strategies, installs environments and then executes. buildDAG
 * uses the ExecutionRecorder to decide which items must run, marks the others as finished from
 * their recorded results or as ignored, and links the nodes with edge filters built from the
 * relations. The finally block of runWorkflow undoes this: it uninstalls environments, clears the
 * running flag, closes the history, swaps in a fresh one and drops the current instance.
 */
package com.torrerio.sps.core.executor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.events.WorkflowItemStatusChangedEvent;
import com.torrerio.sps.core.events.WorkflowItemStatusChangedListener;
import com.torrerio.sps.core.events.WorkflowRunningEvent;
import com.torrerio.sps.core.events.WorkflowRunningListener;
import com.torrerio.sps.core.executor.extension.ExecutePluginManager;
import com.torrerio.sps.core.executor.extension.IExecutePlugin;
import com.torrerio.sps.core.filters.ElseFilter;
import com.torrerio.sps.core.filters.ExecuteFailedFilter;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.WorkflowHistoryManager;
import com.torrerio.sps.core.history.impl.EnvironmentContent;
import com.torrerio.sps.core.history.impl.ExecutionTagsContent;
import com.torrerio.sps.core.history.impl.ResultContent;
import com.torrerio.sps.core.log.Level;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.DateUtils;
import com.torrerio.sps.core.utils.TimeTracker;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IGroupItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.GroupDataItem;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.IWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.ModelProperties;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;
import com.torrerio.sps.core.workflow.impls.ProcessItemImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the actual scheduling through executeInternal and getSchedulerHelp; DAG
 * building, checking, history and events are shared here.
 */
public abstract class AbstractWorkflowExecutor implements IWorkflowExecutor {

	/**
	 * Millisecond pattern used by generateExecuteId, so two ids made for the same title within one
	 * millisecond are equal.
	 */
	public static final String HISTORY_FILE_TIMESTAMP = "yyyy.MM.dd.HHmmssSSS";
	private static Logger logger = LoggerFactory.getLogger(AbstractWorkflowExecutor.class);
	private IWorkflow workflow;
	/**
	 * Starts empty; reset replaces it with the current instance's DAG, so buildDAG fills the DAG
	 * owned by the instance.
	 */
	private TaskDAG taskDAG = new TaskDAG();
	/**
	 * Stays null until reset runs while an instance is set.
	 */
	protected TaskStatusManager statusManager;
	/**
	 * 工作流检查策略
	 */
	private List<Class<? extends CheckStrategy>> checkStrategies = new ArrayList<>();
	/**
	 * Holds only WorkflowRunningListener entries; the per-item status listeners live in
	 * itemListeners.
	 */
	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Per-item listener lists, created on first use by getItemListenerList; a ConcurrentHashMap
	 * rejects null keys, so every lookup needs a non-null item.
	 */
	private final Map<IWorkflowItem, EventListenerList> itemListeners = new ConcurrentHashMap<>();

	/** 工作流执行的标识 */
	protected AtomicBoolean isRunning = new AtomicBoolean(false);
	/** 工作流取消的标识 */
	protected AtomicBoolean isCancelled = new AtomicBoolean(false);
	/**
	 * executor已关闭
	 */
	protected final AtomicBoolean closed = new AtomicBoolean(false);
	protected TimeTracker timeTracker;
	/**
	 * Keeps recorded results and output values of earlier runs, which buildDAG uses to decide
	 * which items can be restored instead of run.
	 */
	private final ExecutionRecorder executionRecorder;
	/**
	 * Set by createInstance or by runWorkflow, and set back to null at the end of each run that
	 * was not rejected.
	 */
	protected IRuntimeExecutionInstance currInstance;

	/** 历史记录相关 */
	private final boolean historyEnabled;
	/**
	 * Replaced with a new history at the end of every run, so it always belongs to the next run.
	 */
	protected IWorkflowHistory currentHistory;

	/**
	 * Delegates with history enabled.
	 */
	public AbstractWorkflowExecutor(IWorkflow workflow) {
		this(workflow, true);
	}

	/**
	 * The two strategies are stored in this order, and checkWorkflow runs them in list order and
	 * stops at the first failure. With history disabled a closed history is used, and runWorkflow
	 * never registers the instance with ExecutionManager.
	 */
	public AbstractWorkflowExecutor(IWorkflow workflow, boolean historyEnable) {
		this.workflow = workflow;
		// 初始化工作流的检查策略
		registerCheckStrategy(CircleCheckStrategy.class);
		registerCheckStrategy(WorkflowItemsReadyCheckStrategy.class);
		this.timeTracker = new TimeTracker(workflow.getTitle());
		this.historyEnabled = historyEnable;
		this.currentHistory = historyEnabled ? ProcessManager.getHistoryManager().createHistory() : WorkflowHistoryManager.createClosedWorkflowHistory();
		this.executionRecorder = new ExecutionRecorder(this.workflow);
	}

	@Override
	public IRuntimeExecutionInstance createInstance() {
		// Replaces any earlier instance; the no-argument execute then runs with this instance's
		// mode, items and flags.
		currInstance = new ExecutionInstanceImpl(generateExecuteId(), this);
		applyModelProperties();
		return currInstance;
	}

	/**
	 * Priority is copied whenever model properties exist, but the concurrency limit only when it
	 * is positive, so 0 or a negative value keeps the instance's own default.
	 */
	private void applyModelProperties() {
		ModelProperties modelProperties = this.workflow.getModelProperties();
		if (modelProperties != null) {
			currInstance.setExecutionPriority(modelProperties.getExecutionPriority());
			if (modelProperties.getMaxConcurrencyNumber() > 0) {
				currInstance.setMaxConcurrencyNumber(modelProperties.getMaxConcurrencyNumber());
			}
		}
	}

	/**
	 * 把要执行的工作流Items转为DAG初始化各个节点的状态。
	 *
	 * @param checkAvailable
	 *            检查被排除的Process的Inputs和Outputs是否可用。
	 * @param deleteOutput
	 *            是否删除参与执行的Process的历史输出。
	 * @param workflowItems
	 *            要执行的Items。
	 * @return 相关的全部Items。
	 */
	private IWorkflowItem[] buildDAG(boolean checkAvailable, boolean deleteOutput, IWorkflowItem... workflowItems) {
		// Any exception is thrown again, wrapped; runWorkflow's catch logs it to the history and
		// does not go on to the workflow check.
		try {
			// The finally block logs the matching finish message even when building fails.
			currentHistory.info(CoreProperties.getString("String_Info_StartBuildingDAG"));
			// An empty argument gives every workflow item; otherwise the requested items plus all
			// their predecessors and process outputs.
			final IWorkflowItem[] relatedItems = this.collectRelatedItems(workflowItems);
			IWorkflowItem[] initItems;
			// The incremental path runs only when not forced and the recorder accepts the
			// environment; otherwise every related item is run again.
			if (checkAvailable && executionRecorder.verifyEnv()) {
				final List<IWorkflowItem> runnableItems = new ArrayList<>();
				final LinkedList<IWorkflowItem> itemQueue = new LinkedList<>();
				// Each process or editable data item starts a depth-first walk back through its
				// predecessors until some item fails value or relation verification.
				Arrays.stream(relatedItems).filter(item -> item instanceof IProcessItem || item instanceof EditableDataItem).forEach(processItem -> {
					// A start item already marked runnable by an earlier walk needs no second
					// walk.
					if (runnableItems.contains(processItem)) {
						return;// 如果processItem已经被检测过，则跳过
					}
					itemQueue.offer(processItem);
					while (!itemQueue.isEmpty()) {
						final IWorkflowItem item = itemQueue.removeFirst();
						final boolean valueVerified = executionRecorder.verifyValue(item);
						final boolean relationVerified = executionRecorder.verifyRelation(item);
						if (valueVerified && relationVerified) {
							// Predecessors go to the front of the queue, so the walk finishes one
							// branch before the next.
							Optional.ofNullable(workflow.getModel().getPreItems(item)).filter(ArrayUtil::isNotEmpty).ifPresent(preItems -> Arrays.stream(preItems).forEach(itemQueue::addFirst));
						} else {
							// 数据或关系校验未通过，processItem需要执行
							runnableItems.add(processItem);
							// The start item, not the failing ancestor, is what becomes runnable;
							// a process also brings its outputs, and the source of every filtered
							// incoming relation, so that filter has a value to test.
							if (processItem instanceof IProcessItem) {
								final IProcessItem process = (IProcessItem) processItem;
								// process的所有output都要进入加入到runnableItems中
								CollUtil.addAll(runnableItems, process.getOutputDataItems());
								// 如果process的IN 关系上有带判断，那么该关系上的前一个item也要加入到runnableItems中
								for (IRelation ir : Arrays.stream(workflow.getRelations()).filter(r -> r.getTo() == processItem).collect(Collectors.toList())) {
									if (ir instanceof IFilterSupport && ((IFilterSupport) ir).getFilter() != null) {
										runnableItems.add((IWorkflowItem) ir.getFrom());
									}
								}
							}
							// 队列中位于该item之后的items也需要执行
							List<IWorkflowItem> executingItems = Arrays.stream(workflow.getModel().getAllFollowedItems(item)).collect(Collectors.toList());
							itemQueue.stream().filter(executingItems::contains).forEach(runnableItems::add);
							itemQueue.clear();
						}
					}
				});
				// 所有没有直接依赖process与直接依赖的process执行关联的dataitem加入到runnableItems，这些dataitem的来源都是用户输入，
				// 这里与真正runnableItems的计算并不冲突
				Arrays.stream(relatedItems).filter(item -> !(item instanceof IProcessItem) && !(item instanceof EditableDataItem)).filter(item -> !runnableItems.contains(item)
						&& ArrayUtil.containsAny(runnableItems.toArray(new IWorkflowItem[0]), workflow.getModel().getPreItems(item))).forEach(runnableItems::add);
				// Before this, plain data items whose predecessors include a runnable item were
				// added; distinct removes the duplicates that several walks can add.
				initItems = runnableItems.stream().distinct().toArray(IWorkflowItem[]::new);
			} else {
				initItems = relatedItems;
			}
			// Recorded before the non-runnable items below read their results from the recorder.
			executionRecorder.record(relatedItems, currInstance);

			// Related items that will not run get their recorded result; items outside the related
			// set are reported as ignored.
			Arrays.stream(relatedItems).filter(item -> !ArrayUtil.contains(initItems, item)).forEach(this::markFromRecords);
			Arrays.stream(workflow.getItems()).filter(item -> !ArrayUtil.contains(relatedItems, item)).forEach(this::skipItem);
			// Each group item gets its own scheduler helper and a GroupTaskNode; every other item
			// gets a plain node.
			final Map<IGroupItem, ISchedulerHelper> scheduleHelpers = new HashMap<>();
			for (IWorkflowItem item : initItems) {
				if (item instanceof IGroupItem) {
					ISchedulerHelper countDownLatch = getSchedulerHelp();
					GroupTaskNode groupTaskNode = new GroupTaskNode((IGroupItem) item, countDownLatch);
					scheduleHelpers.put((IGroupItem) item, countDownLatch);
					taskDAG.addNode(item, groupTaskNode);
				} else {
					taskDAG.getOrCreateNode(item);
					// With deleteOutput the stored output of every process that will run is
					// deleted, so it cannot be restored later.
					if (deleteOutput && item instanceof IProcessItem) {
						executionRecorder.deleteOutputVal((IProcessItem) item);
					}
				}
			}

			// Members of a group that are part of this run report completion through their group's
			// completion service.
			scheduleHelpers.forEach((groupItem, countDownLatch) -> Arrays.stream(groupItem.getItems()).filter(i -> ArrayUtil.contains(initItems, i)).map(taskDAG::getOrCreateNode)
					.forEach(t -> t.setCompletionService(countDownLatch.getSchedulerCompletionService())));

			// Second pass: every node now exists, so edges can be wired without creating a group
			// node by mistake.
			for (final IWorkflowItem item : initItems) {
				if (item instanceof ProcessItemImpl) {
					((ProcessItemImpl) item).getProcess().getOutputs().forEach(IOutput::clearOutput);
				}
				TaskNode childNode = taskDAG.getOrCreateNode(item);
				IWorkflowItem[] preItems = workflow.getModel().getPreItems(item);
				// An item with no predecessor among the items to run hangs from the root; a
				// GroupDataItem is never attached there.
				boolean noPreItems = preItems.length == 0 || !ArrayUtil.containsAny(initItems, preItems);
				if (noPreItems && !(item instanceof GroupDataItem)) {
					taskDAG.getRootNode().addChild(childNode);
					childNode.addParent(taskDAG.getRootNode(), null);
				}
				// Filters on outgoing relations are collected so that every ElseFilter can be
				// given the other filters of the same item.
				final IRelation[] relations = workflow.getModel().getRelationsFrom(item);
				final List<IFilter> filters = new ArrayList<>();
				final List<ElseFilter> elseFilter = new ArrayList<>();
				for (final IRelation relation : relations) {
					if (relation instanceof IFilterSupport) {
						IFilter f = ((IFilterSupport) relation).getFilter();
						if (f instanceof ElseFilter) {
							elseFilter.add((ElseFilter) f);
						} else {
							// An ExecuteFailedFilter is given the node of the item its relation
							// starts from.
							if (f instanceof ExecuteFailedFilter) {
								((ExecuteFailedFilter) f).setParentTaskNode(childNode);
							}
							filters.add(f);
						}
					}
				}

				for (ElseFilter ef : elseFilter) {
					// Cleared first, so filters added in an earlier build are not kept when the
					// DAG is rebuilt.
					ef.clearFilters();
					ef.addFilters(filters);
				}

				TaskNode nodeToExecute;
				// Edges that leave a group's output data item start from the group's node, so
				// followers wait for the whole group.
				if (item instanceof GroupDataItem && ((GroupDataItem) item).getGroupItem().getGroupOutputItem() == item) {
					nodeToExecute = taskDAG.getNode(((GroupDataItem) item).getGroupItem());
				} else {
					nodeToExecute = childNode;
				}

				IWorkflowItem[] nextItems = workflow.getModel().getNextItems(item);
				// Only followers that take part in this run get an edge; the filter may be null
				// for a plain edge.
				Arrays.stream(nextItems).filter(i -> ArrayUtil.contains(initItems, i)).forEach(nextItem -> {
					TaskNode nextNode = taskDAG.getOrCreateNode(nextItem);
					NodeEdgeFilter filter = createEdgeFilter(item, nextItem);
					nextNode.addParent(nodeToExecute, filter);
					nodeToExecute.addChild(nextNode);
				});
			}
			// Returns the related items, not only the runnable ones; runWorkflow records outputs
			// for all processes among them.
			return relatedItems;
		} catch (Exception e) {
			// Wrapped so runWorkflow's catch marks the history unsuccessful; the workflow check is
			// never reached.
			throw new IllegalStateException(e);
		} finally {
			currentHistory.info(CoreProperties.getString("String_Info_FinishBuildingDAG"));
		}
	}

	/**
	 * 根据记录将Item的数据直接置为完成
	 *
	 * @param dataItem
	 *            需要标记状态的数据项
	 */
	private void markFromRecords(IWorkflowItem dataItem) {
		// Output values are restored before the status event, so listeners see the earlier
		// outputs.
		if (dataItem instanceof IProcessItem) {
			executionRecorder.recoverOutputVal((IProcessItem) dataItem);
		}
		// The recorded result's kind is rebuilt against the node in the current DAG; any other
		// kind, including none, counts as succeeded.
		final TaskResult taskResult = executionRecorder.getTaskResult(dataItem);
		final TaskResult result;
		if (taskResult instanceof TaskUnreachable) {
			result = new TaskUnreachable(getTaskDAG().getNode(dataItem));
		} else if (taskResult instanceof TaskCancelled) {
			result = new TaskCancelled(getTaskDAG().getNode(dataItem));
		} else if (taskResult instanceof TaskException) {
			result = new TaskException(getTaskDAG().getNode(dataItem), ((TaskException) taskResult).getException());
		} else if (taskResult instanceof TaskFailed) {
			result = new TaskFailed(getTaskDAG().getNode(dataItem));
			((TaskFailed) result).setMessage(((TaskFailed) taskResult).getMessage());
		} else {
			result = new TaskSucceeded(getTaskDAG().getNode(dataItem));
		}
		// Flags the result as taken from records instead of produced by this run.
		result.setFromRecords(true);
		finishItem(dataItem, result, i -> {});
	}

	/**
	 * 根据本次执行计划跳过不需执行的节点
	 *
	 * @param skippedItem
	 *            本次不需执行的节点
	 */
	private void skipItem(IWorkflowItem skippedItem) {
		// Reported as ignored and logged by title through the post-consumer.
		final TaskIgnored taskIgnored = new TaskIgnored(getTaskDAG().getNode(skippedItem));
		finishItem(skippedItem, taskIgnored, i -> logger.info(CoreProperties.getString("String_SkipUnCheckedProcess"), i.getTitle()));
	}

	/**
	 * 完成结果直接给出的Item的执行，刷新相应Item相关显示内容
	 *
	 * @param item
	 *            受影响的Item
	 * @param taskResult
	 *            结果
	 * @param postConsumer
	 *            后续操作
	 */
	private void finishItem(IWorkflowItem item, TaskResult taskResult, Consumer<IWorkflowItem> postConsumer) {
		// Only process items get a process history entry; it is opened before the consumer and
		// event and closed after the result content is added.
		if (item instanceof IProcessItem) {
			currentHistory.newProcessHistory((IProcessItem) item);
			currentHistory.openProcessHistory(item.getId());
		}
		postConsumer.accept(item);
		// Uses the same fixed status codes that checkWorkflow's failure event uses.
		fireWorkflowStatusChanged(item, 0, 4, taskResult);
		if (item instanceof IProcessItem) {
			final ResultContent content = new ResultContent();
			content.setStatus(TaskResult.getStatusText(taskResult.getStatus()));
			currentHistory.getLazyOperation().addProcessContent(item.getId(),()-> content, Level.OFF, Level.INFO, DateUtil.current());
			currentHistory.closeProcessHistory(item.getId());
		}
	}

	/**
	 * Breadth-first walk over predecessors; both null and empty input return every workflow item.
	 */
	private IWorkflowItem[] collectRelatedItems(IWorkflowItem[] workflowItems) {
		if (ArrayUtil.isEmpty(workflowItems)) {
			return workflow.getItems();
		}
		final Set<IWorkflowItem> ret = new HashSet<>();
		final Queue<IWorkflowItem> itemQueue = new LinkedList<>();
		Collections.addAll(itemQueue, workflowItems);
		while (!itemQueue.isEmpty()) {
			final IWorkflowItem poll = itemQueue.poll();
			// Process outputs are included even though they are successors, so their values are
			// handled with the process.
			if (poll instanceof IProcessItem) {
				final IDataItem[] outputDataItems = ((IProcessItem) poll).getOutputDataItems();
				if (ArrayUtil.isNotEmpty(outputDataItems)) {
					Collections.addAll(ret, outputDataItems);
				}
			}
			ret.add(poll);
			final IWorkflowItem[] preWItems = workflow.getModel().getPreItems(poll);
			if (preWItems != null) {
				// An item can be queued twice before it is polled; the set keeps one copy.
				Arrays.stream(preWItems).filter(i -> !ret.contains(i)).forEach(itemQueue::offer);
			}
		}
		return ret.toArray(new IWorkflowItem[0]);
	}

	/**
	 * No relation gives no filter, one gives its own filter, and several are combined in a
	 * ComplexNodeEdgeFilter.
	 */
	private NodeEdgeFilter createEdgeFilter(IWorkflowItem from, IWorkflowItem to) {
		IRelation[] relations = workflow.getModel().getRelations(from, to);
		NodeEdgeFilter retFilter = null;
		if (relations.length == 0) {
			retFilter = null;
		} else if (relations.length == 1) {
			retFilter = createRelationFilter((IWorkflowRelation) relations[0]);
		} else {
			ComplexNodeEdgeFilter cef = new ComplexNodeEdgeFilter(taskDAG.getOrCreateNode(from), taskDAG.getOrCreateNode(to));
			Arrays.stream(relations).map(IWorkflowRelation.class::cast).map(this::createRelationFilter).forEach(cef::addFilter);
			retFilter = cef;
		}
		return retFilter;
	}

	/**
	 * Only a filter-supporting PreconditionRelation or an IORelation with both ends set gets a
	 * filter; everything else yields null, an unfiltered edge.
	 */
	private NodeEdgeFilter createRelationFilter(IWorkflowRelation wr) {
		NodeEdgeFilter retFilter = null;
		if (wr instanceof IFilterSupport) {
			if (wr instanceof PreconditionRelation && ((PreconditionRelation) wr).supportFilter()) {
				PreconditionRelation preconditionRelation = (PreconditionRelation) wr;
				return new PreconditionRelationEdgeFilter(preconditionRelation, taskDAG.getOrCreateNode(preconditionRelation.getFrom()), taskDAG.getOrCreateNode(preconditionRelation.getTo()));
			}
			if (wr instanceof IORelation) {
				IORelation ioRelation = (IORelation) wr;
				IDataItem input = ioRelation.getFrom();
				IProcessItem output = ioRelation.getTo();
				if (input != null && output != null) {
					retFilter = new IORelationEdgeFilter(ioRelation, taskDAG.getOrCreateNode(ioRelation.getFrom()), taskDAG.getOrCreateNode(ioRelation.getTo()));
				}
			}
		}
		return retFilter;
	}

	@Override
	public IWorkflow getWorkflow() {
		return workflow;
	}

	@Override
	public TaskDAG getTaskDAG() {
		return taskDAG;
	}

	@Override
	public TaskStatusManager getTaskManager() {
		return statusManager;
	}

	/**
	 * Stored as classes and instantiated afresh by each check; registering a class twice runs it
	 * twice.
	 */
	@Override
	public void registerCheckStrategy(Class<? extends CheckStrategy> monitor) {
		checkStrategies.add(monitor);
	}

	@Override
	public boolean execute() {
		// Without an instance this is a full unforced run under a new id.
		if (this.currInstance == null) {
			return execute(generateExecuteId());
		}
		if (StringUtils.isNullOrEmpty(currInstance.getName())) {
			currInstance.setExecuteID(generateExecuteId());
		}
		final IWorkflowItem[] executeItems;
		// FROM mode runs the followers of the chosen items; any other mode runs them with their
		// predecessors. In both cases no chosen items leads to the whole workflow, because
		// buildDAG expands an empty array to all items.
		if (currInstance.getExecuteMode() == IRuntimeExecutionInstance.ExecutionMode.FROM) {
			executeItems = getFollowedItems(this.currInstance.getExecuteItems());
		} else {
			executeItems = collectRelatedItems(this.currInstance.getExecuteItems());
		}
		if (this.historyEnabled) {
			ExecutionManager.getInstance().add(currInstance);
		}
		// The force flag is inverted: a forced instance skips the recorder-based reuse of earlier
		// results.
		return runWorkflow(this.currInstance.getName(), !this.currInstance.isForce(), this.currInstance.isDeleteHistoryOutput(), executeItems);
	}

	private String generateExecuteId() {
		String timestamp = DateUtil.format(new Date(), HISTORY_FILE_TIMESTAMP);
		// Title and timestamp joined by an underscore, with characters invalid in file names
		// removed.
		return FileNameUtil.cleanInvalid(StrUtil.format("{}_{}", workflow.getTitle(), timestamp));
	}

	@Override
	public boolean execute(String executeId) {
		// Unforced: items whose recorded values still verify are restored instead of run.
		return runWorkflow(executeId, true, false, workflow.getItems());
	}

	@Override
	public boolean forceExecute(String executeId) {
		// Forced: every item is run again, with no reuse of records.
		return runWorkflow(executeId, false, false, workflow.getItems());
	}

	@Override
	public boolean executeFrom(String executeId, IWorkflowItem... workflowItems) {
		final IWorkflowItem[] followedItems = getFollowedItems(workflowItems);
		return runWorkflow(executeId, true, false, followedItems);
	}

	private IWorkflowItem[] getFollowedItems(IWorkflowItem... workflowItems) {
		// Returns an empty array for no items, which buildDAG turns into the whole workflow.
		if (workflow == null || ArrayUtil.isEmpty(workflowItems)) {
			return new IWorkflowItem[0];
		}
		final Set<IWorkflowItem> followedItems = new HashSet<>();
		for (IWorkflowItem wi : workflowItems) {
			Collections.addAll(followedItems, workflow.getModel().getAllFollowedItems(wi));
		}
		return followedItems.toArray(new IWorkflowItem[0]);
	}

	@Override
	public boolean executeTo(String executeId, IWorkflowItem... workflowItems) {
		// The chosen items plus everything they depend on.
		final IWorkflowItem[] followedItems = collectRelatedItems(workflowItems);
		return runWorkflow(executeId, true, false, followedItems);
	}

	private boolean runWorkflow(String executeId, boolean checkAvailable, boolean deleteOutput, IWorkflowItem... workflowItems) {
		boolean success = false;
		boolean initSuccess = false;
		// Set when another run already holds the running flag; that run's state is left untouched.
		boolean rejected = false;
		// Fetched once so the same plugins get both the pre and the post hooks of this run.
		final List<IExecutePlugin> executePlugins = ExecutePluginManager.getInstance().getExecutePlugins();
		try {
			if (this.currInstance == null) {
				// Only a history-enabled executor registers the new instance with
				// ExecutionManager.
				this.currInstance = historyEnabled ? ExecutionManager.getInstance().createInstance(executeId, this) : new ExecutionInstanceImpl(executeId, this);
				applyModelProperties();
			}
			// Pre hooks run before the running flag is tested, so they also run for a call that
			// gets rejected.
			executePlugins.forEach(plugin -> plugin.preHandleWithNoException(this.currInstance));
			// reset does nothing while another run is active; otherwise it adopts the instance's
			// DAG and status manager before buildDAG fills them.
			this.reset();
			// Atomic test-and-set, so only one caller can start a run at a time.
			boolean started = this.isRunning.getAndSet(true);
			if (started) {
				rejected = true;
				// A rejected call skips the finally cleanup, which belongs to the active run.
				return false;
			}
			this.currentHistory.setId(this.currInstance.getName());
			this.currentHistory.getLazyOperation().setWorkflowName(workflow::getName);
			this.currentHistory.getLazyOperation().setModel(() -> XmlSerializerFactory.getWorkflowXML(workflow, true));
			this.currentHistory.open();
			this.currentHistory.getLazyOperation().info(() -> MessageFormat.format(CoreProperties.getString("String_model_execute_start"),
				timeTracker.startJob(executeId), getWorkflow().getTitle()));
			Optional.ofNullable(this.currInstance.getTags()).filter(MapUtil::isNotEmpty).ifPresent(tags -> currentHistory.getLazyOperation().addContent(()-> new ExecutionTagsContent(tags),
				Level.INFO, Level.TRACE));
			// Exceptions here go to the catch with initSuccess still false, so environments are
			// not uninstalled.
			IWorkflowItem[] initItems = buildDAG(checkAvailable, deleteOutput, workflowItems);
			// Throws if the executor was closed while the DAG was being built; the catch turns
			// that into a failed run.
			this.checkClosed();
			initSuccess = this.checkWorkflow();
			if (!initSuccess) {
				timeTracker.finishJob(executeId);
				this.currentHistory.setSuccessful(false);
				return false;
			}
			// Environments are installed only after the check passed; initSuccess makes the
			// finally block uninstall them.
			initEnvironments();
			workflow.getRuntimeManager().setEnabled(true);
			success = executeInternal();
			if (success) {
				currentHistory.getLazyOperation().info(() -> MessageFormat.format(CoreProperties.getString("String_model_execute_success"),
					timeTracker.finishJob(executeId), getWorkflow().getTitle()));
				// Outputs are recorded only on success, so a later unforced run can reuse them.
				executionRecorder.recordOutputs(
					Arrays.stream(initItems).filter(IProcessItem.class::isInstance).map(IProcessItem.class::cast).toArray(IProcessItem[]::new));
			} else {
				currentHistory.getLazyOperation().error(() -> MessageFormat.format(CoreProperties.getString("String_model_execute_fail"),
						timeTracker.finishJob(executeId), getWorkflow().getTitle()));
			}
			this.currentHistory.setSuccessful(success);
			return success;
		} catch (Exception e) {
			this.currentHistory.setSuccessful(false);
			this.currentHistory.getLazyOperation().error(e);
			this.currentHistory.getLazyOperation().error(() -> MessageFormat.format(CoreProperties.getString("String_model_execute_fail"), timeTracker.finishJob(executeId), workflow.getTitle()));
			return false;
		} finally {
			// Order matters: environments are released and the flag cleared before the history
			// closes; fast post hooks see the open history, the other post hooks run after a fresh
			// history is in place, and both still see the instance before it is nulled.
			if (!rejected) {
				if (initSuccess) {
					uninstallEnvironments();// 卸载环境
				}
				if (this.currInstance != null) {
					ExecutionManager.getInstance().finishedInstance(this.currInstance);
				}
				workflow.getRuntimeManager().setEnabled(false);
				isRunning.getAndSet(false);
				currentHistory.getLazyOperation().info(() -> CoreProperties.getString("String_cost_total_time") + timeTracker.timeSpending(executeId));
				executePlugins.forEach(plugin -> plugin.fastPostHandleWithNoException(this.currInstance));
				this.currentHistory.close();
				this.currentHistory = this.historyEnabled ? ProcessManager.getHistoryManager().createHistory() : WorkflowHistoryManager.createClosedWorkflowHistory();
				executePlugins.forEach(plugin -> plugin.postHandleWithNoException(this.currInstance));
				this.currInstance = null;
				timeTracker.removeJob(executeId);
			}
		}
	}

	@Override
	public IWorkflowHistory getHistory() {
		// After a run this is already the fresh history, not the one that was just closed.
		return currentHistory;
	}

	/**
	 * 执行工作流中的任务
	 *
	 * @return 是否执行成功
	 */
	protected abstract boolean executeInternal();

	private void initEnvironments() {
		try {
			this.currentHistory.getLazyOperation().info(() -> CoreProperties.getString("String_Info_StartInitializingEnvironment"));
			// One failing install leaves the remaining environments uninstalled, because the catch
			// is outside the loop; the run still continues.
			this.workflow.getEnvironments().values().forEach(environment -> {
				if (environment != null) {
					environment.install();
					String environmentStr = environment.getEnvironmentStr();
					Level lv = Level.INFO;
					// An environment whose string is a JSON object containing the
					// invalid-environment key is logged as a warning.
					if (JSONUtil.isJsonObj(environmentStr) && JSONUtil.parseObj(environmentStr).containsKey(CoreProperties.getString("String_EnvironmentInvalid"))) {
						lv = Level.WARN;
					}
					Level finalLv = lv;
					currentHistory.getLazyOperation().addContent(()-> new EnvironmentContent(environment),finalLv, Level.DEBUG);
				}
			});
		} catch (Exception e) {
			this.currentHistory.getLazyOperation().error(e);
		} finally {
			this.currentHistory.getLazyOperation().info(() -> CoreProperties.getString("String_Info_FinishInitializingEnvironment"));
		}
	}

	private void uninstallEnvironments() {
		// Each environment has its own try, so one failure does not stop the others from being
		// uninstalled.
		this.workflow.getEnvironments().values().forEach(environment -> {
			try {
				Optional.ofNullable(environment).ifPresent(IEnvironment::uninstall);
			} catch (Throwable throwable) {
				logger.error(throwable.getMessage(), throwable);
			}
		});
	}

	@Override
	public void reset() {
		// Keeps the running instance's DAG and status manager from being swapped mid-run.
		if (this.isRunning.get()) {
			logger.info("The executor is running the workflow and cannot be reset.");
			return;
		}
		// Throws IllegalStateException once the executor is closed.
		this.checkClosed();
		if (this.currInstance != null) {
			// Without an instance the previous DAG and status manager are kept.
			this.taskDAG = this.currInstance.getTaskDAG();
			this.statusManager = this.currInstance.getStatusManager();
		}
		this.isCancelled.getAndSet(false);
	}

	/**
	 * 检查工作流
	 */
	private boolean checkWorkflow() {
		try {
			this.currentHistory.getLazyOperation().info(() -> CoreProperties.getString("String_Info_StartCheckingWorkflow"));
			for (final Class<? extends CheckStrategy> checkStrategy : this.checkStrategies) {
				try {
					// A new strategy object per check needs an accessible no-argument constructor;
					// if it cannot be made, only a warning is logged and that strategy is skipped.
					final CheckStrategy item = checkStrategy.newInstance();
					if (!item.check(getTaskDAG())) {
						final String detailMessage = item.getFailedMessage();
						String errorMessage;
						if (StrUtil.isNotEmpty(detailMessage)) {
							errorMessage = MessageFormat.format(CoreProperties.getString("String_model_check_fail"), DateUtils.getFormattedCurrentDate(),
								getWorkflow().getTitle()) + ": " + detailMessage;
						} else {
							errorMessage = MessageFormat.format(CoreProperties.getString("String_model_check_fail"), DateUtils.getFormattedCurrentDate(),
								getWorkflow().getTitle());
						}
						logger.error(errorMessage);
						currentHistory.getLazyOperation().error(()-> errorMessage);
						final TaskNode failedNode = item.getFailedNode();
						TaskFailed taskFailed = new TaskFailed(failedNode);
						taskFailed.setMessage(MessageFormat.format(CoreProperties.getString("String_WorkflowItemCheckFailed"), detailMessage));
						// The failure event is sent only when the strategy names a failed node.
						fireWorkflowStatusChanged(failedNode == null ? null : failedNode.getWorkflowItem(), 0, 4, taskFailed);
						return false;
					}
				} catch (InstantiationException | IllegalAccessException e) {
					currentHistory.getLazyOperation().warn(e);
				}
			}
			return true;
		} catch (Exception e) {
			this.currentHistory.getLazyOperation().error(e);
			// Any other exception is logged and the check counts as failed.
			return false;
		} finally {
			this.currentHistory.getLazyOperation().info(()-> CoreProperties.getString("String_Info_FinishCheckingWorkflow"));
		}

	}

	/**
	 * 检查工作流执行器是否已经关闭,如果已经关闭,抛IllegalStateException
	 */
	protected void checkClosed() {
		if (closed.get()) {
			logger.error("workflowExecutor is closed.");
			throw new IllegalStateException("workflowExecutor is closed.");
		}
	}

	@Override
	public void addWorkflowRunningListener(WorkflowRunningListener l) {
		listenerList.add(WorkflowRunningListener.class, l);
	}

	@Override
	public void removeWorkflowRunningListener(WorkflowRunningListener l) {
		listenerList.remove(WorkflowRunningListener.class, l);
	}

	protected void fireWorkflowRunningListener(WorkflowRunningEvent e) {
		// Stops at the first listener that cancels and sets the cancel flag; later listeners are
		// not called.
		for (final WorkflowRunningListener l : listenerList.getListeners(WorkflowRunningListener.class)) {
			l.running(e);
			if (e.isCancel()) {
				this.isCancelled.getAndSet(true);
				break;
			}
		}
	}

	@Override
	public void addWorkflowItemStatusChangedListener(IWorkflowItem item, WorkflowItemStatusChangedListener listener) {
		getItemListenerList(item).add(WorkflowItemStatusChangedListener.class, listener);
	}

	@Override
	public void removeWorkflowItemStatusChangedListener(IWorkflowItem item, WorkflowItemStatusChangedListener listener) {
		getItemListenerList(item).remove(WorkflowItemStatusChangedListener.class, listener);
	}

	protected void fireWorkflowStatusChanged(IWorkflowItem workflowItem, int oStatus, int nStatus, TaskResult taskResult) {
		// A null item would break the per-item map lookup, so such events are dropped here.
		if (workflowItem != null) {
			WorkflowItemStatusChangedEvent ev = new WorkflowItemStatusChangedEvent(workflowItem, oStatus, nStatus, taskResult);
			fireWorkflowStatusChanged(ev);
		}
	}

	protected void fireWorkflowStatusChanged(WorkflowItemStatusChangedEvent e) {
		// The lookup creates an empty list when absent, so firing for an item without listeners
		// stores an empty list for it.
		EventListenerList eventListenerList = getItemListenerList(e.getWorkflowItem());
		if (eventListenerList == null) {
			return;
		}
		for (final WorkflowItemStatusChangedListener l : eventListenerList.getListeners(WorkflowItemStatusChangedListener.class)) {
			l.workflowItemStatusChanged(e);
		}
	}

	private EventListenerList getItemListenerList(IWorkflowItem workflowItem) {
		// Add, remove and fire all share this per-item list.
		return itemListeners.computeIfAbsent(workflowItem, k -> new EventListenerList());
	}

	/**
	 * 获取调度辅助对象
	 *
	 * @return ISchedulerHelper
	 */
	protected abstract ISchedulerHelper getSchedulerHelp();
}
