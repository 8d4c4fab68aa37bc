/*
 * Converts one workflow data item to and from a data element of the DOM document given to the
 * constructor. Reading takes the define child to build either a single definition or, when it
 * contains itemDefine, a List collection of single items. It then reads id, title, format and the
 * encrypted flag and turns each value text into a value provider through WorkflowSerializeUtils.
 * Writing emits id, title, define with dataType and metas, the value or values, and an encrypted
 * element when the final encryption flag is set. Metas are written in two layouts, and reading
 * prefers named elements over key/value entries.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.util.ArrayUtil;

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
import com.torrerio.sps.core.serializer.SerializerValueConvertUtils;
import com.torrerio.sps.core.serializer.WorkflowSerializeUtils;
import com.torrerio.sps.core.utils.MetaAnalystUtils;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.EditableDataItem;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.impls.DefaultDataItem;
import com.torrerio.sps.impl.annotated.utils.CommandKVMetaReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 数据项序列化类
 */
public class XmlDataItemSerializer extends AbstractDataItemSerializer {

    /**
     * xml文档对象
     */
    private Document document;

    /**
     * With a null document, serializeFrom and serializeTo both return null at once.
     */
    public XmlDataItemSerializer(Document document) {
        super();
        this.document = document;
    }

    @Override
    public IDataItem serializeFrom(Object target) {
        try {
            // Only a DOM Element can be read; anything else yields no item.
            if (null == document || !(target instanceof Element)) {
                return null;
            }
            final Element eData = (Element) target;
            // Without a define child, or when it cannot be read, no item is built.
            final Element eDefParent = XmlUtils.getChildElementNodeByName(eData, "define");
            final IDataDefinition dataDef = readDefinition(eDefParent);
            if (null == dataDef) {
                return null;
            }

            final IDataItem<Object> result = new DefaultDataItem<>(dataDef);
            result.setId(XmlUtils.getContent(eData, "id"));
            result.setTitle(XmlUtils.getContent(eData, "title"));

            String format = XmlUtils.getContent(eData, "format");
            // The encrypted text counts only when Boolean.valueOf accepts it, that is true in any
            // letter case; a missing element or any other text means false. The flag applies to
            // every value of this item.
            boolean isEncrypted = Optional.ofNullable(XmlUtils.getContent(eData, "encrypted"))
                    .map(Boolean::valueOf)
                    .orElse(false);
            if (dataDef instanceof ISingleDataDefinition) {
                // A single item reads one value element; its text, the shared format and the
                // encrypted flag go to WorkflowSerializeUtils.resolveValue, which returns the
                // provider.
                String s = XmlUtils.getContent(eData, "value");
                ISingleValueProvider<Object> valueProvider = WorkflowSerializeUtils.resolveValue(s, format,
                        (ISingleDataDefinition) dataDef, isEncrypted);
                result.setValueProvider(valueProvider);
            } else if (dataDef instanceof ICollectionDataDefinition) {
                final Element eValues = XmlUtils.getChildElementNodeByName(eData, "values");
                Element[] valueElements = XmlUtils.getChildElementNodesByName(eValues, "value");
                // With no value children under values, the item gets no value provider at all, not
                // an empty collection.
                if (ArrayUtil.isNotEmpty(valueElements)) {
                    final ICollectionValueProvider<Object> valueProvider = new CollectionValueProviderImpl<>(
                            (ICollectionDataDefinition) dataDef);
                    for (Element eValue : valueElements) {
                        final String s = XmlUtils.getContent(eValue);
                        final IDataDefinition itemDefinition = ((ICollectionDataDefinition) dataDef).getItemDefinition();
                        // Only single item definitions produce values; any other item definition
                        // leaves the collection provider without entries.
                        if (itemDefinition instanceof ISingleDataDefinition) {
                            final ISingleValueProvider<Object> valProvider = WorkflowSerializeUtils.resolveValue(s, format,
                                    (ISingleDataDefinition) itemDefinition, isEncrypted);
                            valueProvider.addItem(valProvider);
                        }
                    }
                    result.setValueProvider(valueProvider);
                }
            }

            return result;
        } catch (Exception e) {
            // Any exception while reading is logged and the item is dropped as null.
            LoggerUtils.error(XmlDataItemSerializer.class, e);
        }
        return null;
    }

