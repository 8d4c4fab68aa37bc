package com.torrerio.iobjects.processes.dataproperty;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.Enum;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyConvertibleSupport;
import com.torrerio.sps.core.parameters.IPropertySupportReadonly;
import com.torrerio.sps.core.parameters.impls.AbstractPropertyLocalEncryptable;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.parameters.impls.StringConnectionProperty;
import com.torrerio.sps.core.utils.DescribeSupportValue;
import com.torrerio.sps.core.workflow.IStringProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 数据源数据属性
 */
public class DatasourceDataProperty extends AbstractPropertyLocalEncryptable
        implements IPropertyConvertibleSupport, IPropertySupportReadonly {

    public static final String META_INCLUDE_ENGINE_TYPES = "include";
    public static final String META_EXCLUDE_ENGINE_TYPES = "exclude";

    private IMetaObject meta = new MetaObjectImpl();
    /**
     * This is a list, not a set, so duplicates are possible. When empty, any engine type is
     * accepted.
     */
    private final List<EngineType> engineTypes = new ArrayList<>();

    /**
     * 构造
     */
    public DatasourceDataProperty() {
        setDescription(ProcessesProperties.getString("String_DatasourceProperty"));
        // Include and exclude both offer every EngineType name with its title as an option.
        addPropertyInfo(META_INCLUDE_ENGINE_TYPES,
                ProcessesProperties.getString("String_Datasource_Include"),
                ProcessesProperties.getString("String_Datasource_Include"),
                true,
                createEngineTypeOptions());
        addPropertyInfo(META_EXCLUDE_ENGINE_TYPES,
                ProcessesProperties.getString("String_Datasource_Exclude"),
                ProcessesProperties.getString("String_Datasource_Exclude"),
                true,
                createEngineTypeOptions());

        addPropertyInfo(initSupportReadonlyDescribeInfo());
    }

    private List<DescribeSupportValue> createEngineTypeOptions() {
        List<DescribeSupportValue> result = new ArrayList<>();
        for (Enum item : SmEnumUtils.getEnumItems(EngineType.class)) {
            String titleOfEnum = SmEnumUtils.getEnumTitle(item);
            result.add(new DescribeSupportValue(item.name(), titleOfEnum));
        }
        return result;
    }

    public EngineType[] getSupportedEngineTypes() {
        return this.engineTypes.toArray(new EngineType[0]);
    }

    /**
     * A null meta leaves the state unchanged. The resolved types are appended to the existing list
     * rather than replacing it, so a second call adds to the first.
     */
    @Override
    public void loadMeta(IMetaObject meta) {
        if (meta == null) {
            return;
        }

        List<EngineType> temp = new ArrayList<>();
        //读取支持的EngineType
        Object includeEngineType = meta.get(META_INCLUDE_ENGINE_TYPES);
        EngineType[] includeEngineTypes = parseEngineTypes(includeEngineType);
        if (includeEngineTypes.length == 0) {
            //默认,没有指定的话表示支持全部的类型
            CollUtil.addAll(temp, (Object) EngineType.getEnums(EngineType.class));
        } else {
            CollUtil.addAll(temp, includeEngineTypes);
        }

        //读取排除的EngineType
        Object excludeEngineType = meta.get(META_EXCLUDE_ENGINE_TYPES);
        EngineType[] excludeEngineTypes = parseEngineTypes(excludeEngineType);
        for (EngineType excludeType : excludeEngineTypes) {
            // List.remove drops only the first match. If include names the same type twice, one
            // copy survives the exclusion.
            temp.remove(excludeType);
        }

        this.engineTypes.addAll(temp);
        //元数据保存下来
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = meta.copy();
        this.meta.setIfAbsent("encrypt", "true");
        this.meta.setIfAbsent("supportReadonly", "true");
    }

    private EngineType[] parseEngineTypes(Object metaValue) {
        List<EngineType> engineTypeList = new ArrayList<>();
        // A blank string counts as no entry, so include falls back to all types. Array entries are
        // added without a blank check.
        if (metaValue instanceof String && !StringUtils.isNullOrEmpty((String) metaValue)) {
            engineTypeList.add(SmEnumUtils.findEnum(EngineType.class, (String) metaValue));
        } else if (metaValue instanceof IMetaArray) {
            for (String metaName : ((IMetaArray) metaValue).toStringArray()) {
                engineTypeList.add(SmEnumUtils.findEnum(EngineType.class, metaName));
            }
        }
        return engineTypeList.toArray(new EngineType[0]);
    }

    @Override
    public IMetaObject getMeta() {
        // The null branch still returns an empty, non-null meta.
        return this.meta == null ? new MetaObjectImpl() : new MetaObjectImpl(this.meta);
    }

    @Override
    public boolean validateValue(Object value) {
        // A value that is not an opened Datasource always fails, even with no engine restriction.
        if (!validatePresence(value)) {
            return false;
        }
        if (this.engineTypes.isEmpty()) {
            return true;
        }
        return this.engineTypes.contains(((Datasource) value).getEngineType());
    }

    @Override
    public boolean validatePresence(Object value) {
        if (!(value instanceof Datasource)) {
            return false;
        }
        return ((Datasource) value).isOpened();
    }

    @Override
    public List<String> getSupportClass() {
        return ListUtil.toList(String.class.getSimpleName());
    }

    @Override
    public boolean isIntersectTo(IDataProperty dataPropertyToCheck) {
        // Non-string properties intersect by default. A connection intersects only when it targets
        // "datasource" and either lists no provider types or includes "sdx". Engine types are not
        // compared.
        boolean intersectTo = !(dataPropertyToCheck instanceof IStringProperty);
        if (dataPropertyToCheck instanceof StringConnectionProperty) {
            StringConnectionProperty stringConnectionProperty = (StringConnectionProperty) dataPropertyToCheck;
            boolean isDatasourceTarget = "datasource".equals(stringConnectionProperty.getTarget());
            String[] supportProviderTypes = stringConnectionProperty.getSupportProviderTypes();
            boolean isDataproviderTypeValid = ArrayUtil.isEmpty(supportProviderTypes)
                    || ArrayUtil.contains(supportProviderTypes, "sdx");
            intersectTo = isDatasourceTarget && isDataproviderTypeValid;
        }
        return intersectTo;
    }
}
