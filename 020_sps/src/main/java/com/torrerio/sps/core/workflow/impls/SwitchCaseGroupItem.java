/*
 * Models a switch/case group: one connected input item feeds several case branches, and the values
 * of the registered output items are gathered into a single group output. Wiring methods
 * (connectFrom, addCaseItem, addOutputItem, connectTo) fix the types of the group's input and
 * output data items from the first compatible connection, and the reset helpers clear those types
 * once nothing is attached. At run time, execute first wraps each branch's edge filter so that a
 * branch passes only if no earlier branch matched. It then runs the group input, schedules
 * branches in getBranches order, and drains the scheduler until the output node and every member
 * item finish. Success depends on the output node having at least one succeeded parent.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.executor.ISchedulerHelper;
import com.torrerio.sps.core.executor.NodeEdgeFilter;
import com.torrerio.sps.core.executor.TaskCancelled;
import com.torrerio.sps.core.executor.TaskDAG;
import com.torrerio.sps.core.executor.TaskException;
import com.torrerio.sps.core.executor.TaskFailed;
import com.torrerio.sps.core.executor.TaskNode;
import com.torrerio.sps.core.executor.TaskResult;
import com.torrerio.sps.core.executor.TaskStatusManager;
import com.torrerio.sps.core.executor.TaskSucceeded;
import com.torrerio.sps.core.executor.TaskUnreachable;
import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.parameters.impls.ConstantValueProvider;
import com.torrerio.sps.core.utils.CompletionServiceUtils;
import com.torrerio.sps.core.utils.WorkflowRelationUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.IVariableContext;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.ReadyCheckResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Its input and output data items are registered in the workflow as separate items and delegate
 * back to this group.
 */
public class SwitchCaseGroupItem extends AbstractWorkflowItem implements ISwitchCaseGroupItem {

	/**
	 * Member items of the group; their order is the default branch order used by branchComparator.
	 */
	private final List<IWorkflowItem> items = new ArrayList<>();
	/**
	 * Default order ranks a branch by the position of its target in items; hutool returns -1 for a
	 * target that is not a member, so such branches sort first.
	 */
	private Comparator<IWorkflowRelation> branchComparator = Comparator
			.comparingInt(branch -> ArrayUtil.indexOf(getItems(), branch.getTo()));
	/**
	 * Relations from the group input to each case target; duplicates are allowed, and getBranches
	 * re-sorts this list in place.
	 */
	private final List<IWorkflowRelation> caseItems = new ArrayList<>();
	private IDataItem inputItem;

	/**
	 * While an input item is connected, its definition and value provider replace the defaults, so
	 * type checks against groupInputItem use the connected item's type.
	 */
	private final GroupDataItem groupInputItem = new GroupDataItem(this) {
		
		@Override
		public IDataDefinition getDataDefinition() {
			return Optional.ofNullable(inputItem).map(IDataItem::getDataDefinition).orElse(super.getDataDefinition());
		}
		
		@Override
		public IValueProvider getValueProvider() {
			return Optional.ofNullable(inputItem).map(IDataItem::getValueProvider).orElse(super.getValueProvider());
		}
	};

	private final GroupDataItem groupOutputItem = new GroupDataItem(this);

	private final List<IDataItem> outputItems = new ArrayList<IDataItem>();

	/**
	 * Registers the group and both of its data items with the workflow, and derives their ids as
	 * "<id>.GroupInput" and "<id>.GroupOutput".
	 */
	public SwitchCaseGroupItem(IWorkflow workflow) {
		super();
		setWorkflow(workflow);
		workflow.addWorkflowItem(this);
		workflow.addWorkflowItem(groupInputItem);
		workflow.addWorkflowItem(groupOutputItem);
		groupInputItem.setId(this.getId() + ".GroupInput");
		groupOutputItem.setId(this.getId() + ".GroupOutput");
	}