    /**
     * An itemDefine child marks a collection: its content is read as the single item definition of
     * a List-typed CollectionDataDefinitionImpl; otherwise define itself is read as a single
     * definition. Failures are logged and give null.
     */
    private IDataDefinition readDefinition(Element eDefParent) {
        if (null == eDefParent) {
            return null;
        }

        IDataDefinition result = null;

        try {
            Element eItemDef = XmlUtils.getChildElementNodeByName(eDefParent, "itemDefine");
            if (null == eItemDef) {
                // 数据项
                result = (IDataDefinition) this.readSingleDefinition(eDefParent);
            } else {
                // 集合数据项
                ISingleDataDefinition itemDefine = this.readSingleDefinition(eItemDef);
                result = new CollectionDataDefinitionImpl<>(itemDefine, List.class);

            }
        } catch (Exception e) {
            LoggerUtils.error(XmlDataItemSerializer.class, e);
        }
        return result;
    }

    /**
     * dataType must name a class that Class.forName can load; an unknown class is logged and gives
     * null, and a type DataDefinitionFactory has no definition for gives null without a log.
     */
    private ISingleDataDefinition readSingleDefinition(Element element) {
        try {
            String dataTypeName = XmlUtils.getContent(element, "dataType");
            Class<?> dataType = Class.forName(dataTypeName);
            ISingleDataDefinition result = DataDefinitionFactory.instance().createDataDefinition(dataType);
            if (null == result) {
                return null;
            }
            Element eMetas = XmlUtils.getChildElementNodeByName(element, "metas");
            // With no metas element, or an empty one, the definition's data property is set to
            // null.
            IDataProperty dp = readProperty(dataType, eMetas);
            result.setDataProperty(dp);
            return result;
        } catch (Exception e) {
            LoggerUtils.error(XmlDataItemSerializer.class, e);
            return null;
        }
    }

    /**
     * Two meta layouts are accepted: named child elements, built into a MetaObjectImpl tree, and
     * meta entries with key and value children, joined as key=value text for CommandKVMetaReader.
     * The named layout wins whenever any such element exists, so the key/value entries that
     * writeMetas also emits are then ignored.
     */
    private IDataProperty readProperty(Class<?> dataType, Element eMetas) {
        if (null == dataType || null == eMetas) {
            return null;
        }

        IDataProperty dataProperty = null;
        Element[] eMetaEntries = XmlUtils.getChildElementNodesByName(eMetas, "meta");
        // Every child not named meta, compared ignoring case, counts as a named meta field.
        Element[] eMetaFields = XmlUtils.getChildElementNodesByName(eMetas, s -> !"meta".equalsIgnoreCase(s));
        if (ArrayUtil.isEmpty(eMetaEntries) && ArrayUtil.isEmpty(eMetaFields)) {
            return null;
        }

        if (ArrayUtil.isNotEmpty(eMetaFields)) {
            MetaObjectImpl meta = new MetaObjectImpl();
            Arrays.stream(eMetaFields).forEach(eMetaField -> {
                String fieldName = eMetaField.getNodeName();
                Object metaValue = readMetaValue(eMetaField);
                // Repeated names, which createMetaElements writes once per array entry, all pass
                // through mergeIfExists under the same field name.
                mergeIfExists(meta, fieldName, metaValue);
            });

            // The data type and the collected meta go to DataPropertyFactoryManager, which returns
            // the property.
            dataProperty = DataPropertyFactoryManager.instance().getProperty(dataType, meta);
        } else {
            // key=value 形式的meta
            CommandKVMetaReader reader = new CommandKVMetaReader();
            Arrays.stream(eMetaEntries).forEach(eMetaEntry -> {
                final String key = XmlUtils.getContent(eMetaEntry, "key");
                final String value = XmlUtils.getContent(eMetaEntry, "value");
                // Each pair becomes one line, e.g. key min and value 3 give min=3, handed to the
                // reader in turn before read builds the meta object.
                String meta = key + "=" + value;
                reader.setMetaContents(meta);
            });

            IMetaObject meta = reader.read();
            
            dataProperty = DataPropertyFactoryManager.instance().getProperty(dataType, meta);
        }

        return dataProperty;
    }

