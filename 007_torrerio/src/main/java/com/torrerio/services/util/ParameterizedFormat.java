/*
 * Turns a pattern such as "/maps/{name}" into an ordered list of literal and placeholder parts,
 * then renders it by substituting named parameters. The static factory splits the pattern into
 * parts. The constructor records where each placeholder sits and nulls those slots, so the kept
 * array holds only literals and nulls. Each format call fills a fresh copy of that array from the
 * given parameters, joins every part's value and then expands one bracketed "name:a,b" group in
 * the result. The parts array and the index list are fixed after construction; only the
 * parameter-name set is filled lazily.
 */
package com.torrerio.services.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 参数化的字符串格式描述类
 */
public class ParameterizedFormat {
    /**
     * Pattern parts in order; the constructor nulls the placeholder slots, and they are filled
     * only in the copies made by bindParameters.
     */
    private Part[] parts;
    private int partCount;
    /**
     * Position and name of each placeholder in pattern order; a name used twice gets two entries.
     */
    private ParameterizedPartIndex[] partIndexes;
    private Set<String> parameterNames;

    public ParameterizedFormat(Part[] parts) {
        // Copied so that nulling the placeholder slots below leaves the caller's array untouched.
        this.parts = Arrays.copyOf(parts, parts.length);
        this.partCount = this.parts.length;
        List<ParameterizedPartIndex> indexList = new LinkedList<>();
        for (int i = 0; i < partCount; i++) {
            if (this.parts[i] instanceof ParameterPartPlaceHolder) {
                indexList.add(new ParameterizedPartIndex(i, this.parts[i].getValue()));
                // The slot stays null until bindParameters puts a ParameterPart there; every
                // recorded index is filled on each bind, so format never meets a null part.
                this.parts[i] = null;
            }
        }
        this.partIndexes = indexList.toArray(new ParameterizedPartIndex[indexList.size()]);
    }