	/**
	 * Re-derives both data item ids so that they stay in step with the group id.
	 */
	@Override
	public void setId(String itemId) {
		super.setId(itemId);
		groupInputItem.setId(this.getId() + ".GroupInput");
		groupOutputItem.setId(this.getId() + ".GroupOutput");
	}

	/**
	 * Only one input is kept, and a later accepted call replaces it; the type is checked against
	 * the current input definition, which may be a previously connected item's.
	 */
	@Override
	public boolean connectFrom(IDataItem inputItem) {
		if (!groupInputItem.getDataDefinition().isAcceptable(inputItem.getDataDefinition().getType())) {
			return false;
		}
		if (groupInputItem.getType() == null) {
			groupInputItem.setType(inputItem.getDataDefinition().getType());
		}
		this.inputItem = inputItem;
		return true;
	}

	/**
	 * Clears the input only when the same instance is passed; a different item leaves the state
	 * unchanged and returns false.
	 */
	@Override
	public boolean disConnect(IDataItem inputItem) {
		if (this.inputItem == inputItem) {
			this.inputItem = null;
			resetInputType();
			return true;
		}
		return false;
	}

	/**
	 * The input type is kept while any case relation still depends on it.
	 */
	private void resetInputType() {
		if (caseItems.isEmpty() && inputItem == null) {
			groupInputItem.setType(null);
		}
	}

	/**
	 * The relation being disconnected may still be in the model, so it is passed as leaving and
	 * ignored; otherwise it would keep the output type alive.
	 */
	private void resetOutputType(IWorkflowRelation leaving) {
		if (outputItems.isEmpty() && Stream.of(getWorkflow().getModel().getRelations())
				.noneMatch(relation -> relation.getFrom() == groupOutputItem && relation != leaving)) {
			groupOutputItem.setType(null);
		}
	}

	/**
	 * Only IORelation branches are type-checked against the target process input; any other
	 * relation kind is accepted as is, and the first checked one fixes an unset group input type.
	 */
	@Override
	public boolean addCaseItem(IWorkflowRelation caseItem) {
		if (caseItem instanceof IORelation) {
			IProcessItem case2 = ((IORelation) caseItem).getTo();
			String name = ((IORelation) caseItem).getToInputName();
			IInput input = case2.getProcess().getParameters().getInput(name);
			if (!WorkflowRelationUtils.isDefinitionCompatible(groupInputItem.getDataDefinition(),
					input.getDataDefinition())) {
				return false;
			}
			if (groupInputItem.getType() == null) {
				groupInputItem.setType(input.getDataDefinition().<Object>getType());
			}
		}
		caseItems.add(caseItem);
		return true;
	}

	@Override
	public boolean removeCaseItem(IWorkflowRelation caseItem) {
		// The finally block re-evaluates the input type even when removal fails or throws.
		try {
			return caseItems.remove(caseItem);
		} finally {
			resetInputType();
		}
	}

	@Override
	public boolean addOutputItem(IDataItem outputItem) {
		if (!WorkflowRelationUtils.isDefinitionCompatible(groupOutputItem.getDataDefinition(),
				outputItem.getDataDefinition())) {
			return false;
		}

		if (groupOutputItem.getType() == null) {
			groupOutputItem.setType(outputItem.getDataDefinition().<Object>getType());
		}

		this.outputItems.add(outputItem);
		return true;
	}

	@Override
	public boolean removeOutputItem(IDataItem outputItem) {
		try {
			return this.outputItems.remove(outputItem);
		} finally {
			resetOutputType(null);
		}
	}