    /**
     * 读取MetaArray/MetaObject中的Object
     */
    private Object readMetaValue(Element element) {
        if (null == element) {
            return null;
        }
        // A leaf element is read as its text; an element with children becomes a MetaArray if any
        // child is named metaArray, otherwise a MetaObject keyed by child names.
        Element[] children = XmlUtils.getChildElementNodes(element);
        if (ArrayUtil.isEmpty(children)) {
            // 是个String
            return XmlUtils.getContent(element);
        }
        // metaArray或者metaObject
        boolean isMetaArray = Arrays.stream(children).map(Node::getNodeName).anyMatch("metaArray"::equals);
        // For example, a range element with two metaArray children holding 1 and 5 reads as the
        // string array [1, 5], while a range element with a min child holding 1 reads as an object
        // with field min.
        Object result = isMetaArray ? new MetaArrayImpl() : new MetaObjectImpl();

        for (Element child : children) {
            Object childValue = 
                    readMetaValue(child);
            if (isMetaArray) {
                // In array mode a child with any other name is left out of the array, though its
                // value was already read.
                if (!StringUtils.stringEquals("metaArray", child.getNodeName(), false)) {
                    continue;
                }
                ((IMetaArray) result).add(childValue);
            } else {
                String childName = child.getNodeName();
                // Object fields with repeated child names go through mergeIfExists under one key.
                mergeIfExists((IMetaObject) result, childName, childValue);
            }
        }
        
        return result;
    }

    @Override
    public Element serializeTo(IDataItem data) {
        // Only EditableDataItem instances are written; anything else, including null, gives null.
        if (null == document) {
            return null;
        }

        if (!(data instanceof EditableDataItem)) {
            return null;
        }

        // The element holds id, title, define, then value or values, then encrypted when needed,
        // matching the child names serializeFrom looks up.
        Element result = document.createElement("data");
        XmlUtils.appendChild(result, "id", SerializerValueConvertUtils.valueTo(data.getId()));
        XmlUtils.appendChild(result, "title", SerializerValueConvertUtils.valueTo(data.getTitle()));

        IDataDefinition define = data.getDataDefinition();
        // An item without a definition gives null, since the reader cannot rebuild an item without
        // define.
        if (null == define) {
            return null;
        }
        Element eDefParent = document.createElement("define");
        result.appendChild(eDefParent);
        IDataProperty dataProperty = define.getDataProperty();
        // Encryption starts from the definition's data property; tryEncrypted may change the flag
        // for each written value, and the last flag decides whether encrypted is added.
        boolean isPropEncrypt = dataProperty instanceof IPropertyEncryptable
                && ((IPropertyEncryptable) dataProperty).needEncrypt();
        if (define instanceof ISingleDataDefinition) {
            this.writeSingleDefinition((ISingleDataDefinition) define, eDefParent);
            IValueProvider<?> data_0 = data.getValueProvider();
            if (data_0 instanceof ISingleValueProvider<?>) {
                Object item;
                // 懒加载 不能直接取值
                if (data_0 instanceof LazyLoadValueProvider) {
                    item = ((LazyLoadValueProvider<?>) data_0).getTextValue();
                } else {
                    item = ((ISingleValueProvider<?>) data_0).getValue();
                }
                // A null value writes no value element and leaves the flag as it was.
                isPropEncrypt = appendValue(result, isPropEncrypt, item, dataProperty);
            }
        } else if (define instanceof ICollectionDataDefinition) {
            // Collection items use the collection definition's data property, fetched above, for
            // encryption.
            this.writeCollectionDefinition((ICollectionDataDefinition<?>) define, eDefParent);
            IValueProvider<?> data_0 = data.getValueProvider();
            if (data_0 instanceof ICollectionValueProvider<?>) {
                final ICollectionValueProvider<?> collectionValues = (ICollectionValueProvider<?>) data_0;
                Element eValues = document.createElement("values");
                result.appendChild(eValues);
                int i = 0;
                // The size is read once and values are written in index order as value children of
                // values.
                int count = collectionValues.size();
                while (i < count) {
                    ISingleValueProvider<?> singleValueProvider = collectionValues.getItem(i);
                    Object item;
                    // 懒加载 不能直接取值
                    if (singleValueProvider instanceof LazyLoadValueProvider) {
                        item = singleValueProvider.getTextValue();
                    } else {
                        item = singleValueProvider.getValue();
                    }
                    // The flag is threaded through every item, so the final flag is what
                    // tryEncrypted returned for the last non-null value.
                    isPropEncrypt = appendValue(eValues, isPropEncrypt, item, dataProperty);

                    ++i;
                }
            }
        }

        // serializeFrom reads this element back and passes true to resolveValue for every value of
        // the item.
        if (isPropEncrypt) {
            // 属性加密
            Element eEncrypt = document.createElement("encrypted");
            eEncrypt.setTextContent("true");
            result.appendChild(eEncrypt);
        }
        return result;
    }

