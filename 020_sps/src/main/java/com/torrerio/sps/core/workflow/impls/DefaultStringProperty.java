/*
 * String data property that can carry a fixed list of allowed values and a provider class that
 * supplies them dynamically. loadMeta reads both from the meta and fills in default "ui" and
 * "stringType" entries. It then keeps its own copy of the meta, and getMeta hands out copies of
 * it. getSupportValues prefers the provider's values and falls back to the fixed ones.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyRepeatable;
import com.torrerio.sps.core.parameters.impls.AbstractPropertyEncryptable;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.utils.ReflectUtils;
import com.torrerio.sps.core.workflow.IStringProperty;
import com.torrerio.sps.core.workflow.ISupportValuesProvider;

import java.util.Optional;

public class DefaultStringProperty extends AbstractPropertyEncryptable implements IPropertyRepeatable, IStringProperty {

    public static final String     META_SUPPORT_VALUE        = "supportValue";                               //$NON-NLS-1$
    private static final String    SEPARATOR                 = ",";

    public static final String     METAKEY_SUPPORTVALUESPROVIDER   = "supportValuesProvider";                //$NON-NLS-1$
    private IMetaObject            meta;
    private ISupportValuesProvider supportValuesProvider;
    private String[]               supportValues;

    public static final String     UI_KEY                = "ui";

    public enum UiMode {
        TEXT, TEXTAREA, PASSWORD;
    }

    public DefaultStringProperty() {
        // Encryption and key entries are added through the base class helpers at creation.
        this.addEncryptInfo();
        this.addEncryptKeyInfo();
    }

    @Override
    public void loadMeta(IMetaObject meta) {
        if (meta == null) {
            return;
        }
        // The provider is named by full class name and built by reflection.
        if (meta.containsKey(METAKEY_SUPPORTVALUESPROVIDER)) {
            String fullClassName = meta.getString(METAKEY_SUPPORTVALUESPROVIDER);
            Class<?> fullClass = null;
            try {
                fullClass = Class.forName(fullClassName);
            } catch (ClassNotFoundException e) {
                // An unknown class name ends loading here, so supportValues and the stored meta
                // keep their previous state.
                return;
            }
            if (ISupportValuesProvider.class.isAssignableFrom(fullClass)) {
                // A class not implementing ISupportValuesProvider is skipped and the previous
                // provider, if any, stays.
                this.supportValuesProvider = (ISupportValuesProvider) ReflectUtils.tryNewInstance(fullClass);
            }
        }
        Object ox = meta.get(META_SUPPORT_VALUE);
        // A single string becomes a one-element array, a meta array is converted whole, and
        // anything else clears the fixed values.
        if (ox instanceof String) {
            this.supportValues = new String[] { (String) ox };
        } else if (ox instanceof IMetaArray) {
            this.supportValues = ((IMetaArray) ox).toStringArray();
        } else {
            supportValues = null;
        }
        // These defaults are written into the caller's meta object itself, before it is copied.
        meta.setIfAbsent(UI_KEY, UiMode.TEXT.name());
        meta.setIfAbsent("stringType", getStringType());
        // The old stored copy is cleared before being replaced by a copy of the new meta.
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = meta.copy();
    }

    @Override
    public IMetaObject getMeta() {

        // Callers always get a copy, or a new empty meta when nothing has been loaded.
        return Optional.ofNullable(this.meta).map(IMetaObject::copy).orElse(new MetaObjectImpl());
    }

    @Override
    public String getStringType() {

        return "defaultString";
    }

    public ISupportValuesProvider getSupportValuesProvider() {
        return supportValuesProvider;
    }

    /**
     * Provider values win unless null or empty; then the fixed values are used, and the result may
     * be null when neither is set.
     */
    public String[] getSupportValues() {
        String[] values = null;
        if (supportValuesProvider != null) {
            values = supportValuesProvider.getSupportValues();
        }
        if (ArrayUtil.isEmpty(values)) {
            values = supportValues;
        }
        return values;
    }
}
