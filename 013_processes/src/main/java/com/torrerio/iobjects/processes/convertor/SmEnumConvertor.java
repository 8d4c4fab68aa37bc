/*
 * Converts values of com.torrerio.data.Enum subclasses to and from strings: it writes either a
 * localized title or the constant's name, chosen by a boolean attribute, and reads by lookup in a
 * concrete subtype. The attributes held here are also the convertor's metadata and property store,
 * so addProperty changes how valueTo formats. Parsing needs setSubSourceType to be called first,
 * because the declared source type is the base Enum class.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.Attributes;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;

import java.util.Map;

/**
 * SuperMap.Data 枚举常量类型的转换器
 */
public class SmEnumConvertor extends TargetStringConvertor<com.torrerio.data.Enum> {
    /**
     * 当该值为 true 时，枚举常量的 valueTo 方法返回的为枚举常量的国际化后的标题，否则返回的即为枚举常量的 Name。
     */
    public static final String KEY_VALUE_TO_LOCALIZATION = "LOCALIZATION_VALUE_TO";
    /**
     * Backs getMetas, addProperty and removeProperty; the KEY_VALUE_TO_LOCALIZATION entry stored
     * here decides what internalValueTo returns.
     */
    private final Attributes attributes = new Attributes();
    /**
     * Null until setSubSourceType is called, and internalValueOf throws while it is null.
     */
    private Class<? extends com.torrerio.data.Enum> subSourceType;

    @Override
    public Class<com.torrerio.data.Enum> getSourceType() {
        return com.torrerio.data.Enum.class;
    }

    /**
     * 该方法可通过 KEY_VALUE_TO_LOCALIZATION 来获取相关的特性信息确定国际化或者返回枚举值的 Name。默认为返回国际化后的标题。
     */
    @Override
    protected String internalValueTo(com.torrerio.data.Enum e) {
        // With no attribute the result is the localized title. When the attribute is present its
        // boolean value decides, so an attribute that reads as false makes valueTo return
        // e.name().
        boolean result = attributes.hasAttribute(KEY_VALUE_TO_LOCALIZATION) ?
                attributes.getBooleanAttribute(KEY_VALUE_TO_LOCALIZATION) : true;

        return result ? SmEnumUtils.getEnumTitle(e) : e.name();
    }

    @Override
    protected com.torrerio.data.Enum internalValueOf(String s) {
        // Null or empty text is rejected with an exception instead of mapping to null or to a
        // default value.
        if (StringUtils.isNullOrEmpty(s)) {
            throw new IllegalArgumentException("The argument s can not be empty.");
        }
        if (subSourceType == null) {
            throw new IllegalArgumentException("The subType Field can not be null.");
        }
        // The text is resolved within the concrete subtype that setSubSourceType supplied, not
        // within the base Enum class.
        return SmEnumUtils.findEnum(subSourceType, s);
    }

    @Override
    public boolean isSourceSubClassSupported() {
        // Returning true lets this convertor serve concrete subclasses of com.torrerio.data.Enum.
        return true;
    }

    /**
     * 设置具体枚举常量的类类型，否则无法保证 valueOf 操作的正常进行。
     */
    public void setSubSourceType(Class<? extends com.torrerio.data.Enum> subType) {
        this.subSourceType = subType;
    }

    /**
     * 返回具体的枚举常量类类型，类型可能对应的即是申明类型，也可能是其子类。
     */
    public Class<? extends com.torrerio.data.Enum> getSubSourceType() {
        return subSourceType;
    }

    @Override
    public Map<String, String> getMetas() {
        return attributes.getAttributes();
    }

    @Override
    public void addProperty(String key, String value) {
        attributes.addAttribute(key, value);
    }

    @Override
    public boolean removeProperty(String key) {
        return attributes.removeAttribute(key);
    }
}
