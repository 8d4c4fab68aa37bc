/*
 * Converts one workflow data item to and from a DataItemMsg FlatBuffers table. serializeTo writes
 * the id, title, type name, a meta vector and the value strings onto the shared builder and
 * returns the table offset. The meta vector is built recursively from the property's meta tree.
 * serializeFrom reads such a table back: it rebuilds a data definition from the class name and
 * meta vector, then resolves each stored string into a value provider. Meta trees are written as
 * MetaObjectMsg tables flagged as leaf string, array or object, and readMetaValue rebuilds them by
 * reading the same flags.
 */
package com.torrerio.sps.core.serializer.flatbuf.builder;

import cn.hutool.core.text.CharSequenceUtil;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.StringVector;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.parameters.ICollectionDataDefinition;
import com.torrerio.sps.core.parameters.ICollectionValueProvider;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyEncryptable;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.parameters.impls.CollectionDataDefinitionImpl;
import com.torrerio.sps.core.parameters.impls.CollectionValueProviderImpl;
import com.torrerio.sps.core.parameters.impls.DataPropertyFactoryManager;
import com.torrerio.sps.core.parameters.impls.LazyLoadValueProvider;
import com.torrerio.sps.core.parameters.impls.MetaArrayImpl;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.serializer.AbstractDataItemSerializer;
import com.torrerio.sps.core.serializer.WorkflowSerializeUtils;
import com.torrerio.sps.core.serializer.flatbuf.FlatBuffersUtil;
import com.torrerio.sps.core.serializer.flatbuf.message.DataItemMsg;
import com.torrerio.sps.core.serializer.flatbuf.message.MetaObjectMsg;
import com.torrerio.sps.core.serializer.xml.XmlDataItemSerializer;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.impls.DefaultDataItem;

import java.util.ArrayList;
import java.util.List;

public class FlatBuffersDataItemSerializer extends AbstractDataItemSerializer {

    /**
     * Every offset produced by serializeTo and the meta writers belongs to this builder, so the
     * returned offset has to be used on it as well.
     */
    private final FlatBufferBuilder builder; // 在构造时传入与 FlatBufferBuilder 对象一致

    public FlatBuffersDataItemSerializer(FlatBufferBuilder builder) {
        this.builder = builder;
    }

    /**
     * 序列化字节内容为 dataDefinition 实例对象
     *
     * @return dataItem 实例对象
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public IDataItem<?> serializeFrom(Object flatBufferModel) {
        // Any model that is not a DataItemMsg yields null rather than an exception.
        if (!(flatBufferModel instanceof DataItemMsg)) {
            return null;
        }

        DataItemMsg dataItemMsg = (DataItemMsg) flatBufferModel;
        // A message counts as empty only when both id and data type are empty; either one alone is
        // enough to go on.
        if (isEmptyMsg(dataItemMsg)) {
            return null;
        }

        // 获取数据定义对象
        IDataDefinition<?> dataDefinition = createDataDefinition(dataItemMsg);
        // A null definition ends deserialization. For a single value this happens when the class
        // named by dataType cannot be loaded or the factory has no definition for it; the cause is
        // logged inside createDataDefinition.
        if (dataDefinition == null) {
            return null;
        }


        // The raw type lets setValueProvider accept providers of any type parameter.
        IDataItem dataItem = new DefaultDataItem(dataDefinition);
        dataItem.setId(dataItemMsg.id());
        dataItem.setTitle(dataItemMsg.title());

        String format = dataItemMsg.format();
        // The message-level encrypted flag is passed unchanged to resolveValue for every stored
        // string, single or collection.
        boolean needEncrypt = dataItemMsg.encrypted();


        if (dataItemMsg.isCollection()) {
            // 处理集合类型
            StringVector valuesVector = dataItemMsg.valuesVector();
            CollectionValueProviderImpl collectionValueProviderImpl = new CollectionValueProviderImpl((ICollectionDataDefinition<?>) dataDefinition);
            // Each string is resolved against the collection's item definition. When that
            // definition is not a single definition, for example null after a failed class lookup,
            // the string is skipped.
            for (int i = 0; i < valuesVector.length(); i++) {
                String stringValue = valuesVector.get(i);

                IDataDefinition<?> childDefinition = ((ICollectionDataDefinition<?>) dataDefinition)
                        .getItemDefinition();
                if (childDefinition instanceof ISingleDataDefinition) {
                    ISingleValueProvider<?> itemProvider = WorkflowSerializeUtils
                            .resolveValue(stringValue, format, (ISingleDataDefinition<?>) childDefinition,
                                    needEncrypt);
                    collectionValueProviderImpl.addItem(itemProvider);
                }
            }
            // The collection provider is set even when the vector is empty, so an empty collection
            // reads back as an empty collection rather than as no provider.
            dataItem.setValueProvider(collectionValueProviderImpl);
        } else if (dataItemMsg.valuesLength() > 0) {
            // Only the first string of the values vector is used for a single value. The cast
            // holds because createDataDefinition returns a single definition whenever
            // isCollection is false.
            ISingleValueProvider<?> singleValueProvider = WorkflowSerializeUtils
                    .resolveValue(dataItemMsg.values(0), format, (ISingleDataDefinition<?>) dataDefinition,
                            needEncrypt);
            dataItem.setValueProvider(singleValueProvider);
        }


        // A non-collection message with an empty values vector is returned without a value
        // provider being set here.
        return dataItem;
    }


    /**
     * 获得 dataDefinition 对象
     *
     * @return
     */
    private IDataDefinition<?> createDataDefinition(DataItemMsg flatBufferModel) {
        if (flatBufferModel == null) {
            return null;
        }
        IDataDefinition<?> resultDataDefinition = null;
        try {
            if (flatBufferModel.isCollection()) {
                ISingleDataDefinition singleDefinition = createSingleDefinition(flatBufferModel);
                // The item definition comes from the same dataType and meta as a single value
                // would. The collection is fixed to List, so dataType names the element type of a
                // collection.
                resultDataDefinition = new CollectionDataDefinitionImpl<>(singleDefinition, List.class);
            } else {
                resultDataDefinition = createSingleDefinition(flatBufferModel);
            }
        } catch (Exception ex) {
            LoggerUtils.error(XmlDataItemSerializer.class, ex);
            return null;
        }

        return resultDataDefinition;
    }