    /**
     * Example: pattern "/maps/{name}" with a parameter named name whose value is "world" gives
     * "/maps/world". A parameter value of null appends the text "null", as StringBuilder does.
     */
    public String format(Parameter[] parameters) {
        Part[] parts = bindParameters(parameters);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < partCount; i++) {
            sb.append(parts[i].getValue());
        }
        // Bracket expansion runs on the finished text, so brackets that come from parameter values
        // are expanded too.
        return expandBrackets(sb.toString());
    }

    /**
     * Expands the group between the first '[' and the first ']' in the string, when that ']' comes
     * after it, into comma-joined name:item pairs; for example "a[p:x,y]b" becomes "ap:x,p:yb".
     * Text without such brackets, or whose group does not split into exactly two pieces on ':' (as
     * with "[p]" or "[p:q:r]"), comes back unchanged. Only one distinct group is expanded per
     * call, but every identical copy of it in the string is replaced.
     */
    private String expandBrackets(String str) {
        int startIndex = str.indexOf('[');
        int endIndex = str.indexOf(']');
        if (startIndex != -1 && endIndex > startIndex) {
            String[] values = str.substring(startIndex + 1, endIndex).split(":");
            if (values.length == 2) {
                String paramName = values[0];

                String[] layernames = values[1].split(",");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < layernames.length; i++) {
                    // Each pair is preceded by a comma; sb.substring(1) drops the first one.
                    sb.append(",");
                    sb.append(paramName).append(":").append(layernames[i]);
                }
                return str.replace(str.substring(startIndex, endIndex + 1), sb.substring(1));
            }
            return str;
        }
        return str;
    }

    /**
     * Duplicate placeholder names collapse to one entry, and the returned set cannot be modified.
     */
    public Set<String> getParameterNames() {
        if (parameterNames == null) {
            Set<String> set = new HashSet<>();
            for (ParameterizedPartIndex partIndex : partIndexes) {
                set.add(partIndex.paramName);
            }
            parameterNames = Collections.unmodifiableSet(set);
        }
        return parameterNames;
    }

    /**
     * 接收{和}为占位符的简单占位表达式, 如 "/maps/{name}"
     *
     * @param pattern 模式串
     * @return 参数化格式描述
     */
    public static ParameterizedFormat simplePlaceHolderFormat(String pattern) {
        return simplePlaceHolderFormat(pattern, '{', '}');
    }

    /**
     * 接收指定的开始和结束字符为占位符的简单占位表达式
     *
     * @param pattern       模式串
     * @param startDelemter 参数名称分隔开始字符
     * @param endDelemter   参数名称分隔结束字符
     * @return 参数化格式描述
     */
    public static ParameterizedFormat simplePlaceHolderFormat(String pattern, char startDelemter, char endDelemter) {
        List<Part> parts = new LinkedList<>();
        String str = pattern;
        // Each pass takes one literal-and-placeholder pair off the front of the remaining text. An
        // empty pattern yields a format with no parts, which formats to the empty string.
        while (str.length() != 0) {
            int start = StringUtils.indexOf(str, startDelemter);
            if (start != -1) {
                // The closing character is searched for from the opening one onward, so in
                // "a}b{c}" the first "}" stays inside the literal "a}b".
                int end = StringUtils.indexOf(str, endDelemter, start);
                if (end != -1) {
                    if (start != 0) {
                        parts.add(new LiteralPart(StringUtils.substring(str, 0, start)));
                    }
                    String paramName = StringUtils.substring(str, start + 1, end);
                    // Empty delimiters such as "{}" are dropped entirely and add neither a literal
                    // nor a placeholder.
                    if (StringUtils.isNoneEmpty(paramName)) {
                        parts.add(new ParameterPartPlaceHolder(paramName));
                    }
                    str = str.substring(end + 1);
                } else {
                    // An opening character with no closing one after it makes the rest of the
                    // text, that character included, a plain literal.
                    parts.add(new LiteralPart(str));
                    return new ParameterizedFormat(parts.toArray(new Part[parts.size()]));
                }
            } else {
                parts.add(new LiteralPart(str));
                return new ParameterizedFormat(parts.toArray(new Part[parts.size()]));
            }
        }
        return new ParameterizedFormat(parts.toArray(new Part[parts.size()]));
    }


    /**
     * Maps names to parameters, where a later duplicate name replaces an earlier one, then fills
     * every placeholder slot of a copy of the parts. Parameters whose names match no placeholder
     * are ignored. A placeholder with no matching parameter raises IllegalArgumentException, e.g.
     * "name expected!".
     */
    private Part[] bindParameters(Parameter[] parameters) {
        Map<String, Parameter> parameterMap = new HashMap<>(parameters.length);
        for (Parameter parameter : parameters) {
            parameterMap.put(parameter.getName(), parameter);
        }

        // Works on a copy so this format's own slots stay null and can be bound again with other
        // parameters.
        Part[] ret = Arrays.copyOf(this.parts, this.parts.length);
        for (ParameterizedPartIndex parameterIndex : this.partIndexes) {
            Parameter parameter = parameterMap.get(parameterIndex.paramName);
            if (parameter == null) {
                throw new IllegalArgumentException(parameterIndex.paramName + " expected!");
            }
            ret[parameterIndex.partIndex] = new ParameterPart(parameter);
        }
        return ret;
    }

    /**
     * 参数化格式描述, 最小单个
     */
    public interface Part {
        String getValue();
    }

    /**
     * 常量文本段描述对象
     */
    public static class LiteralPart implements Part {
        private String value;

        LiteralPart(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * 常量的参数占位符对象
     */
    public static class ParameterPartPlaceHolder extends LiteralPart {
        /**
         * Marks a placeholder by its type alone; its value is the parameter name, which the format
         * constructor turns into an index entry.
         */
        ParameterPartPlaceHolder(String value) {
            super(value);
        }
    }


    /**
     * Bound placeholder that reads the parameter's value each time it is rendered.
     */
    private static class ParameterPart implements Part {
        private Parameter parameter;

        ParameterPart(Parameter arg) {
            this.parameter = arg;
        }

        @Override
        public String getValue() {
            return parameter.getValue();
        }
    }

    /**
     * 参数对象定义接口
     */
    public interface Parameter {
        String getName();

        String getValue();
    }

    /**
     * Holds only the name; subclasses supply getValue.
     */
    public abstract static class AbstractParameter implements Parameter {
        private String name;

        public AbstractParameter(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public static class SimpleParameter implements Parameter {
        private String name;
        private String value;

        public SimpleParameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }


    /**
     * 参数描述对象，其中格式如
     * /maps/ids/{a},{b}/name/{c} 中的 {a}, {b}, {c}等等
     */
    private static class ParameterizedPartIndex {
        /**
         * Slot in the parts array that this parameter fills.
         */
        private int partIndex;
        private String paramName;

        ParameterizedPartIndex(int paramIndex, String paramName) {
            this.partIndex = paramIndex;
            this.paramName = paramName;
        }
    }

}
