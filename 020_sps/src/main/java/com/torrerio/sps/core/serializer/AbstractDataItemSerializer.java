package com.torrerio.sps.core.serializer;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyEncryptable;
import com.torrerio.sps.core.parameters.impls.MetaArrayImpl;
import com.torrerio.sps.core.utils.Tuple2;

/**
 * 数据项解析器的基类
 */
public abstract class AbstractDataItemSerializer implements IDataItemSerializer {

    /**
     * 如果存在同名的 key，则尝试进行合并操作。
     * <p>
     * 合并操作只支持 {@link String}，{@link IMetaArray} 和 {@link IMetaObject} 类型的值。
     * 明确的合并行为:
     * <ul>
     *  <li>当 key 不存在时，直接写入 value</li>
     *  <li>当已有 key 的值是 {@link IMetaArray} 时，将 value 添加到其中</li>
     *  <li>否则构建一个 {@link IMetaArray}，写入已有 key 的值和 value 的值，并替换已有 key 的值</li>
     * </ul>
     * 其他情况下不做任何改变。
     * 
     * @param metaObject {@link IMetaObject} 目标对象
     * @param key {@link String} key
     * @param value {@link Object} 传入的值
     */
    protected void mergeIfExists(IMetaObject metaObject, String key, Object value) {
        // A null target or an empty key is ignored without any message.
        if (metaObject == null || StringUtils.isNullOrEmpty(key)) {
            return;
        }
        // Values of any other type, including null, are dropped and the existing entry is left
        // untouched.
        if (!(value instanceof String) && !(value instanceof IMetaArray) && !(value instanceof IMetaObject)) {
            return;
        }

        if (!metaObject.containsKey(key)) {
            metaObject.set(key, value);
        } else {
            // An existing array absorbs the value. A String or IMetaObject is wrapped together
            // with the new value, so writing "a" and then "b" leaves ["a", "b"] under the key.
            Object propertyValue = metaObject.get(key);
            if (propertyValue instanceof IMetaArray) {
                ((IMetaArray) propertyValue).add(value);
            } else {
                IMetaArray newMetaArray = new MetaArrayImpl();
                newMetaArray.add(propertyValue);
                newMetaArray.add(value);
                metaObject.set(key, newMetaArray);
            }
        }
    }

    /**
     * 尝试加密
     * 
     * @param needEncrypt 是否需要加密
     * @param data {@link Object}
     * @param dataProperty {@link IDataProperty}
     * @return Tuple2，值及其是否已加密
     */
    protected Tuple2<String, Boolean> tryEncrypted(boolean needEncrypt, Object data, IDataProperty dataProperty) {
        // The Boolean repeats needEncrypt unless encoding throws. In that case the unencoded value
        // is returned with false.
        String value = SerializerValueConvertUtils.valueTo(data);
        if (needEncrypt && dataProperty instanceof IPropertyEncryptable) {
            try {
                value = ((IPropertyEncryptable) dataProperty).encode(value);
            } catch (Exception e) {
                LoggerUtils.getLogger(getClass()).warn("encode value failed.");
                LoggerUtils.getLogger(getClass()).warn(e.getMessage());
                needEncrypt = false;
            }
        }
        return new Tuple2<>(value, needEncrypt);
    }
}