    /**
     * 创建 ISingleDataDefinition 单值的 dataDefinition
     *
     * @param dataItemMsg
     * @return 返回 null 处理表示异常
     */
    private ISingleDataDefinition<?> createSingleDefinition(DataItemMsg dataItemMsg) {

        try {
            // dataType must be a fully qualified name that Class.forName can load, such as
            // "java.lang.String"; any failure is logged and gives null.
            Class<?> clazz = Class.forName(dataItemMsg.dataType());
            ISingleDataDefinition<?> result = DataDefinitionFactory.instance().createDataDefinition(clazz);

            if (result == null) {
                return null;
            }
            MetaObjectMsg.Vector metaVector = dataItemMsg.metaVector();
            // readDataProperty returns null for an empty meta vector, and that null is set as the
            // definition's property.
            IDataProperty meta = readDataProperty(clazz, metaVector);
            result.setDataProperty(meta);
            return result;
        } catch (Exception ex) {
            LoggerUtils.error(XmlDataItemSerializer.class, ex);
            return null;
        }
    }


    /**
     * 序列化 dataItem 对象为是否builder byte 数组中 的 dataDefinition 内的数据对象的定义
     *
     * @param dataItem dataItem 对象
     */
    @Override
    public Integer serializeTo(IDataItem dataItem) {
        // Only EditableDataItem instances with a definition are written. The other cases return 0
        // before anything is added to the builder.
        if (!(dataItem instanceof EditableDataItem)) {
            return 0;
        }
        // 获取数据定义对象
        IDataDefinition<?> dataDefinition = dataItem.getDataDefinition();
        if (dataDefinition == null) {
            return 0;
        }

        // The id, title and type strings are created up front because createDataItemMsg builds the
        // table in one call, and its child offsets must already exist.
        int idOffset = FlatBuffersUtil.createStringOffset(builder, dataItem.getId());
        int titleOffset = FlatBuffersUtil.createStringOffset(builder, dataItem.getTitle());

        IDataProperty dataProperty = dataDefinition.getDataProperty();
        int typeOffset = FlatBuffersUtil.createStringOffset(builder, dataDefinition.getType().getName());

        // The flag starts from the property's own setting when it is encryptable. tryEncrypted may
        // replace it for each value written.
        boolean needEncrypt = false;
        if (dataProperty instanceof IPropertyEncryptable) {
            needEncrypt = ((IPropertyEncryptable) dataProperty).needEncrypt();
        }

        List<Integer> values = new ArrayList<>(); //  这里可能有一个 或者多个 string 的 offset 值
        boolean isCollection = false;
        if (dataDefinition instanceof ISingleDataDefinition) {
            // 单值类型
            IValueProvider valueProvider = dataItem.getValueProvider();
            if (valueProvider instanceof ISingleValueProvider) {
                isCollection = false;
                Object objectValue = null;
                // For a lazy provider its text value is written as returned, rather than going
                // through getValue.
                if (valueProvider instanceof LazyLoadValueProvider) {
                    objectValue = ((LazyLoadValueProvider) valueProvider).getTextValue();
                } else {
                    objectValue = ((ISingleValueProvider) valueProvider).getValue();
                }
                // tryEncrypted returns the string to write (o1) and the encrypted flag to store
                // (o2).
                Tuple2<String, Boolean> stringBooleanTuple2 = tryEncrypted(needEncrypt, objectValue, dataProperty);
                needEncrypt = stringBooleanTuple2.o2();
                int stringOffset = FlatBuffersUtil.createStringOffset(builder, stringBooleanTuple2.o1());
                values.add(stringOffset);
            }
        } else if (dataDefinition instanceof ICollectionDataDefinition) {
            // 数组类型 (可处理列表 和 集合类型)
            IValueProvider valueProvider = dataItem.getValueProvider();
            if (valueProvider instanceof ICollectionValueProvider) {
                int size = ((ICollectionValueProvider) valueProvider).size();

                // Items are written in provider index order, and serializeFrom reads the values
                // vector back in that same order.
                for (int i = 0; i < size; i++) {
                    ISingleValueProvider<?> itemValueProvider = ((ICollectionValueProvider) valueProvider).getItem(i);
                    Object objectValue = null;
                    if (itemValueProvider instanceof LazyLoadValueProvider) {
                        objectValue = itemValueProvider.getTextValue();
                    } else {
                        objectValue = itemValueProvider.getValue();
                    }
                    Tuple2<String, Boolean> stringBooleanTuple2 = tryEncrypted(needEncrypt, objectValue, dataProperty);
                    // Only the flag returned for the last item is stored. With zero items the flag
                    // keeps the property's own setting.
                    needEncrypt = stringBooleanTuple2.o2();
                    // 这里 为集合类型时, 数据 需要通过 string 类型 来本地化
                    int stringOffset = FlatBuffersUtil.createStringOffset(builder, stringBooleanTuple2.o1());
                    values.add(stringOffset);
                }
            }
            // The collection flag is set for any collection definition, even when its provider is
            // not a collection provider. In that case an empty values vector is written.
            isCollection = true;
        }


        // Java evaluates the arguments before the call, so the meta vector, the empty format
        // string and the values vector are all complete before the DataItemMsg table starts.
        return DataItemMsg.createDataItemMsg(builder,
                idOffset, titleOffset, typeOffset,
                createMetaVector(dataDefinition.getType(), dataProperty),
                isCollection,
                FlatBuffersUtil.createStringOffset(builder, ""),
                DataItemMsg.createValuesVector(builder, FlatBuffersUtil.listIntegerToArray(values)),
                needEncrypt
        );
    }


