/*
 * Helpers that check whether a data item may be linked to a process input, detect else branches,
 * group relations by their source and render process outputs as text. canConnect runs a fixed
 * order of checks: null arguments, then an existing relation, then the named port, then type
 * compatibility, then the target item's own veto. The text path runs from getProcessOutputContents
 * to getOutputContentEncrypted, then getOutputContent, then valueToString. valueToString tries a
 * registered convertor first, then plain toString for String, then Jackson JSON with the project's
 * serializer module. The class holds no state, so its methods can be called in any order.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.filters.ElseFilter;
import com.torrerio.sps.core.parameters.ICollectionOutput;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IOutput;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.serializer.json.IJsonSerializerModule;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterSupport;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IRelation;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流式工具类
 */
public class WorkflowUtils {
    private WorkflowUtils() {
    }

    /**
     * 判断两个算子、输入输出以及特定端口是否可链接
     *
     * @param workflow  工作流
     * @param from      数据
     * @param to        算子
     * @param toVarName toVar 的输入名称
     * @return 是否可链接
     */
    public static boolean canConnect(IWorkflow workflow, IDataItem from, IProcessItem to, String toVarName) {
        // A missing workflow, source or target can never be connected, so the answer is false
        // rather than an exception.
        if (workflow == null || from == null || to == null) {
            return false;
        }

        // Any existing relation between this source and target rejects a second link, whatever
        // port it uses, so duplicate edges are refused before any port is looked at.
        IRelation[] relations = workflow.getModel().getRelations(from, to);
        if (ArrayUtil.isNotEmpty(relations)) {
            return false;
        }
        // With no port name there is no input to type-check, so once the duplicate check has
        // passed the link is allowed.
        if (StringUtils.isNullOrEmpty(toVarName)) {
            //连起点或终点
            return true;
        }
        // A port name the target process does not declare makes the link impossible.
        IInput input = to.getProcess().getParameters().getInput(toVarName);
        if (null == input) {
            return false;
        }

        // Compatibility is tested both ways: the link passes if the input definition accepts the
        // source type or the source definition accepts the input type. It fails only when neither
        // side accepts the other.
        if (!input.getDataDefinition().isAcceptable(from.getDataDefinition().getType())
                && !from.getDataDefinition().isAcceptable(input.getDataDefinition().getType())) {
            return false;
        }
        // All generic checks have passed, so the target item makes the final decision for this
        // source and port.
        return to.allowConnect(from, toVarName);
    }

    /**
     * 是否为 Else 分支的关系对象
     *
     * @param relation 关系对象
     * @return 是否为 Else 分支
     */
    public static boolean isElseBranch(IRelation relation) {
        // Only relations that carry a filter can be else branches; any other relation is treated
        // as a normal branch.
        if (relation instanceof IFilterSupport) {
            return isElseFilter(((IFilterSupport) relation).getFilter());
        }
        return false;
    }

    /**
     * 过滤器是否为 {@link ElseFilter} 实例过滤器
     *
     * @param filter 过滤器
     * @return 是否为 Else 过滤器
     */
    public static boolean isElseFilter(IFilter filter) {
        return filter instanceof ElseFilter;
    }

    /**
     * 获取 key 为起始工作流对象，按key执行顺序排列 value 源为 key 的关系列表
     *
     * @param workflow 工作流对象
     * @return RelationsMap
     */
    public static Map<IWorkflowItem, List<IRelation>> getRelationsMap(IWorkflow workflow) {
        // Each list keeps the order of workflow.getRelations(), but the map itself has no key
        // order. Items with no outgoing relation get no key, so a lookup for them returns null,
        // not an empty list.
        Map<IWorkflowItem, List<IRelation>> relationsMap = new HashMap<>(16);
        for (IRelation relation : workflow.getRelations()) {
            // The relation source is cast to IWorkflowItem, so every relation source must be a
            // workflow item or this throws ClassCastException.
            relationsMap.computeIfAbsent((IWorkflowItem) relation.getFrom(), list -> new ArrayList<>()).add(relation);
        }
        return relationsMap;
    }

    /**
     * 获取工作流所有连接（关系）的排列列表
     *
     * @param workflow {@link IWorkflow}
     * @return {@link IRelation}列表
     */
    public static List<IRelation> getOrderRelations(IWorkflow workflow) {
        // Copies the relation array into a mutable list in its original order, so callers can
        // sort, add or remove without touching the workflow.
        return new ArrayList<>(Arrays.asList(workflow.getRelations()));
    }

    /**
     * 以字符串方式返回算子输出内容
     *
     * @param process 算子
     * @return 算子输出内容的字符串
     */
    public static String getProcessOutputContents(IProcess process) {
        // Passing null for both times leaves out the header, so the text starts with the result
        // title line.
        return getProcessOutputContents(process, null, null);
    }

    /**
     * @param process      算子
     * @param finishTime   完成时间，不为空时将该文本插入到文本首部，为空不插入
     * @param timeSpending 花费的时间，不为空时，将会使用 ：花费时间 + timeSpending 进行头部标记
     * @return 算子输出内容的字符串
     */
    public static String getProcessOutputContents(IProcess process, String finishTime, String timeSpending) {
        // finishTime controls the header: if it is empty, timeSpending is ignored too. Example:
        // finishTime "t1" with timeSpending "" writes only a separator and "t1"; with "3s" a
        // cost-time line follows.
        StringBuilder contents = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(finishTime)) {
            contents.append(System.lineSeparator()).append(finishTime);
            if (!StringUtils.isNullOrEmpty(timeSpending)) {
                contents.append(System.lineSeparator()).append(CoreProperties.getString("String_cost_time")).append(timeSpending);
            }
        }

