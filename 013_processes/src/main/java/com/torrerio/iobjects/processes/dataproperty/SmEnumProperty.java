package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.data.Enum;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.core.parameters.IEnumDataProperty;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.impls.AbstractDataProperty;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * SuperMap 枚举属性
 */
public class SmEnumProperty extends AbstractDataProperty implements IEnumDataProperty<Enum> {

    public static final String META_SUPPORT_VALUE = "supportValue";
    public static final String META_UNSUPPORTED_VALUE = "unsupportedValue";

    private static final Logger logger = LoggerUtils.getLogger(SmEnumProperty.class);

    private Class<? extends Enum> enumType;
    private List<Enum> items;
    private IMetaObject meta;

    /**
     * 构造
     *
     * @param enumType 枚举
     */
    public SmEnumProperty(Class<? extends Enum> enumType) {
        // Rejected up front because parsing, the default item list and validation all depend on
        // it.
        if (enumType == null) {
            throw new IllegalArgumentException("type cannot be null.");
        }
        setDescription(ProcessesProperties.getString("String_SmEnumProperty"));
        addPropertyInfo(META_SUPPORT_VALUE,
                ProcessesProperties.getString("String_SupportValues"),
                ProcessesProperties.getString("String_SmEnumProperty_Description_SupportValues"));
        addPropertyInfo(META_UNSUPPORTED_VALUE,
                ProcessesProperties.getString("String_UnsupportedValues"),
                ProcessesProperties.getString("String_SmEnumProperty_Description_UnsupportedValues"));
        this.enumType = enumType;
        items = new ArrayList<>();
        meta = new MetaObjectImpl();
    }

    /**
     * meta must not be null. Items are cleared first, so each load replaces the previous list.
     * With no supportValue string or array, all items of the enum are used.
     */
    @Override
    public void loadMeta(IMetaObject meta) {
        items.clear();
        Object supportValueObj = meta.get(META_SUPPORT_VALUE);
        String[] array;
        if (supportValueObj instanceof String || supportValueObj instanceof IMetaArray) {
            if (supportValueObj instanceof String) {
                array = new String[]{(String) supportValueObj};
            } else {
                array = ((IMetaArray) supportValueObj).toStringArray();
            }
            for (String name : array) {
                try {
                    // Blank names are skipped. An unparsable name is logged and skipped, so one
                    // bad name does not stop the rest.
                    if (!StringUtils.isNullOrEmpty(name)) {
                        items.add(Enum.parse(enumType, name));
                    }
                } catch (Exception e) {
                    logger.error("find error enum name " + name + " in meta.");
                    logger.error(e.getMessage(), e);
                }
            }
        } else {
            Collections.addAll(items, Enum.getEnums(enumType));
            // An enum class with no items returns here before the meta is stored, so getMeta still
            // gives the previous meta.
            if (this.items.size() == 0) {
                logger.error("type [" + enumType.getName() + "] is not valid Enum class.");
                return;
            }
        }

        Object unsupportValue = meta.get(META_UNSUPPORTED_VALUE);
        if (unsupportValue instanceof String) {
            array = new String[]{(String) unsupportValue};
        } else if (unsupportValue instanceof IMetaArray) {
            array = ((IMetaArray) unsupportValue).toStringArray();
        } else {
            array = new String[0];
        }
        for (String name : array) {
            try {
                if (!StringUtils.isNullOrEmpty(name)) {
                    // Exclusions run after inclusions, so a value in both lists ends up excluded.
                    // List.remove drops only the first copy of a value listed twice in
                    // supportValue.
                    items.remove(Enum.parse(enumType, name));
                }
            } catch (Exception ex) {
                logger.error("find error enum name " + name + " in meta.");
                logger.error(ex.getMessage(), ex);
            }
        }
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = meta.copy();
    }

    @Override
    public IMetaObject getMeta() {
        return new MetaObjectImpl(meta);
    }

    @Override
    public boolean validateValue(Object value) {
        // An empty item list accepts anything, including when every supportValue name failed to
        // parse.
        if (value == null || this.items.isEmpty()) {
            return true;
        }
        // Values of another class are rejected before the contains check.
        if (!enumType.isAssignableFrom(value.getClass())) {
            return false;
        }
        return items.contains(value);
    }

    public Class<? extends Enum> getType() {
        return enumType;
    }

    @Override
    public Enum[] getItems() {
        return items.toArray(new Enum[0]);
    }
}
