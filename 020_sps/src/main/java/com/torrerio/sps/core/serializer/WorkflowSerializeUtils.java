/*
 * Builds a value provider from a stored expression string, decoding it first when decryption is
 * requested and the definition's property is encryptable and needs encryption.
 */
package com.torrerio.sps.core.serializer;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IPropertyEncryptable;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.impls.LazyLoadValueProvider;
import com.torrerio.sps.core.serializer.xml.XmlWorkflowSerializer;

public class WorkflowSerializeUtils {

    /**
     * The private constructor blocks instantiation; the class has only static members.
     */
    private WorkflowSerializeUtils() {

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ISingleValueProvider resolveValue(String expression,String format, ISingleDataDefinition singleDataDefinition, boolean needDecrypt) {
        ISingleValueProvider value = null;
        try {
            // A null expression skips all work and yields null.
            if (expression != null) {
                IDataProperty dataProperty = singleDataDefinition.getDataProperty();
                IDataProperty property = dataProperty;
                if(needDecrypt) {
                    // 加密数据类型
                    if (property instanceof IPropertyEncryptable && ((IPropertyEncryptable) property).needEncrypt()) {
                        expression = ((IPropertyEncryptable) property).decode(expression);
                    }
                }
                value = new LazyLoadValueProvider<>(singleDataDefinition, format, expression);
            }
        } catch (Throwable e) {
            LoggerUtils.warn(XmlWorkflowSerializer.class, e.getMessage());
        }
        return value;
    }
}
