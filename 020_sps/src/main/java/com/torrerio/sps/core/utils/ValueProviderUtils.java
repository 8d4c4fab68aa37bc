/*
 * Turns workflow value providers into plain values, either for execution or as raw text, and walks
 * every provider in a workflow. getTextValue and valueToStringOrArray both branch on single versus
 * collection providers. They then run each element through a shared per-item helper, so a
 * collection yields an array or list whose entries are shaped exactly like a single value.
 * Encryption and decryption go through IPropertyEncryptable only when the property asks for it,
 * and fall back to the input text when that fails. foreachProvider flattens a workflow into single
 * providers, and preProcessLazyValue uses it to refresh lazy-load providers.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.inline.InlineParameterResolver;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyEncryptable;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.LazyLoadValueProvider;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.parameters.impls.StringConnectionProperty;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 参数值工具类
 */
public class ValueProviderUtils {
    private ValueProviderUtils() {
    }

    /**
     * 获取 Provider 持有的 value。
     *
     * @param provider 数据 Provider
     * @return 如果是单参数 Provider 则获取它的 Values；如果是集合参数则获取集合形式的内部值。
     */
    public static Object getTextValue(IValueProvider provider) {
        // Single providers are checked first. A provider that is neither single nor collection,
        // including null, yields null.
        if (provider instanceof ISingleValueProvider) {
            return resolveSingleValue((ISingleValueProvider) provider);
        }

        if (provider instanceof ICollectionValueProvider) {
            ICollectionValueProvider collProvider = (ICollectionValueProvider) provider;
            Class cls = collProvider.getDataDefinition().getCollectionType();

            // The collection type from the data definition decides the result shape: an array
            // class gives Object[], and anything else, including a null type, gives a List.
            if (cls != null && cls.isArray()) {
                return resolveArrayValues(collProvider);
            } else {
                return resolveListValues(collProvider);
            }
        }

        return null;
    }

    private static Object resolveSingleValue(ISingleValueProvider singleProvider) {
        if (singleProvider == null) {
            return null;
        }

        String inlineValue = singleProvider.getTextValue();

        // Text containing '%' is returned as typed rather than as the provider's converted value.
        // For example "%name%" comes back unchanged, while "12" comes back as whatever getValue
        // yields. Null text contains no '%' and falls through to getValue.
        if (StrUtil.contains(inlineValue, '%')) {
            return inlineValue;
        } else {
            return singleProvider.getValue();
        }
    }

    private static Object resolveArrayValues(ICollectionValueProvider collProvider) {
        // The array is sized from size() up front. Each element goes through resolveSingleValue,
        // so a null item becomes a null entry rather than an error.
        Object[] values = new Object[collProvider.size()];

        for (int i = 0; i < collProvider.size(); i++) {
            values[i] = resolveSingleValue(collProvider.getItem(i));
        }

        return values;
    }

    private static List resolveListValues(ICollectionValueProvider collProvider) {
        // Uses the same per-item handling as the array case, collected into a raw ArrayList in
        // index order.
        List values = new ArrayList();

        for (int i = 0; i < collProvider.size(); i++) {
            values.add(resolveSingleValue(collProvider.getItem(i)));
        }

        return values;
    }

    /**
     * 该方法尝试对传入内容进行加密。
     *
     * @param content 待加密内容
     * @param property 参数
     * @return 若参数需要加密，则返回加密结果，否则返回原始值
     */
    public static String tryEncodeContent(String content, IDataProperty property) {
        // Null or empty content is returned as is, so encoding is only attempted on non-empty
        // text.
        if (StringUtils.isNullOrEmpty(content)) {
            return content;
        }

        // Only properties that implement IPropertyEncryptable and report needEncrypt are encoded.
        // On any exception two warnings are logged and the unencoded content is returned.
        if (property instanceof IPropertyEncryptable && ((IPropertyEncryptable) property).needEncrypt()) {
            try {
                content = ((IPropertyEncryptable) property).encode(content);
            } catch (Exception e) {
                LoggerUtils.getLogger(ValueProviderUtils.class).warn("encode value failed.");
                LoggerUtils.getLogger(ValueProviderUtils.class).warn(e.getMessage());
            }
        }
        return content;
    }

    /**
     * 该方法尝试对传入内容进行解密。
     *
     * @param encodeContent 加密内容
     * @param property 参数
     * @return 若参数需要解密，则返回解密结果，否则返回原始值
     */
    public static String tryDecodeContent(String encodeContent, IDataProperty property) {
        // Unlike tryEncodeContent, there is no empty check, so null or empty text is handed to
        // decode. A failure is logged with its exception and the input is returned unchanged.
        if (property instanceof IPropertyEncryptable && ((IPropertyEncryptable) property).needEncrypt()) {
            try {
                encodeContent = ((IPropertyEncryptable) property).decode(encodeContent);
            } catch (Exception e) {
                LoggerUtils.getLogger(ValueProviderUtils.class).warn("decode value failed.", e);
            }
        }
        return encodeContent;
    }

    /**
     * 尝试对内容进行解密
     * @param encodeContent 加密内容
     * @param secretKey 密钥
     * @return 若参数需要解密，则返回解密结果，否则返回原始值
     */
    public static String tryDecodeContentByMd5(String encodeContent, String secretKey) {
        // Empty content or an empty key returns the input before any decode object is built.
        if (CharSequenceUtil.isEmpty(encodeContent) || CharSequenceUtil.isEmpty(secretKey)) {
            return encodeContent;
        }
        return tryDecodeContent(encodeContent, secretKey);
    }