    /**
     * 检测 DataItemMsg 对象是否为空
     *
     * @param dataItemMsg
     * @return
     */
    private boolean isEmptyMsg(DataItemMsg dataItemMsg) {
        if (dataItemMsg == null) {
            return true;
        }

        // CharSequenceUtil.isEmpty treats null and "" alike, so a field missing from the buffer
        // counts as empty.
        return (CharSequenceUtil.isEmpty(dataItemMsg.id()) && CharSequenceUtil.isEmpty(dataItemMsg.dataType()));
    }


    /**
     * Returns 0 when there is no property or no meta. Meta comes from the property factory
     * registered for the data type when one exists, otherwise from the property itself.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private int createMetaVector(Class dataType, IDataProperty dataProperty) {
        if (dataProperty == null) {
            return 0;
        }
        IMetaObject metaData = null;
        IDataPropertyFactory dataPropertyFactory = DataPropertyFactoryManager.instance().getFactory(dataType);
        if (dataPropertyFactory != null) {
            metaData = dataPropertyFactory.getMeta(dataProperty);
        } else {
            metaData = dataProperty.getMeta();
        }
        if (metaData == null) {
            return 0;
        }
        // All entry tables are written before createMetaVector so the vector can reference them.
        int[] metaOffsets = metaObjectToOffsets(metaData);
        return DataItemMsg.createMetaVector(builder, metaOffsets);
    }


    /**
     * MetaObject 转为 offsets
     *
     * @param objectValue
     * @return
     */
    public int[] metaObjectToOffsets(IMetaObject objectValue) {
        // Writes one top-level MetaObjectMsg per key. Entries with an empty key, a null value or
        // an unsupported value type return ERROR_OFFSET and are dropped, and the throwaway list
        // passed in is not used afterwards.
        if (objectValue == null || objectValue.isEmpty()) {
            return new int[]{};
        }

        List<Integer> list = new ArrayList<>();
        for (String key : objectValue.getKeys()) {
            Object value = objectValue.get(key);

            int objectKeyOffset = writeMetaEntry(key, value, new ArrayList<>());
            if (objectKeyOffset != FlatBuffersUtil.ERROR_OFFSET) {
                list.add(objectKeyOffset);
            }
        }
        return FlatBuffersUtil.listIntegerToArray(list);
    }