	/**
	 * The relation is only validated and may set the output type; it is not stored here, and
	 * resetOutputType finds it later through the workflow model.
	 */
	@Override
	public boolean connectTo(IWorkflowRelation outputItem) {
		if (outputItem instanceof IORelation) {
			IProcessItem to = ((IORelation) outputItem).getTo();
			String name = ((IORelation) outputItem).getToInputName();
			IInput input = to.getProcess().getParameters().getInput(name);
			if (!WorkflowRelationUtils.isDefinitionCompatible(groupOutputItem.getDataDefinition(),
					input.getDataDefinition())) {
				return false;
			}
			if (groupOutputItem.getType() == null) {
				groupOutputItem.setType(input.getDataDefinition().<Object>getType());
			}
		}
		return true;
	}

	@Override
	public boolean disConnect(IWorkflowRelation outputItem) {
		resetOutputType(outputItem);
		return true;
	}

	/**
	 * Every case target must reach at least one registered output item downstream; otherwise that
	 * branch's result would never arrive at the group output.
	 */
	@Override
	public ReadyCheckResult isReady() {
		if (this.inputItem == null) {
			return ReadyCheckResult.checkFailed("group must have a input item.");
		}
		for (IWorkflowRelation caseRelation : caseItems) {
			IWorkflowItem caseItem = caseRelation.getTo();
			IWorkflowItem[] downstreams = getWorkflow().getModel().getAllFollowedItems(caseItem);
			if (!ArrayUtil.containsAny(downstreams, outputItems.toArray(new IWorkflowItem[0]))) {
				return ReadyCheckResult.checkFailed("");
			}
		}
		return ReadyCheckResult.checkSuccess();
	}

	@Override
	public IVariableContext getVariableContext() {
		return null;
	}

	@Override
	public void setBranchComparator(Comparator<IWorkflowRelation> itemsComparator) {
		this.branchComparator = itemsComparator;
	}

	@Override
	public IWorkflowItem[] getItems() {
		return items.toArray(new IWorkflowItem[0]);
	}

	@Override
	public boolean addItem(IWorkflowItem item) {
		return items.add(item);
	}

	/**
	 * Case relations whose target is this item (matched by identity) are dropped first, so no
	 * branch points at a removed member.
	 */
	@Override
	public boolean removeItem(IWorkflowItem item) {
		List<IWorkflowRelation> collect = this.caseItems.stream().filter(caseItem -> caseItem.getTo() == item).collect(Collectors.toList());
		this.caseItems.removeAll(collect);
		return this.items.remove(item);
	}

	@Override
	public boolean execute(ISchedulerHelper scheduler) throws ExecutionInterruptedException {
		try {
			TaskDAG taskDAG = scheduler.getExecutor().getTaskDAG();
			TaskStatusManager taskManager = scheduler.getExecutor().getTaskManager();
			
			// Must run before anything is scheduled, because the wrapped filters decide which
			// branch nodes are allowed to run.
			installEdgeFilters(taskDAG);
			
			// 执行 groupInput
			TaskNode inputNode = taskDAG.getNode(groupInputItem);
			TaskNode outputNode = taskDAG.getNode(groupOutputItem);
			// The input node runs synchronously, so its result is recorded before any branch
			// status is checked.
			scheduler.finishedTask(scheduler.runTask(inputNode), null);
			
			// 执行 case 分支以及调度 follow 节点
			boolean isCollectionRedundantItems = false;
			for (IWorkflowRelation caseItem : getBranches()) {
				TaskNode node = taskDAG.getNode(caseItem.getTo());
				// Once a branch has consumed the whole input, every later branch is finished as
				// unreachable, and its children are still scheduled so they can resolve.
				if (isCollectionRedundantItems) {
					scheduler.finishedTask(new TaskUnreachable(node), result -> scheduleNode(result, scheduler));
					
				} else {
					scheduleNode(node, scheduler);
					// A passing branch consumes the input when the group input is single-valued or
					// the branch takes a collection; for example, a list input fed to a branch
					// with a single-valued parameter leaves later branches schedulable.
					if (caseItem instanceof IORelation && node.getParentEdgeFilter(inputNode).filter()) {
						IORelation ioCaseItem = (IORelation) caseItem;
						IInput input = ioCaseItem.getTo().getProcess().getParameters().getInput(ioCaseItem.getToInputName());
						isCollectionRedundantItems = this.inputItem.getDataDefinition() instanceof ISingleDataDefinition
								|| input.getDataDefinition() instanceof ICollectionDataDefinition;
					}
				}
			}
			
			// 等待所有节点(groupOutputItem 和 items)执行完成
			BooleanSupplier completion = () -> !taskManager.isFinished(outputNode) || !items.stream().map(taskDAG::getNode).allMatch(taskManager::isFinished);
			// A null result from tryTake ends the wait; each result is recorded, and its children
			// are offered to scheduleNode.
			while (completion.getAsBoolean()) {
				TaskResult result = CompletionServiceUtils.tryTake(scheduler.getSchedulerCompletionService(), completion);
				if (result == null) {
					break;
				}
				scheduler.finishedTask(result, task -> scheduleNode(task, scheduler));
			}
			
			// groupOutput 有输入的且结果是TaskSucceeded那么该group算是成功结束
			boolean success = Arrays.stream(outputNode.getParents()).anyMatch(node -> taskManager.getFinishedResult(node) instanceof TaskSucceeded);
			if (success) {
				// When every output value is null, no provider is built, and the output item keeps
				// its previous provider.
				Optional.ofNullable(buildOutputValueProvider()).ifPresent(groupOutputItem::setValueProvider);
			}
			
			return success;
		} catch (Throwable e) {
			throw new ExecutionInterruptedException(e.getMessage(), e);
		}
	}