    /**
     * 尝试对内容进行解密
     * @param encodeContent 加密内容
     * @param secretKey 密钥
     * @return 解密结果，解密失败时返回原始内容
     */
    public static String tryDecodeContent(String encodeContent, String secretKey) {
        // An empty key leaves the content untouched. With a non-empty key, empty content still
        // goes on to decode here, which tryDecodeContentByMd5 avoids.
        if (CharSequenceUtil.isEmpty(secretKey)) {
            return encodeContent;
        }
        String result;
        try {
            // Builds a fresh StringConnectionProperty whose meta sets encrypt to true with the
            // given key, so that property's own decode logic does the work. Any exception, from
            // loading the meta or from decoding, returns the original content.
            StringConnectionProperty dataProperty = new StringConnectionProperty();
            IMetaObject metaObject = new MetaObjectImpl();
            metaObject.set("encrypt", "true");
            metaObject.set("encryptKey", secretKey);
            dataProperty.loadMeta(metaObject);
            result = dataProperty.decode(encodeContent);
        } catch (Exception e) {
            result = encodeContent;
        }
        return result;
    }

    public static Object valueToStringOrArray(IValueProvider<?> valueProvider, IDataProperty property) {
        // Passes no workflow item, so toStringValue never treats text as inline, and every value
        // is converted and possibly encrypted.
        return valueToStringOrArray(null, valueProvider, property);
    }

    /**
     * 将 dataItem 中的 ValueProvider 的值转化为可用于执行的值，用于构造执行传参数。
     * <br/>
     * 如果是单一参数，将其内容转换为 {@link String} 类型（必要时加密）后返回。
     * 如果是集合类型，则转为 String 数组后返回。
     *
     * @param currentItem   数据项
     * @param valueProvider 数据值提供者
     * @param property      数据属性
     * @return 数据项的结果数据
     */
    public static Object valueToStringOrArray(IWorkflowItem currentItem, IValueProvider<?> valueProvider, IDataProperty property) {
        String value;

        // A single provider gives one String, and a collection gives a String[] of the same size.
        // Any other provider, including null, gives an empty string.
        if (valueProvider instanceof ISingleValueProvider) {
            value = toStringValue(currentItem, property, (ISingleValueProvider<?>) valueProvider);

            return value;
        } else if (valueProvider instanceof ICollectionValueProvider) {
            int size = ((ICollectionValueProvider<?>) valueProvider).size();
            String[] array = new String[size];

            // Each element goes through toStringValue with the same item and property, so a null
            // element becomes "" in the array.
            for (int i = 0; i < size; i++) {
                value = toStringValue(currentItem, property, ((ICollectionValueProvider<?>) valueProvider).getItem(i));
                array[i] = value;
            }

            return array;
        } else {
            return "";
        }
    }

    /**
     * 将 ISingleValueProvider 转为 String。
     */
    private static String toStringValue(IWorkflowItem currentItem, IDataProperty property, ISingleValueProvider<?> provider) {
        // 内联值直接使用文本内容，其余值转换为字符串并按需加密
        String value = "";

        // Inline detection needs the workflow item. When the item is present and the text is
        // inline, the raw text is kept and not encrypted. Otherwise the value is converted to
        // String and passed through tryEncodeContent.
        if (provider != null) {
            if (currentItem != null && InlineParameterResolver.isInlineValue(currentItem, provider.getTextValue())) {
                value = provider.getTextValue();
            } else {
                value = tryEncodeContent(ConvertorUtils.tryConvert(provider.getValue(), String.class), property);
            }
        }
        return value;
    }

    /**
     * 遍历流程图中的所有参数，对每个单值参数提供者执行操作。
     */
    public static void foreachProvider(IWorkflow workflow, Consumer<ISingleValueProvider<?>> consumer) {
        // Only process items, through each of their inputs, and editable data items contribute
        // providers. Other item types are skipped.
        for (IWorkflowItem item : workflow.getItems()) {
            if (item instanceof IProcessItem) {
                IProcessItem processItem = (IProcessItem) item;
                for (IInput input : processItem.getProcess().getInputs()) {
                    foreachProvider(input.getValueProvider(), consumer);
                }
            } else if (item instanceof EditableDataItem) {
                EditableDataItem editableItem = (EditableDataItem) item;
                foreachProvider(editableItem.getValueProvider(), consumer);
            }
        }
    }

    public static void foreachProvider(IValueProvider<?> provider, Consumer<ISingleValueProvider<?>> consumer) {
        // A collection provider hands each element to the consumer in index order. A null
        // provider, or one of any other kind, hands over nothing.
        if (provider instanceof ICollectionValueProvider) {
            for (int i = 0; i < ((ICollectionValueProvider<?>) provider).size(); i++) {
                consumer.accept(((ICollectionValueProvider<?>) provider).getItem(i));
            }
        } else if (provider instanceof ISingleValueProvider) {
            consumer.accept((ISingleValueProvider<?>) provider);
        }
    }

    /**
     * 预处理延迟加载参数的值。
     */
    public static void preProcessLazyValue(IWorkflow workflow) {
        // Visits every provider and lets each LazyLoadValueProvider update its preprocessed text.
        // Other providers are left as they are.
        foreachProvider(workflow, provider -> {
            if (provider instanceof LazyLoadValueProvider) {
                ((LazyLoadValueProvider) provider).updatePreprocessedTextValue();
            }
        });
    }
}
