package com.torrerio.iobjects.processes.dataproperty;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Enum;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.utils.DatasetUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyCleanable;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyConvertibleSupport;
import com.torrerio.sps.core.parameters.IPropertySupportReadonly;
import com.torrerio.sps.core.parameters.impls.AbstractPropertyLocalEncryptable;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.parameters.impls.StringConnectionProperty;
import com.torrerio.sps.core.utils.DescribeInfo;
import com.torrerio.sps.core.workflow.IStringProperty;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 数据集数据属性
 */
public class DatasetDataProperty extends AbstractPropertyLocalEncryptable
        implements IDataPropertyCleanable, IPropertyConvertibleSupport, IPropertySupportReadonly {

    public static final String SUPPORT_DATASET_TYPE = "supportType";
    public static final String UNSUPPORTED_DATASET_TYPE = "unsupportedType";

    private IMetaObject meta = new MetaObjectImpl();
    /**
     * Insertion-ordered and free of duplicates. An empty set accepts any dataset type in
     * validateValue and isIntersectTo.
     */
    private final Set<DatasetType> supportedTypes = new LinkedHashSet<>();

    /**
     * 构造
     */
    public DatasetDataProperty() {
        // Starts with every DatasetType item that SmEnumUtils returns, until meta narrows it.
        this(SmEnumUtils.getEnumItems(DatasetType.class));
    }

    /**
     * 构造
     *
     * @param datasetTypes  支持的数据集类型
     */
    public DatasetDataProperty(DatasetType... datasetTypes) {
        setDescription(ProcessesProperties.getString("String_DatasetProperty"));
        addPropertyInfo(SUPPORT_DATASET_TYPE,
                ProcessesProperties.getString("String_SupportTypes"),
                ProcessesProperties.getString("String_DatasetProperty_Description_SupportType"));
        addPropertyInfo(UNSUPPORTED_DATASET_TYPE,
                ProcessesProperties.getString("String_UnsupportedTypes"),
                ProcessesProperties.getString("String_DatasetProperty_Description_UnSupportedType"));

        addPropertyInfo(initSupportReadonlyDescribeInfo());

        // A null or empty array leaves the set empty, which means any type is accepted.
        Optional.ofNullable(datasetTypes).filter(ArrayUtil::isNotEmpty).ifPresent(this::addDatatype);
    }

    protected void addDatatype(DatasetType... datasetTypes) {
        this.supportedTypes.addAll(Arrays.asList(datasetTypes));
    }

    public DatasetType[] getSupportedDatasetTypes() {
        return this.supportedTypes.toArray(new DatasetType[0]);
    }

    /**
     * A null meta leaves everything as it was. supportType replaces the set only when it is a
     * string or an array; otherwise the constructor's types stay. unsupportedType is applied
     * afterwards, so an exclusion always wins over an inclusion.
     */
    @Override
    public void loadMeta(IMetaObject meta) {
        if (meta == null) {
            return;
        }
        Object supportTypeObj = meta.get(SUPPORT_DATASET_TYPE);
        if (supportTypeObj instanceof String) {
            this.supportedTypes.clear();
            // A name matching no DatasetType is skipped, so a list of only bad names leaves the
            // set empty, which accepts every type.
            addSupportedType((String) supportTypeObj);
        } else if (supportTypeObj instanceof IMetaArray) {
            this.supportedTypes.clear();
            String[] typeNameArray = ((IMetaArray) supportTypeObj).toStringArray();
            for (String typeName : typeNameArray) {
                addSupportedType(typeName);
            }
        }

        Object unsupportTypeObj = meta.get(UNSUPPORTED_DATASET_TYPE);
        if (unsupportTypeObj instanceof String) {
            removeSupportedType((String) unsupportTypeObj);
        } else if (unsupportTypeObj instanceof IMetaArray) {
            String[] typeNameArray = ((IMetaArray) unsupportTypeObj).toStringArray();
            for (String typeName : typeNameArray) {
                removeSupportedType(typeName);
            }
        }
        //元数据保存下来
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        // encrypt and supportReadonly default to "true" only when the given meta does not set
        // them.
        this.meta = meta.copy();
        this.meta.setIfAbsent("encrypt", "true");
        this.meta.setIfAbsent("supportReadonly", "true");
    }

    private void addSupportedType(String datasetTypeName) {
        DatasetType datasetType = SmEnumUtils.findEnum(DatasetType.class, datasetTypeName);
        if (datasetType == null) {
            //无效的数据集类型名称
            return;
        }
        this.supportedTypes.add(datasetType);
    }

    private void removeSupportedType(String datasetTypeName) {
        DatasetType datasetType = SmEnumUtils.findEnum(DatasetType.class, datasetTypeName);
        if (datasetType == null) {
            //无效的数据集类型名称
            return;
        }
        this.supportedTypes.remove(datasetType);
    }

    @Override
    public IMetaObject getMeta() {
        IMetaObject result = new MetaObjectImpl(this.meta);
        // supportType is overwritten with the resolved set while unsupportedType stays in the
        // result. Reloading this meta therefore gives the same set. Example: all types minus LINE
        // is saved without LINE, and removing LINE again changes nothing.
        String[] array = this.supportedTypes.stream().map(Enum::name).toArray(String[]::new);
        result.setArray(SUPPORT_DATASET_TYPE, array);
        return result;
    }

    /**
     * A non-Dataset value fails the cast and returns false after logging. A null value passes the
     * cast: it returns true when the set is empty, otherwise getType throws and the result is
     * false.
     */
    @Override
    public boolean validateValue(Object value) {
        try {
            Dataset dataset = (Dataset) value;
            if (this.supportedTypes.isEmpty()) {
                return true;
            }
            return this.supportedTypes.contains(dataset.getType());
        } catch (Exception exception) {
            LoggerUtils.getLogger(this.getClass()).error(exception.getMessage(), exception);
            return false;
        }
    }

    @Override
    public boolean validatePresence(Object value) {
        return DatasetUtils.validateDataset(value);
    }

    @Override
    public boolean isIntersectTo(IDataProperty dataPropertyToCheck) {
        // Any non-string property intersects by default. String properties intersect only as a
        // StringConnectionProperty that meets the checks below.
        boolean intersectTo = !(dataPropertyToCheck instanceof IStringProperty);
        if (dataPropertyToCheck instanceof DatasetDataProperty) {
            DatasetType[] datasetTypes = this.getSupportedDatasetTypes();
            DatasetType[] checkTypes = ((DatasetDataProperty) dataPropertyToCheck).getSupportedDatasetTypes();
            // An empty list on either side means any type. Example: {POINT} with {LINE, POINT}
            // intersects; {POINT} with {LINE} does not.
            intersectTo = datasetTypes.length == 0 || checkTypes.length == 0
                    || ArrayUtil.containsAny(checkTypes, datasetTypes);
        } else if (dataPropertyToCheck instanceof StringConnectionProperty) {
            StringConnectionProperty stringConnectionProperty = (StringConnectionProperty) dataPropertyToCheck;
            boolean isDatasetTarget = "dataset".equals(stringConnectionProperty.getTarget());
            String[] supportProviderTypes = stringConnectionProperty.getSupportProviderTypes();
            // The connection must target "dataset" and either list no provider types or include
            // "sdx".
            boolean isDataproviderTypeValid = ArrayUtil.isEmpty(supportProviderTypes)
                    || ArrayUtil.contains(supportProviderTypes, "sdx");
            // Both sides are lowercased before comparing, so "REGION" matches "region".
            String[] types = Arrays.stream(this.getSupportedDatasetTypes())
                    .map(datasetType -> datasetType.name().toLowerCase())
                    .toArray(String[]::new);
            String[] checkTypes = Arrays.stream(stringConnectionProperty.getSupportDatasetTypes())
                    .map(String::toLowerCase)
                    .toArray(String[]::new);
            boolean isTypeValid = ArrayUtil.isEmpty(types) || ArrayUtil.isEmpty(checkTypes) || ArrayUtil.containsAny(checkTypes, types);
            intersectTo = isDatasetTarget && isDataproviderTypeValid && isTypeValid;
        }
        return intersectTo;
    }

    @Override
    public boolean delete(Object dataInstance) {
        try {
            // A dataset that is not present counts as already deleted and returns true.
            if (!validatePresence(dataInstance)) {
                return true;
            }
            Dataset dataset = (Dataset) dataInstance;
            // Deletes by name through the owning datasource. Any exception is logged and reported
            // as false.
            return dataset.getDatasource().getDatasets().delete(dataset.getName());
        } catch (Exception exception) {
            LoggerUtils.getLogger(this.getClass()).error(exception.getMessage(), exception);
            return false;
        }
    }

    @Override
    public List<String> getSupportClass() {
        return ListUtil.toList(String.class.getSimpleName());
    }

    /**
     * 按名称取得已登记的支持属性信息，未登记时返回 null。
     */
    protected DescribeInfo getSupportedProperty(String name) {
        return supportedProperties.stream().filter(p -> p.getName() != null && p.getName().equals(name)).findFirst().orElse(null);
    }
}
