/*
 * Finds inline expressions marked with '%' in text and resolves them against a workflow item. It
 * can also build them. Inside an expression, '#' separates the parameter key from a chain of
 * member names. resolve picks a replacer by target type and gives it an
 * InlineParameterResolveFunction, which looks up the key through the workflow's inline parameter
 * manager. It then walks each member, reading the member's value from the previous value.
 * resolveInlineValue runs the same '%' scan only to collect the keys and member routes that
 * resolve, and both isInlineValue overloads answer whether any exist.
 */
package com.torrerio.sps.core.inline;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.DefaultReplace;
import com.torrerio.sps.core.utils.IReplace;
import com.torrerio.sps.core.utils.NumberReplace;
import com.torrerio.sps.core.utils.NumberUtils;
import com.torrerio.sps.core.utils.ReplaceFunction;
import com.torrerio.sps.core.utils.StringReplace;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 使用 % 作为内联标识的解析/构造器。
 *
 */
public class InlineParameterResolver {

    /**
     * '%' marks the start and end of an inline expression, and '#' separates the key from each
     * member name in its route.
     */
    public static final char INLINE_SEPARATOR = '%';
    public static final char ROUTE_SEPARATOR = '#';

    /**
     * 解析 Inline 所表达的含义并返回表达式应的值。
     *
     * @param workflowItem   工作流实例对象。
     * @param inlineParamStr 内联表达式。
     * @param targetClass    期望的类型。
     * @return 返回内联表达式解析后的结果。
     */
    public static Object resolve(IWorkflowItem workflowItem, String inlineParamStr, Class targetClass) {
        IReplace replacer;

        // String is tested before Number, so a String target always gets the string replacer. For
        // example, Integer.class goes to NumberReplace with a function typed to Number, and
        // targetClass is passed along as the result type.
        if (String.class.isAssignableFrom(targetClass)) {
            replacer = new StringReplace(INLINE_SEPARATOR, new InlineParameterResolveFunction<>(workflowItem.getWorkflow(), workflowItem, String.class));
        } else if (Number.class.isAssignableFrom(targetClass)) {
            replacer = new NumberReplace(INLINE_SEPARATOR, new InlineParameterResolveFunction<>(workflowItem.getWorkflow(), workflowItem, Number.class), targetClass);
        } else {
            replacer = new DefaultReplace<>(INLINE_SEPARATOR, new InlineParameterResolveFunction<>(workflowItem.getWorkflow(), workflowItem, targetClass), targetClass);
        }

        return replacer.replace(inlineParamStr);
    }

    /**
     * 根据 workflowItem 来判断一个表达式中是否包含可用的内联参数。
     * <p>
     * 如果 workflowItem 中不包含相应的内联参数，则认为是 false。
     *
     * @param workflowItem 工作流实例对象。
     * @param inlineStr    内联表达式。
     * @return 如果包含可用的内联参数返回 true，否则返回 false。
     */
    public static boolean isInlineValue(IWorkflowItem workflowItem, String inlineStr) {
        // True only when at least one key in the text exists for this workflow item and every
        // member on its route exists. A bare '%' with unknown names gives false.
        return CollUtil.isNotEmpty(resolveInlineValue(workflowItem, inlineStr));
    }

    /**
     * 根据输入的文本，判断是否包含内联参数标识。
     * <p>
     * 如：
     * 1. "%input.a#b# Blah Blah" => true
     * 2. "Blah %input.a#b# Blah Blah" => true
     * <p>
     * 3. "1 + 3"  => false.
     *
     * @param inlineStr 输入的内联表达式。
     * @return 如果包含内联表达式返回 true，否则返回 false。
     */
    public static boolean isInlineValue(String inlineStr) {
        // Only checks for a '%' anywhere in the text, without consulting any workflow, so "100%"
        // also counts.
        if (StringUtils.isNotNullOrEmpty(inlineStr) && inlineStr.contains(String.valueOf(INLINE_SEPARATOR))) {
            return true;
        }

        return false;
    }