	/**
	 * Already finished nodes are skipped, which keeps the recursion from child callbacks from
	 * running a node twice. The output node uses computeNodeStatus, while every other node uses
	 * the status manager. Status 0 submits the node when a thread is free and otherwise runs it
	 * inline; 8 and 4 finish the node as unreachable or cancelled. Each of these outcomes recurses
	 * into the node's children, and any other status is ignored.
	 */
	private void scheduleNode(TaskNode node, ISchedulerHelper scheduler) {
		TaskStatusManager statmgr = scheduler.getExecutor().getTaskManager();
		if (statmgr.isFinished(node)) {
			return;
		}
		
		int status = node != scheduler.getExecutor().getTaskDAG().getNode(groupOutputItem) ? statmgr.checkTask(node) : computeNodeStatus(statmgr, node);
		if (status == -1) {
			return;
		} else if (status == 0) {
			if (scheduler.getRemainingThreadNum() > 0) {
				scheduler.submitTask(node);
			}
			else {
				scheduler.finishedTask(scheduler.runTask(node), child -> scheduleNode(child, scheduler));
			}
		} else if (status == 8) {
			scheduler.finishedTask(new TaskUnreachable(node), child -> scheduleNode(child, scheduler));
		} else if (status == 4) {
			scheduler.finishedTask(new TaskCancelled(node), child -> scheduleNode(child, scheduler));
		}
	}

	/**
	 * The success check comes first, so parents finished as [succeeded, failed] give 0. Parents
	 * [failed, unreachable] give 4, and [unreachable, unreachable] give 8.
	 */
	private int computeNodeStatus(TaskStatusManager statmgr, TaskNode node) {
        // 检查前驱节点的完成情况
        if (!Arrays.stream(node.getParents()).allMatch(statmgr::isFinished)) {
            // 存在前驱节点未完成，不执行
            return -1;
        }

        if (Arrays.stream(node.getParents()).map(statmgr::getFinishedResult)
				.anyMatch(TaskSucceeded.class::isInstance)) {
            // 只要存在一个完成得前驱节点得结果时 TaskSucceeded，表示分支节点得条件满足，可以执行
            return 0;
        }

        if (Arrays.stream(node.getParents()).map(statmgr::getFinishedResult)
				.anyMatch(task -> task instanceof TaskException || task instanceof TaskFailed || task instanceof TaskCancelled)) {
            // 只要存在一个完成得前驱节点得结果时 TaskException、TaskFailed 或者 TaskCancelled，该节点也不执行
            return 4;
        }
        
        // 分支节点得条件没有满足，不执行
        return 8;
	}