    /**
     * 写出 MetaObject 类型的对象
     *
     * @param key
     * @param value
     * @param list
     * @return
     */
    private int writeMetaEntry(String key, Object value, List<Integer> list) {

        // Writes one entry, returns its offset and also appends it to list; that list is how
        // nested objects collect the offsets of their children.
        if (StringUtils.isNullOrEmpty(key) || value == null) {
            return FlatBuffersUtil.ERROR_OFFSET;
        }

        int keyOffset = FlatBuffersUtil.createStringOffset(builder, key);

        if (value instanceof String) {
            // String leaf: isLeaf true, isArrayValue false, with the text in the string slot.
            // readMetaValue returns it through valueString.
            int offset = createMetaOffset(keyOffset, true, false, 0, 0,
                    FlatBuffersUtil.createStringOffset(builder, value.toString()));
            list.add(offset);
            // 写出数据
            return offset;


        } else if (value instanceof IMetaArray) {
            // 写出数据

            List<Integer> valueList = new ArrayList<>();
            // Array elements are written before the vector that references them. The vector goes
            // in the array slot with isArrayValue true, which makes readMetaValue read it through
            // valueArrayVector.
            writeMetaArray((IMetaArray) value, valueList);

            // 写出数据
            int vectorOffset = MetaObjectMsg.createValueObjectVector(builder, FlatBuffersUtil.listIntegerToArray(valueList));

            int offset = createMetaOffset(keyOffset, false, true, 0, vectorOffset, 0);
            list.add(offset);
            return offset;

        } else if (value instanceof IMetaObject) {
            List<Integer> childList = new ArrayList<>();
            for (String objValueKey : ((IMetaObject) value).getKeys()) {
                Object objValue = ((IMetaObject) value).get(objValueKey);
                // Child offsets reach childList through the list parameter; the return value is
                // not needed here.
                writeMetaEntry(objValueKey, objValue, childList);
            }

            // 写出数据
            int vectorOffset = MetaObjectMsg.createValueObjectVector(builder, FlatBuffersUtil.listIntegerToArray(childList));

            // Object node: both flags false and the children in the object slot, so readMetaValue
            // rebuilds a MetaObjectImpl from valueObjectVector.
            int offset = createMetaOffset(keyOffset, false, false, vectorOffset, 0, 0);
            list.add(offset);
            return offset;
        }
        // Values that are not String, IMetaArray or IMetaObject, such as numbers or booleans,
        // produce no table.
        return FlatBuffersUtil.ERROR_OFFSET;
    }


    /**
     * 写出 IMetaArray 类型的数组对象
     *
     * @param result
     * @param list
     */
    private void writeMetaArray(IMetaArray result, List<Integer> list) {
        // String, IMetaObject and IMetaArray elements are written; other elements are skipped.
        int length = result.length();
        // Every element is stored under the key "metaArray", and addMetaValue only adds array
        // children carrying that key when reading. One key string is created and shared by all
        // elements at this level.
        int keyOffset = FlatBuffersUtil.createStringOffset(builder, "metaArray");
        for (int i = 0; i < length; i++) {
            Object arrayValue = result.get(i);

            if (arrayValue instanceof String) {
                // String elements set both isLeaf and isArrayValue. readMetaValue tests isLeaf
                // first, so they come back as plain strings.
                int offset = createMetaOffset(keyOffset, true, true, 0, 0,
                        FlatBuffersUtil.createStringOffset(builder, arrayValue.toString()));
                list.add(offset);
            } else if (arrayValue instanceof IMetaObject) {
                // Object elements go through writeMetaEntry with the fixed key, which appends
                // their offset to list directly.
                writeMetaEntry("metaArray", arrayValue, list);
            } else if (arrayValue instanceof IMetaArray) {

                // 写出数据
                List<Integer> valueList = new ArrayList<>();
                // Nested arrays recurse first, then are wrapped as an array-valued entry under the
                // same fixed key.
                writeMetaArray((IMetaArray) arrayValue, valueList);

                // 写出数据
                int vectorOffset = MetaObjectMsg.createValueArrayVector(builder, FlatBuffersUtil.listIntegerToArray(valueList));

                int offset = createMetaOffset(keyOffset, false, true, 0, vectorOffset, 0);
                list.add(offset);
            }
        }
    }