    /**
     * 将表达式中可用的内联参数的 Key 和路由的 Member 返回。
     *
     * @param workflowItem 工作流实例对象。
     * @param inlineStr    内联表达式。
     * @return 返回内联参数的 Key 以及对应的“路由的 Member”。
     */
    public static List<Tuple2<String, List<String>>> resolveInlineValue(IWorkflowItem workflowItem, String inlineStr) {
        List<Tuple2<String, List<String>>> result = new ArrayList<>();
        // Null or empty text returns an empty, mutable list rather than null.
        if (StringUtils.isNullOrEmpty(inlineStr)) {
            return result;
        }

        // Any exception, for example a null workflow item, is swallowed, and the method returns
        // whatever was collected before it.
        try {
            IWorkflow workflow = workflowItem.getWorkflow();
            String routeSignStr = String.valueOf(ROUTE_SEPARATOR);
            // The lambda is used only for its side effect of filling result. It hands every name
            // back unchanged, and the replaced text is discarded.
            StringReplace nameReplacer = new StringReplace(INLINE_SEPARATOR, name -> {
                        // The route sign is used as a split pattern. For example, "input.a#hex"
                        // splits into ["input.a", "hex"], and parts[0] is the key.
                        String[] parts = name.split(routeSignStr);
                        if (ArrayUtil.isNotEmpty(parts)) {
                            InlineParameter inlineParameter = workflow.getInlineParameterManager().getAvailableInlineParameter(workflowItem, parts[0]);
                            boolean exists = inlineParameter != null;
                            if (!exists) {
                                return name;
                            }

                            List<String> routes = new ArrayList<>();
                            InlineParameterDef inlineParameterDef = inlineParameter.getInlineParameterDef();

                            // Walks the route from the key's definition. Each found member moves
                            // to that member's own definition, so "input.a#hex#x" needs x to be a
                            // member of hex's definition.
                            for (int i = 1; i < parts.length; i++) {
                                InlineParameterMember member = inlineParameterDef.getMember(parts[i]);
                                exists = member != null;
                                if (!exists) {
                                    break;
                                }

                                routes.add(parts[i]);
                                inlineParameterDef = member.getInlineParameterDef();
                            }

                            // An unknown member stops the walk, and the whole name is then left
                            // out of the result. This is unlike tryGetInlineParameterValue, which
                            // skips unknown members.
                            if (exists) {
                                result.add(new Tuple2<>(parts[0], routes));
                            }
                        }

                        return name;
                    }
            );

            nameReplacer.replace(inlineStr);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * 构造简单的输入内联参数表达式。
     * <p>
     * 如："%input.[inputName]#[memberName]%"
     *
     * @param inputName 输入名称。
     * @param memberName 成员名称。
     * @return 返回构造好的内联参数字符串。
     */
    public static String buildSimpleInputInlineParameterString(String inputName, String memberName) {
        // For example, ("a", "hex") gives "%input.a#hex%" and ("a", "") gives "%input.a%". The
        // "input." prefix matches the names ProcessInputInlineParameter reports.
        StringBuilder inlineParamStr = new StringBuilder();
        String inlinePrefix = "%input.";
        inlineParamStr.append(inlinePrefix).append(inputName);
        if (CharSequenceUtil.isNotEmpty(memberName)) {
            inlineParamStr.append(ROUTE_SEPARATOR).append(memberName);
        }

        inlineParamStr.append(INLINE_SEPARATOR);

        return inlineParamStr.toString();
    }

    /**
     * InlineParameter表达式的名称替换函数。
     */
    public static class InlineParameterResolveFunction<T> implements ReplaceFunction<String, T> {

        /**
         * The workflow and item are held for the lookups done in tryGetInlineParameterValue, and
         * type is the class each resolved value is cast or converted to.
         */
        protected final IWorkflow workflow;
        protected final IWorkflowItem workflowItem;
        protected final Class<? extends T> type;

        public InlineParameterResolveFunction(IWorkflow workflow, IWorkflowItem workflowItem, Class<? extends T> targetClass) {
            this.workflow = workflow;
            this.workflowItem = workflowItem;
            this.type = targetClass;
        }

        /**
         * 内联参数名称（含路由）的解析方法。
         *
         * @param name 表达式。
         * @return 内联参数的值。
         */
        @Override
        public T apply(String name) {
            // The value is then null, not the re-wrapped "%name%" text.
            if (StringUtils.isNullOrEmpty(name)) {
                return null;
            }
            try {
                // Blank segments are removed, so "input.a##hex" gives the same route as
                // "input.a#hex".
                String[] nameRoute = ArrayUtil.removeBlank(getRoute(name));
                Object value = tryGetInlineParameterValue(nameRoute);

                if (value != null) {
                    // A value already of the target type is returned as is. A numeric value for a
                    // numeric target goes through NumberUtils.tryParse. Anything else needs a
                    // registered convertor and becomes null without one.
                    if (type.isAssignableFrom(value.getClass())) {
                        return (T) value;
                    }
                    if (Number.class.isAssignableFrom(type) && value instanceof Number) {
                        return (T) NumberUtils.tryParse((Class) type, value);
                    } else {
                        IConvertor convertor = Convertors.instance().find(value.getClass(), type);
                        return convertor != null ? (T) convertor.valueTo(value) : null;
                    }
                } else if (!String.class.equals(type)) {
                    return (T) value;
                }

                return (T) new StringBuilder(String.valueOf(INLINE_SEPARATOR)).append(
                        name).append(INLINE_SEPARATOR).toString();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String applyToString(String name) {
            // A null name maps to the bare pair of separators.
            if (name == null) {
                return "%%";
            }
            try {
                String[] nameRoute = ArrayUtil.removeBlank(getRoute(name));
                Object value = tryGetInlineParameterValue(nameRoute);

                // An unresolved name is written back wrapped in '%', so the surrounding text keeps
                // the expression verbatim.
                if (value == null) {
                    return new StringBuilder(String.valueOf(INLINE_SEPARATOR)).append(name).append(INLINE_SEPARATOR)
                            .toString();
                }

                String mem;
                // A non-String value is converted through ConvertorUtils. If that gives null or an
                // empty string, the value's own toString is used instead.
                mem = (String) (value instanceof String ? value
                        : ConvertorUtils.tryConvert(value, String.class));
                if (StringUtils.isNullOrEmpty(mem)) {
                    mem = value.toString();
                }
                return mem;
            } catch (Exception e) {
                return null;
            }
        }

        protected String[] getRoute(String name) {
            // If the split yields nothing, the whole name is kept as a single-element route so
            // that the key lookup still runs.
            String[] route = StrUtil.splitToArray(name, ROUTE_SEPARATOR);
            if (ArrayUtil.isEmpty(route)) {
                route = new String[]{ name };
            }
            return route;
        }

        protected Object tryGetInlineParameterValue(String[] name) {
            // Both must be set even though apply catches the exception; a missing workflow or item
            // makes apply return null.
            Objects.requireNonNull(workflow);
            Objects.requireNonNull(workflowItem);

            if (ArrayUtil.isNotEmpty(name)) {
                InlineParameter inlineParameter = workflow.getInlineParameterManager()
                        .getAvailableInlineParameter(workflowItem, name[0]);

                if (inlineParameter != null) {
                    InlineParameterDef inlineParameterDef = inlineParameter.getInlineParameterDef();
                    // The key's value is read first, and each member is then applied to the result
                    // of the previous step.
                    Object inlineValue = inlineParameter.getValue(workflowItem);

                    // A member name missing from the current definition is skipped, and the value
                    // and definition stay as they were. For example, ["input.s", "bogus",
                    // "length"] still returns the length of s.
                    for (int i = 1; i < name.length; i++) {
                        InlineParameterMember member = inlineParameterDef.getMember(name[i]);
                        if (member != null) {
                            inlineParameterDef = member.getInlineParameterDef();
                            Object memberValue = member.getValueSupport().apply(inlineValue);

                            // A member that yields null ends the walk early, and the last non-null
                            // value is returned instead of null.
                            if (memberValue == null) {
                                LoggerUtils.warn(InlineParameterResolver.class,
                                        "Some inlineParameters\' value resolved failed.");
                                return inlineValue;
                            }
                            inlineValue = memberValue;
                        }
                    }

                    return inlineValue;
                }
            }

            return null;
        }
    }

}