    /**
     * For a non-null value, writes the text tryEncrypted gives, encrypted or plain, and returns
     * the flag it reports; a null value returns the incoming flag.
     */
    private boolean appendValue(Element parent, boolean propEncrypt, Object value,
                                IDataProperty dataProperty) {
        if (null != value) {
            Tuple2<String, Boolean> propertyEncryptable = tryEncrypted(propEncrypt, value, dataProperty);
            XmlUtils.appendChild(parent, "value", propertyEncryptable.o1());
            propEncrypt = propertyEncryptable.o2();
        }
        return propEncrypt;
    }

    /**
     * Writes an itemDefine under define, the marker readDefinition uses to recognise a collection;
     * only a single item definition fills it, and the collection's own type is not written.
     */
    private void writeCollectionDefinition(ICollectionDataDefinition<?> define, Element eDefParent) {
        if (null == define) {
            return;
        }

        Element eItemDef = document.createElement("itemDefine");
        eDefParent.appendChild(eItemDef);

        if (define.getItemDefinition() instanceof ISingleDataDefinition) {
            ISingleDataDefinition singleDef = (ISingleDataDefinition) define.getItemDefinition();
            this.writeSingleDefinition(singleDef, eItemDef);
        }
    }

    private void writeSingleDefinition(ISingleDataDefinition singleDef, Element eDefParent) {
        if (null == singleDef) {
            return;
        }

        // The fully qualified class name is stored, which readSingleDefinition loads back with
        // Class.forName.
        XmlUtils.appendChild(eDefParent, "dataType", singleDef.getType().getName());
        this.writeMetas(singleDef.getType(), singleDef.getDataProperty(), eDefParent);
    }

    private void writeMetas(Class<?> dataType, IDataProperty dataProp, Element eDefParent) {
        if (null == dataProp) {
            return;
        }

        // A factory registered for the data type turns the property into meta; without one the
        // property's own meta is used, and a null meta writes no metas.
        IDataPropertyFactory dataPropertyFactory = DataPropertyFactoryManager.instance().getFactory(dataType);
        IMetaObject metaObj;
        if (null != dataPropertyFactory) {
            metaObj = dataPropertyFactory.getMeta(dataProp);
        } else {
            metaObj = dataProp.getMeta();
        }

        if (null == metaObj) {
            return;
        }

        // Both layouts go under one metas element, which is attached only after both are filled.
        Element eMetas = document.createElement("metas");
        // 一级简单字段
        writeMetaEntries(eMetas, metaObj);
        // meta字段
        appendMetaElements(eMetas, metaObj);

        eDefParent.appendChild(eMetas);

    }