    /**
     * 创建 metaObject 的 offset 值
     *
     * @param keyOffset
     * @param isLeaf
     * @param isArrayValue
     * @param valueVectorOffset
     * @param valueArrayOffset
     * @param valueStringOffset
     * @return
     */
    private int createMetaOffset(int keyOffset, boolean isLeaf, boolean isArrayValue,
                                 int valueVectorOffset, int valueArrayOffset, int valueStringOffset) {

        // Builds the table in a single call, so every offset passed in must have been created
        // beforehand; unused slots are given 0.
        return MetaObjectMsg.createMetaObjectMsg(
                builder, keyOffset, isLeaf, isArrayValue,
                valueVectorOffset, valueArrayOffset, valueStringOffset
        );
    }

    /**
     * 获取dataProperty 对象
     *
     * @param dataType
     * @param metaVector
     * @return
     */
    private IDataProperty readDataProperty(Class<?> dataType, MetaObjectMsg.Vector metaVector) {
        // Returns null for a null type or an empty meta vector. Otherwise each top-level entry is
        // rebuilt recursively and merged under its key, and the factory for the type turns the
        // resulting meta object into a property.
        if (dataType == null || metaVector == null || metaVector.length() == 0) {

            return null;
        }
        IMetaObject metaObject = new MetaObjectImpl();

        for (int i = 0; i < metaVector.length(); i++) {
            MetaObjectMsg metaObjectMsg = metaVector.get(i);
            Object obj = readMetaValue(metaObjectMsg);
            mergeIfExists(metaObject, metaObjectMsg.key(), obj);
        }
        // 获取dataProperty 的 dataPropertyFactory 来创建各自的 property
        return DataPropertyFactoryManager.instance().getProperty(dataType, metaObject);
    }

    /**
     * 获取meta 的值
     *
     * @param metaObjectMsg
     * @return
     */
    private Object readMetaValue(MetaObjectMsg metaObjectMsg) {
        if (metaObjectMsg == null) {
            return null;
        }
        // A leaf returns its string. Otherwise isArray picks both the container (MetaArrayImpl or
        // MetaObjectImpl) and the vector to read, matching how writeMetaEntry and writeMetaArray
        // set the flags.
        if (metaObjectMsg.isLeaf()) {
            return metaObjectMsg.valueString();
        } else {
            boolean isArrayValue = metaObjectMsg.isArray();

            Object result = isArrayValue ? new MetaArrayImpl() : new MetaObjectImpl();
            MetaObjectMsg.Vector _vector = isArrayValue ? metaObjectMsg.valueArrayVector() : metaObjectMsg.valueObjectVector();
            for (int i = 0; i < _vector.length(); i++) {
                MetaObjectMsg nestMetaObject = _vector.get(i);
                Object value = readMetaValue(nestMetaObject);
                addMetaValue(nestMetaObject, result, value);
            }


            return result;
        }
    }

    /**
     * 添加到 resultValue 对象 中去
     *
     * @param nestMetaObject
     * @param resultValue
     * @param value
     */
    private void addMetaValue(MetaObjectMsg nestMetaObject, Object resultValue, Object value) {
        if (resultValue instanceof IMetaArray) {
            // Array children are kept only when their key equals "metaArray", the key
            // writeMetaArray gives every element.
            if (StringUtils.stringEquals("metaArray", nestMetaObject.key(), false)) {
                ((IMetaArray) resultValue).add(value);
            }
        } else {
            // Object children are merged under their own key.
            String tagName = nestMetaObject.key();
            mergeIfExists((IMetaObject) resultValue, tagName, value);
        }
    }


}