	/**
	 * Each branch's filter rejects a value that any earlier branch's original filter accepts, and
	 * a null earlier filter counts as accepting everything. Example: with branches A (x>5), B
	 * (x>0) and C (no filter), the value 3 fails A, so B's check falls through to its own filter
	 * and passes. C then sees that B accepts 3 and rejects it.
	 */
	private void installEdgeFilters(TaskDAG taskDAG) {
		List<IFilter> predecessors = new ArrayList<>();
		for (IWorkflowRelation branch : getBranches()) {
			NodeEdgeFilter filter = taskDAG.getNode(branch.getTo()).getParentEdgeFilter(taskDAG.getNode(branch.getFrom()));
			IFilter origin = filter.getFilter();
			// The copy is taken before this branch's own filter is added to predecessors, so a
			// branch is never blocked by itself.
			List<IFilter> conditions = new ArrayList<>(predecessors);
			filter.setFilter((IFilter) Proxy.newProxyInstance(IFilter.class.getClassLoader(), new Class[] { IFilter.class }, (proxy, method, args) -> {
				if ("filter".equalsIgnoreCase(method.getName())) {
					Object value = args[0];
					if (CollUtil.isNotEmpty(conditions) && conditions.stream().anyMatch(cond -> cond == null || cond.filter(value))) {
						return Boolean.FALSE;
					}
					
					if (origin != null && !origin.filter(value)) {
						return Boolean.FALSE;
					}
					
					return Boolean.TRUE;
				}
				
				// Methods other than filter are forwarded to the branch's original filter.
				return method.invoke(origin, args);
			}));
			
			predecessors.add(origin);
		}
	}

	/**
	 * List values from output items are flattened, and null values are skipped. One element in
	 * total becomes a constant of the output type, for example an output that returns [x] yields
	 * just x. Outputs returning [a, b] and c yield a three-element list provider, and no values at
	 * all yield null.
	 */
	@SuppressWarnings("unchecked")
	private IValueProvider buildOutputValueProvider() {
		Class<Object> itemClass = groupOutputItem.getType();
		List<Object> adaptedValue = new ArrayList<>();
		for (IDataItem dataItem : outputItems) {
			Object value = dataItem.getValue();
			if (value != null) {
				if (value instanceof List) {
					adaptedValue.addAll((List<Object>)value);
				}
				else {
					adaptedValue.add(value);
				}
			}
		}
		
		if (adaptedValue.isEmpty()) {
			return null;
		}
		else if (adaptedValue.size() == 1) {
			return new ConstantValueProvider<Object>(ProcessManager.getDataDefinitionFactory().createDataDefinition(itemClass), adaptedValue.get(0));
		}
		else {
			CollectionValueProviderImpl<Object> provider = new CollectionValueProviderImpl<>(
					ProcessManager.getDataDefinitionFactory().createCollectionDataDefinition(itemClass, List.class));
			for (Object value : adaptedValue) {
				provider.addItem(value);
			}
			
			return provider;
		}
	}

	@Override
	public IDataItem[] getOutputDataItems() {
		return outputItems.toArray(new IDataItem[0]);
	}

	/**
	 * Sorts caseItems in place on every call; a null comparator keeps insertion order.
	 */
	@Override
	public IWorkflowRelation[] getBranches() {
		if (branchComparator != null) {
			caseItems.sort(branchComparator);
		}
		return caseItems.toArray(new IWorkflowRelation[0]);
	}

	@Override
	public GroupDataItem getGroupInputItem() {
		return groupInputItem;
	}

	@Override
	public GroupDataItem getGroupOutputItem() {
		return groupOutputItem;
	}

}