    /**
     * Writes each top-level field as a meta entry with flattened text: a string as is, a
     * MetaObject as its keys in braces, e.g. keys a and b give {a,b}, and a MetaArray through
     * MetaAnalystUtils.arrayToString.
     */
    private void writeMetaEntries(Element eMeta, IMetaObject metaObj) {
        if (null == eMeta || null == metaObj || metaObj.isEmpty()) {
            return;
        }

        for (String key : metaObj.getKeys()) {
            Object value = metaObj.get(key);
            if (null == value) {
                continue;
            }

            String valString = "";
            if (value instanceof String) {
                valString = (String) value;
            } else if (value instanceof IMetaObject) {
                String[] subKeys = ((IMetaObject) value).getKeys();
                if (ArrayUtil.isNotEmpty(subKeys)) {
                    StringJoiner stringJoiner = new StringJoiner(",", "{", "}");
                    for (String subKey : subKeys) {
                        stringJoiner.add(subKey);
                    }
                    valString = stringJoiner.toString();
                }
            } else if (value instanceof IMetaArray) {
                valString = MetaAnalystUtils.arrayToString(((IMetaArray) value).toArray());
            }

            // Null values, other types, an object with no keys and an empty text produce no entry.
            if (StringUtils.isNotNullOrEmpty(valString)) {
                Element meta = document.createElement("meta");
                XmlUtils.appendChild(meta, "key", key);
                XmlUtils.appendChild(meta, "value", valString);
                eMeta.appendChild(meta);
            }
        }
    }

    /**
     * Each field becomes one or more elements named after its key, built by createMetaElements.
     */
    private void appendMetaElements(Element eMeta, IMetaObject metaObj) {
        if (null == eMeta || null == metaObj || metaObj.isEmpty()) {
            return;
        }

        for (String key : metaObj.getKeys()) {
            Object metaValue = metaObj.get(key);
            Element[] metaElements = createMetaElements(key, metaValue);
            for (Element metaElement : metaElements) {
                eMeta.appendChild(metaElement);
            }
        }
    }

    private Element[] createMetaElements(String key, Object value) {
        // An empty key or null value gives no elements, so the field is simply not written.
        if (StringUtils.isNullOrEmpty(key) || null == value) {
            return new Element[0];
        }

        List<Element> elements = new ArrayList<>();
        if (value instanceof String) {
            // Keys become element names, so each must be a valid XML name or createElement throws
            // a DOMException.
            Element eMetaValue = document.createElement(key);
            eMetaValue.setTextContent((String) value);
            elements.add(eMetaValue);
        } else if (value instanceof IMetaArray) {
            // An array gives one element per entry under the same key, e.g. key tags with entries
            // a and b gives two tags elements holding a and b. A non-string entry is nested as
            // metaArray elements, so an inner array [x, y] becomes one tags element with two
            // metaArray children, which readMetaValue reads back as an array.
            int arrayLength = ((IMetaArray) value).length();
            for (int i = 0; i < arrayLength; i++) {
                Element eMetaValue = document.createElement(key);
                Object item = ((IMetaArray) value).get(i);
                if (item instanceof String) {
                    eMetaValue.setTextContent((String) item);
                } else {
                    Element[] childMetaArrays = createMetaElements("metaArray", item);
                    for (Element childMetaArray : childMetaArrays) {
                        eMetaValue.appendChild(childMetaArray);
                    }
                }
                elements.add(eMetaValue);
            }
        } else if (value instanceof IMetaObject) {
            // An object becomes one element named after the key, holding its fields as child
            // elements built recursively.
            Element eMetaValue = document.createElement(key);
            for (String metaKey : ((IMetaObject) value).getKeys()) {
                Object metaVal = ((IMetaObject) value).get(metaKey);
                Element[] metaElements = createMetaElements(metaKey, metaVal);
                for (Element metaElement : metaElements) {
                    eMetaValue.appendChild(metaElement);
                }
            }
            elements.add(eMetaValue);
        }

        // Values of any other type give an empty array.
        return elements.toArray(new Element[0]);
    }
}
