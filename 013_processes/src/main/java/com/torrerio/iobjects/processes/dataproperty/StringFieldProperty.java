/*
 * Describes a string property whose value names a data field, restricted to a list of FieldType
 * values. The varargs constructor or loadMeta fills the list, and loadMeta reads it from the
 * supportType entry. getMeta writes the list back out as enum titles. getSupportClass and
 * isIntersectTo use the same list to decide which Java value types and which other field
 * properties are compatible. Duplicates are dropped whenever a type is added, so the list keeps
 * first-insertion order without repeats.
 */
package com.torrerio.iobjects.processes.dataproperty;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.FieldType;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyConvertibleSupport;
import com.torrerio.sps.core.parameters.impls.AbstractDataProperty;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.utils.DescribeSupportValue;
import com.torrerio.sps.core.workflow.IStringProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class StringFieldProperty extends AbstractDataProperty implements IPropertyConvertibleSupport, IStringProperty {
    /**
     * Meta key under which loadMeta reads and getMeta writes the field type names.
     */
    public final static String SUPPORT_FIELD_TYPE = "supportType";

    /**
     * Ordered and free of duplicates; an empty list means no restriction when isIntersectTo
     * compares two field properties.
     */
    private List<FieldType> supportedFieldTypes;

    public StringFieldProperty() {
        setDescription(ProcessesProperties.getString("String_FieldProperty"));
        this.supportedFieldTypes = new ArrayList<>();

        // Registers the supportType setting, offering the name of every FieldType as a selectable
        // value.
        this.addPropertyInfo(SUPPORT_FIELD_TYPE, ProcessesProperties.getString("String_SupportTypes"),
                ProcessesProperties.getString("String_StringFieldProperty_Description_SupportType"), true,
                Arrays.stream(com.torrerio.data.Enum.getEnums(FieldType.class)).map(com.torrerio.data.Enum::name).map(DescribeSupportValue::new).collect(Collectors.toList()));
    }

    /**
     * Unlike the no-argument constructor, this one sets no description and registers no
     * supportType setting.
     */
    public StringFieldProperty(FieldType... fields) {
        this.supportedFieldTypes = new ArrayList<>();

        addFieldTypes(fields);
    }

    public FieldType[] getSupportFieldTypes() {
        // Returns the types as a new array, so callers cannot change the internal list through it.
        return supportedFieldTypes.toArray(new FieldType[0]);
    }

    private void addFieldTypes(FieldType... fields) {

        for (FieldType field : fields) {
            if (!supportedFieldTypes.contains(field)) {
                supportedFieldTypes.add(field);
            }
        }
    }

    @Override
    public String getStringType() {
        return "FieldType";
    }

    @Override
    public void loadMeta(IMetaObject metaObject) {
        // The entry may be a single name or an array of names; any other value, including a
        // missing one, leaves the list unchanged. Loaded types are added to those already present
        // rather than replacing them.
        Object type = metaObject.get(SUPPORT_FIELD_TYPE);
        if (type instanceof String) {
            addFieldTypeByName((String) type);
        } else if (type instanceof IMetaArray) {
            String[] types = ((IMetaArray) type).toStringArray();
            for (String typeName : types) {
                addFieldTypeByName(typeName);
            }
        }
    }

    private void addFieldTypeByName(String type) {
        // If findEnum yields null for the name, the name is ignored without error.
        FieldType fieldType = SmEnumUtils.findEnum(FieldType.class, type);
        if (fieldType != null) {
            if (!supportedFieldTypes.contains(fieldType)) {
                supportedFieldTypes.add(fieldType);
            }
        }
    }

    @Override
    public IMetaObject getMeta() {
        IMetaObject metaObject = new MetaObjectImpl();
        // Each type is stored as the text returned by getEnumTitle, in list order.
        Object[] types = supportedFieldTypes.stream().map(SmEnumUtils::getEnumTitle).toArray();
        metaObject.setArray(SUPPORT_FIELD_TYPE, types);

        return metaObject;
    }

    @Override
    public boolean validateValue(Object o) {

        return true;
    }

    @Override
    public List<String> getSupportClass() {
        // Starts from the interface's default classes and adds the boxed Java type for each
        // boolean or numeric field type; other field types add nothing. For example, INT32 and
        // DOUBLE add Integer and Double. Because a HashSet merges the names, the returned list has
        // no fixed order.
        Set<String> classes = new HashSet<>(IPropertyConvertibleSupport.super.getSupportClass());

        for (FieldType supportedFieldType : supportedFieldTypes) {
            if(supportedFieldType == FieldType.BOOLEAN){
                classes.add(Boolean.class.getSimpleName());
            } else if(supportedFieldType == FieldType.INT16){
                classes.add(Short.class.getSimpleName());
            } else if(supportedFieldType == FieldType.INT32){
                classes.add(Integer.class.getSimpleName());
            } else if(supportedFieldType == FieldType.INT64){
                classes.add(Long.class.getSimpleName());
            } else if(supportedFieldType == FieldType.SINGLE){
                classes.add(Float.class.getSimpleName());
            } else if(supportedFieldType == FieldType.DOUBLE){
                classes.add(Double.class.getSimpleName());
            }
        }

        return new ArrayList<>(classes);
    }

    @Override
    public boolean isIntersectTo(IDataProperty property) {
        if (property instanceof StringFieldProperty) {
            FieldType[] thisFieldTypes = this.getSupportFieldTypes();
            FieldType[] thatFieldTypes = ((StringFieldProperty) property).getSupportFieldTypes();

            // Two field properties intersect when either has no restriction or they share at least
            // one type. For example, {INT32} and {INT32, INT64} intersect, while {INT32} and
            // {DOUBLE} do not.
            return thisFieldTypes.length == 0 || thatFieldTypes.length == 0 || ArrayUtil.containsAny(thatFieldTypes, thisFieldTypes);
        }

        // Any other kind of property is treated as compatible.
        return true;
    }
}
