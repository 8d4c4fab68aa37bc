/*
 * Builds connection lines between data items, switch-case groups and process items, and decides
 * whether such lines are type-compatible. Each connect overload first calls the matching
 * canConnect. It then picks the group's input item, output item or the group itself as the real
 * endpoint, depending on whether the other end lies inside the group, and registers the line with
 * the workflow. Both overloads return null when either step fails. Group membership is decided by
 * the group's item list and, failing that, by a breadth-first search through nested group UI
 * configs.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.ui.IGroupUI;
import com.torrerio.sps.core.ui.IWorkflowUI;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.ISwitchCaseGroupItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;
import com.torrerio.sps.core.workflow.impls.AbstractWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.DefaultWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.GroupDataItem;
import com.torrerio.sps.core.workflow.impls.IORelation;
import com.torrerio.sps.core.workflow.impls.IWorkflowRelation;
import com.torrerio.sps.core.workflow.impls.PreconditionRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class WorkflowRelationUtils {
    private WorkflowRelationUtils() {
    }

    public static IWorkflowRelation connect(IDataItem from, ISwitchCaseGroupItem to) {
        if (!canConnect(from, to)) {
            return null;
        }

        // Inside the group, the line ends at the group's output item, and its hooks add or remove
        // the item from the group outputs. Outside, the line ends at the group itself, and the
        // hooks call connectFrom and disConnect.
        if (isGroupContains(to, from)) {
            // 本条件块内，线的输出端在 GroupOutputItem 上
            DefaultWorkflowRelation line = new DefaultWorkflowRelation(to.getWorkflow(), from, to.getGroupOutputItem());
            line.setOnConnect(() -> to.addOutputItem(from));
            line.setOnDisConnect(() -> to.removeOutputItem(from));

            // The workflow's connect result decides the outcome. False gives null, the same result
            // as a failed canConnect.
            if (from.getWorkflow().connect(line)) {
                return line;
            }

            return null;
        } else {
            DefaultWorkflowRelation line = new DefaultWorkflowRelation(to.getWorkflow(), from, to);
            line.setOnConnect(() -> to.connectFrom(from));
            line.setOnDisConnect(() -> to.disConnect(from));

            if (from.getWorkflow().connect(line)) {
                return line;
            }

            return null;
        }
    }

    public static IWorkflowRelation connect(ISwitchCaseGroupItem from, IProcessItem to, String toInputName) {
        if (!canConnect(from, to, toInputName)) {
            return null;
        }

        if (isGroupContains(from, to)) {
            AbstractWorkflowRelation line;
            // Inside the group, the line starts at the group's input item. A process without the
            // named input gets a PreconditionRelation, and otherwise an IORelation feeds that
            // input.
            if (to.getProcess().getParameters().getInput(toInputName) == null) {
                // 内部连接点不存在，则内部连接点为输出项，添加前置条件
                line = new PreconditionRelation(from.getGroupInputItem(), to);
            } else {
                // 内部链接点存在，添加IO输入连接线
                line = new IORelation(from.getWorkflow(), from.getGroupInputItem(), to, toInputName);
            }

            if (from.getWorkflow().connect(line)) {
                return line;
            }

            return null;
        } else {
            AbstractWorkflowRelation line;
            // Outside the group, the line starts at the group's output item. An empty name or a
            // missing input gives a PreconditionRelation, so passing no input name wires the group
            // as a plain precondition.
            if (StringUtils.isNullOrEmpty(toInputName) || to.getProcess().getParameters().getInput(toInputName) == null) {
                // 到组的线没有指定输出端口，或内部连接点为空，则线是到输入端点的前置条件
                line = new PreconditionRelation(from.getGroupOutputItem(), to);

            } else {
                // 内部连接点存在，添加IO输入连接线
                line = new IORelation(from.getWorkflow(), from.getGroupOutputItem(), to, toInputName);
            }

            if (from.getWorkflow().connect(line)) {
                return line;
            }

            return null;
        }
    }

    /**
     * 判断项是否属于组。若项是 {@link GroupDataItem}，则以其所属的组项进行判断。
     */
    public static boolean isGroupContains(ISwitchCaseGroupItem switchCaseGroup, IWorkflowItem item) {
        // For a GroupDataItem, the owning group item is tested instead of the item itself.
        if (item instanceof GroupDataItem) {
            item = ((GroupDataItem) item).getGroupItem();
        }
        if (ArrayUtil.contains(switchCaseGroup.getItems(), item)) {
            return true;
        }

        // 如果组内不存在了，则查找是否在 UI 中
        return isGroupUIContains(switchCaseGroup, item);
    }

    public static boolean isGroupUIContains(ISwitchCaseGroupItem switchCaseGroup, IWorkflowItem item) {
        // A missing workflow, UI config or group list each give null here, and the answer is then
        // false.
        IGroupUI[] uis = Optional.ofNullable(switchCaseGroup.getWorkflow())
                .map(IWorkflow::getUIConfig)
                .map(IWorkflowUI::getGroups)
                .orElse(null);

        if (ArrayUtil.isNotEmpty(uis)) {
            return isGroupUIContains(uis, switchCaseGroup.getId(), item.getId());
        }

        return false;
    }

    /**
     * 检查目标编号是否包含在指定组 UI 及其嵌套的组中。
     */
    public static boolean isGroupUIContains(IGroupUI[] uis, String groupId, String targetId) {
        // Builds an id-to-UI map. Collectors.toMap throws IllegalStateException if two group UIs
        // share an id.
        Map<String, IGroupUI> uiMap = Arrays.stream(uis).collect(Collectors.toMap(IGroupUI::getId, o -> o));

        IGroupUI groupUI = uiMap.get(groupId);

        if (groupUI != null) {
            // 检查参数是否在 Group UI 包含的组内
            List<String> processedId = new ArrayList<>();
            // Runs breadth first over item ids, starting with the group's direct children. Ids
            // that are themselves group UI ids expand into their children, and processedId stops
            // seen ids from being queued again. Example: if G holds [a, H] and H holds [t], a
            // search for t polls a, then H, which queues t, and then matches t.
            final LinkedList<String> ids = new LinkedList<>(groupUI.getItems());
            String id;

            while (!ids.isEmpty()) {
                id = ids.poll();

                if (StringUtils.stringEquals(targetId, id)) {
                    return true;
                } else {
                    // 如果编号不相符，但是当前项也是组，则继续检查内部项
                    Optional.ofNullable(uiMap.get(id))
                            .filter(Objects::nonNull)
                            .map(IGroupUI::getItems)
                            .ifPresent(collection -> {
                                collection.stream()
                                        .filter(o -> !processedId.contains(o))
                                        .forEach(ids::offer);
                            });
                }

                processedId.add(id);
            }

            return false;
        }

        return false;
    }

    /**
     * 判断参数是否可用于组输出连线的输入端。
     */
    public static boolean canConnect(IDataItem from, ISwitchCaseGroupItem to) {
        if (isGroupContains(to, from)) {
            // Compares against the group end that faces the item: the output item when the item is
            // inside the group, and the input item otherwise.
            return isDefinitionCompatible(to.getGroupOutputItem().getDataDefinition(), from.getDataDefinition());
        } else {
            return isDefinitionCompatible(to.getGroupInputItem().getDataDefinition(), from.getDataDefinition());
        }
    }

    /**
     * 判断参数是否可用于作为组内节点的输出端。
     */
    public static boolean canConnect(ISwitchCaseGroupItem from, IProcessItem to, String toInputName) {
        IInput input = to.getProcess().getParameters().getInput(toInputName);

        // A process with no input of that name is always connectable, which matches connect
        // building a PreconditionRelation for that case.
        if (input == null) {
            return true;
        }

        if (isGroupContains(from, to)) {
            return isDefinitionCompatible(from.getGroupInputItem().getDataDefinition(), input.getDataDefinition());
        } else {
            return isDefinitionCompatible(from.getGroupOutputItem().getDataDefinition(), input.getDataDefinition());
        }
    }

    /**
     * 判断两个参数的数据类型是否兼容
     */
    public static boolean isDefinitionCompatible(IDataDefinition<?> df1, IDataDefinition<?> df2) {
        if (df1 == null || df2 == null)
            return false;

        // Compatibility is symmetric: either definition accepting the other's type is enough. For
        // example, if df1 accepts df2's type but not the reverse, the result is true. Only a
        // mutual refusal or a null definition gives false.
        if (!df1.isAcceptable(df2.getType()) && !df2.isAcceptable(df1.getType()))
            return false;

        return true;
    }
}