        // The result title always starts on a new line, so the returned text begins with a line
        // separator even without a header.
        contents.append(System.lineSeparator())
                .append(MessageFormat.format(CoreProperties.getString("String_operator_execute_result"), process.getTitle()))
                .append(System.lineSeparator())
                .append("--outputs");

        // Each output adds a "----output" block with its title and its value. The value is
        // rendered through the encrypting path, so sensitive outputs are masked in this report.
        for (IOutput output : process.getOutputs()) {
            contents.append(System.lineSeparator()).append("----output")
                    .append(System.lineSeparator())
                    .append(MessageFormat.format("------name:{0}", output.getTitle()))
                    .append(System.lineSeparator())
                    .append(MessageFormat.format("------value:{0}", getOutputContentEncrypted(output)));
        }
        return contents.toString();
    }


    /**
     * 获取算子输出的字符串内容，同时对敏感输出内容进行加密处理
     *
     * @param output 算子输出
     * @return 算子输出的字符串内容
     */
    public static String getOutputContentEncrypted(IOutput<?> output) {
        // Passes true so sensitive content is encoded; use this form for anything written to logs
        // or reports.
        return getOutputContent(output, true);
    }

    /**
     * 获取算子输出的字符串内容，不对敏感内容进行加密处理
     *
     * @param output 算子输出
     * @return 算子输出的字符串内容
     */
    public static String getOutputContent(IOutput<?> output) {
        // Passes false, so the raw value text is returned even for sensitive outputs.
        return getOutputContent(output, false);
    }

    /**
     * 获取算子输出的字符串内容
     *
     * @param output    算子输出
     * @param encrypted 是否对内容进行加密处理
     * @return 算子输出的字符串内容
     */
    public static String getOutputContent(IOutput<?> output, boolean encrypted) {

        // A single output is converted once using the type from its data definition, then
        // optionally encoded.
        if (output instanceof ISingleOutput) {
            String content = valueToString(((ISingleOutput<?>) output).getValue(), output.getDataDefinition().getType());

            if (encrypted) {
                // tryEncodeContent receives the output's data property, which decides how
                // sensitive content is handled. The Optional chain passes null when the definition
                // or its property is missing.
                content = ValueProviderUtils.tryEncodeContent(content,
                        Optional.ofNullable(output)
                                .map(IOutput::getDataDefinition)
                                .map(IDataDefinition::getDataProperty)
                                .orElse(null));
            }
            return content;
        } else if (output instanceof ICollectionOutput) {
            // An empty collection yields "" rather than "{}", the same as an unsupported output
            // kind.
            int listSize = ((ICollectionOutput<?>) output).size();
            if (listSize <= 0) {
                return "";
            }

            // One element type, taken from the output definition, is used to convert every item.
            final Class type = output.getDataDefinition().getType();
            StringBuilder contents = new StringBuilder();
            contents.append("{");
            for (int index = 0; index < listSize; index++) {
                String content = valueToString(((ICollectionOutput<?>) output).getItem(index), type);

                if (encrypted) {
                    content = ValueProviderUtils.tryEncodeContent(content,
                            Optional.ofNullable(output)
                                    .map(IOutput::getDataDefinition)
                                    .map(IDataDefinition::getDataProperty)
                                    .orElse(null));
                }

                // Each item is wrapped in brackets and items are joined by commas inside braces;
                // items "a" and "b" give "{[a],[b]}". A null item gives "[]".
                contents.append(MessageFormat.format("[{0}]", content));
                if (index < listSize - 1) {
                    contents.append(",");
                }
            }
            contents.append("}");
            return contents.toString();
        }
        // Outputs that are neither single nor collection outputs render as an empty string.
        return "";
    }

    /**
     * 将算子的输出值转换为 String
     *
     * @param value 输出值
     * @param type  输出值类型
     * @return 输出值字符串
     */
    @SuppressWarnings({"rawtypes"})
    private static String valueToString(Object value, Class type) {

        // A null value renders as "" so callers never receive the text "null".
        if (value == null) {
            return "";
        }

        // A registered convertor to String takes priority over the String and JSON fallbacks
        // below.
        IConvertor convertor = Convertors.instance().find(type, String.class);
        if (convertor != null) {
            return (String) convertor.valueTo(value);
        }


        // With no convertor, a String-typed value is returned as-is, skipping JSON quoting.
        if (type.equals(String.class)) {
            return value.toString();
        }

        try {
            // A fresh mapper is built on each call and given the project's serializer module, so
            // custom types serialize the way that module defines.
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(IJsonSerializerModule.instance.getModule());
            String jsonString = mapper.writeValueAsString(value);
            // Only quote-wrapped text that is not JSON is unwrapped; objects and arrays are
            // returned as JSON. Example: serialized text "\"abc\"" becomes abc.
            if (!JSONUtil.isJson(jsonString) && StrUtil.isSurround(jsonString, "\"", "\"")) {
                // tips :：字符串将被序列化为带引号的字符串，因此要去除掉字符串首尾引号
                jsonString = jsonString.substring(1,jsonString.length() -1);
            }
            return jsonString;
        } catch (Exception e) {
            // If serialization fails, toString is used, so this method does not throw for odd
            // values.
            return value.toString();
        }
    }

}
