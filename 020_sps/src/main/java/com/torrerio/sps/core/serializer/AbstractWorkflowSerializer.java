/*
 * Base for workflow serializers. It offers an action wrapper that only logs failures, attaches
 * model labels to the workflow or to their bound item, and resolves variables named by owner id,
 * owner type and name. Top-level variables are read from a top process item's variable context
 * after refreshing it. Nested variables are delegated to the parent variable's locateMember.
 */
package com.torrerio.sps.core.serializer;

import cn.hutool.core.lang.func.VoidFunc0;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.xml.XmlWorkflowSerializer;
import com.torrerio.sps.core.utils.VariableContextUtils;
import com.torrerio.sps.core.workflow.IModelLabel;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IProcessVariableContext;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.function.Consumer;

/**
 * 工作流程解析器的基类
 */
public abstract class AbstractWorkflowSerializer implements IWorkflowSerializer {
    // region Private And Protected Fields

    /**
     * 执行传入的函数，出现异常时只记录日志
     */
    protected static final Consumer<VoidFunc0> SAFE_CONSUMER = func -> {
        // Any Exception from the action is logged with its stack trace and swallowed. A failing
        // step therefore does not stop the steps after it, and the caller never sees the error.
        try {
            func.call();
        } catch (Exception e) {
            LoggerUtils.getLogger(XmlWorkflowSerializer.class).error(e.getMessage(), e);
        }
    };
    // endregion

    protected void initModelLabel(IWorkflow worflow, IModelLabel modelLabel) {
        // A label with no binding id goes on the workflow itself. A bound label goes on the
        // matching item, and if no item has that id the label is silently dropped.
        String bindingItemId = modelLabel.getBindingItemId();
        if (StringUtils.isNullOrEmpty(bindingItemId)) {
            worflow.addModelLabel(modelLabel);
        } else {
            Optional.ofNullable(worflow.getModel().getItem(bindingItemId))
                    .ifPresent(item -> item.addModelLabel(modelLabel));
        }
    }

    /**
     * 定位流程变量
     *
     * @param topProcessItem {@link IProcessItem}
     * @param itemId ownerId
     * @param ownerType ownerType
     * @param name name
     * @return 返回查找到的 {@link IVariable}
     */
    protected IVariable locateTopVariable(IProcessItem topProcessItem, String itemId, String ownerType, String name) {
        if (topProcessItem == null) {
            return null;
        }

        // The owner id must equal the top item's id, otherwise the lookup returns null without
        // touching the context.
        if (!StringUtils.stringEquals(topProcessItem.getId(), itemId, false)) {
            return null;
        }

        // The context is refreshed through VariableContextUtils before it is read, so the lookups
        // below see the updated state.
        VariableContextUtils.updateVariablePreContext(topProcessItem.getWorkflow(), topProcessItem);
        IProcessVariableContext context = topProcessItem.getVariableContext();
        // An owner type such as "input@source" selects the input variable keyed "source". It is
        // returned only if its variable name also equals name, and the "output@" branch follows
        // the same rule.
        if (ownerType.startsWith("input@")) {
            IVariable inputVariable = context.getInputVariable(ownerType.substring("input@".length()));
            if (inputVariable != null && StringUtils.stringEquals(inputVariable.getVariableName(), name, false)) {
                return inputVariable;
            }
        } else if (ownerType.startsWith("output@")) {
            IVariable outputVariable = context.getOutputVariable(ownerType.substring("output@".length()));
            if (outputVariable != null && StringUtils.stringEquals(outputVariable.getVariableName(), name, false)) {
                return outputVariable;
            }
        } else {
            // 未指定具体的属性
            IVariable[] inputVariables = context.getInputVariables();
            // With no input or output prefix, the inputs are searched first, so an input wins when
            // an input and an output share a name.
            IVariable[] outputVariables = context.getOutputVariables();

            IVariable result = findVariableByName(inputVariables, name);
            if (result == null) {
                result = findVariableByName(outputVariables, name);
            }
            return result;
        }

        // This is reached when a prefixed lookup finds no variable or finds one whose name
        // differs.
        return null;
    }

    /**
     * 定位内部变量
     *
     * @param variable {@link IVariable}
     * @param itemId ownerId
     * @param ownerType ownerType
     * @param name name
     * @return 返回查找到的 {@link IVariable}
     */
    protected IVariable locateInnerVariable(IVariable variable, String itemId, String ownerType, String name) {
        // A null parent gives null. Otherwise the arguments are passed to locateMember in the
        // order ownerType, itemId, name.
        if (variable == null) {
            return null;
        }
        return variable.locateMember(ownerType, itemId, name);
    }

    /**
     * A null or empty array gives null, and otherwise the first variable whose name matches, in
     * array order, is returned.
     */
    private IVariable findVariableByName(IVariable[] variables, String name) {
        if (ArrayUtil.isEmpty(variables)) {
            return null;
        }
        for (IVariable temp : variables) {
            if (StringUtils.stringEquals(temp.getVariableName(), name, false)) {
                return temp;
            }
        }
        return null;
    }
}
