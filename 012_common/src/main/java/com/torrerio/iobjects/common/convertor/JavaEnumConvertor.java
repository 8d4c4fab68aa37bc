/*
 * Converts any enum constant to text and back, and matches Enum and every enum subclass. Output is
 * the title from JavaEnumUtils unless the LOCALIZATION_VALUE_TO property reads as false, in which
 * case it is the constant name. Parsing needs the concrete enum class, which Convertors sets
 * through setSubSourceType on the fresh instance it creates for a subclass lookup.
 */
package com.torrerio.iobjects.common.convertor;

import com.torrerio.iobjects.common.utils.Attributes;
import com.torrerio.iobjects.common.utils.JavaEnumUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.Map;

/**
 * Java枚举类型转换类
 */
public class JavaEnumConvertor extends TargetStringConvertor<Enum> {

    public static final String KEY_VALUE_TO_LOCALIZATION = "LOCALIZATION_VALUE_TO";

    /**
     * Per-instance properties. Instances that Convertors creates by reflection start with an empty
     * set, not with the shared instance's properties.
     */
    private final Attributes attributes = new Attributes();
    private Class<? extends Enum> subSourceType;

    @Override
    public Class getSourceType() {
        return Enum.class;
    }

    @Override
    protected String internalValueTo(Enum value) {
        //是否转为本地化值，默认转换为本地化值
        boolean useLocation = (!attributes.hasAttribute(KEY_VALUE_TO_LOCALIZATION)) ? true : attributes.getBooleanAttribute(KEY_VALUE_TO_LOCALIZATION);
        return useLocation ? JavaEnumUtils.getEnumTitle(value) : value.name();
    }

    @Override
    protected Enum internalValueOf(String value) {
        // Empty or null text throws instead of falling back to a default, unlike the number
        // convertors.
        if (StringUtils.isNullOrEmpty(value)) {
            throw new IllegalArgumentException("The argument s can not be empty.");
        }

        // Parsing throws until setSubSourceType has supplied a concrete enum class to search.
        if (this.subSourceType == null) {
            throw new IllegalArgumentException("The subType Field can not be null.");

        }
        return JavaEnumUtils.findEnum(this.subSourceType, value);
    }

    @Override
    public boolean isSourceSubClassSupported() {
        return true;
    }

    @Override
    public void setSubSourceType(Class<? extends Enum> subType) {
        this.subSourceType = subType;
    }

    @Override
    public Class<? extends Enum> getSubSourceType() {
        return this.subSourceType;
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
