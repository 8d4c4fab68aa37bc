/*
 * Models a FieldInfo as a workflow variable with four member variables: field name, caption, field
 * type and maximum length. setValue pushes the FieldInfo's values into those members as constant
 * references. inherit copies the other variable's member references, and locateMember maps member
 * names to the members. getCaption falls back to the field name's reference when the caption holds
 * a constant reference that is not ready. The systemField flag is only stored and returned.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.AbstractVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;

/**
 * {@link com.torrerio.data.FieldInfo}类型变量对象。
 * 该变量对象成员变量包括
 * 1. 字段名称[String]
 * 2. 字段的标题[String]
 * 3. 字段类型[FieldType]
 * 4. 字段值的最大长度[Integer]
 */
public class FieldInfoVariable extends AbstractVariable<FieldInfo> {

    //region Members

    /**
     * 字段名称成员名。
     */
    public static final String MEMBER_FIELD_NAME = "fieldName";

    /**
     * 字段的标题成员名。
     */
    public static final String MEMBER_CAPTION = "caption";

    /**
     * 字段类型成员名。
     */
    public static final String MEMBER_FIELD_TYPE = "fieldType";

    /**
     * 字段值的最大长度成员名。
     */
    public static final String MEMBER_MAX_LENGTH = "maxLength";
    //endregion
    private boolean systemField = false;
    /**
     * Created by initFields in both constructors, so the member getters find them set after
     * construction.
     */
    private IVariable<String> name;
    private IVariable<String> caption;
    private IVariable<FieldType> fieldType;
    private IVariable<Integer> maxLength;

    public FieldInfoVariable(String variableName, IDataDefinition<FieldInfo> dataDefinition) {
        super(variableName, dataDefinition);
        initFields();
    }

    public FieldInfoVariable(String variableName, IDataDefinition<FieldInfo> dataDefinition, IReference<FieldInfo> defaultReference) {
        super(variableName, dataDefinition, defaultReference);
        initFields();
    }

    public void setSystemFiled(boolean isSystemFiled) {
        this.systemField = isSystemFiled;
    }

    public boolean isSystemFiled() {
        return systemField;
    }

    @Override
    public void setValue(FieldInfo value) {
        // After the base value is set, each member gets a constant reference built from the
        // matching FieldInfo getter; a null value sets all four references to null.
        super.setValue(value);
        name.setReference((IReference) Optional.ofNullable(value)
                .map(FieldInfo::getName)
                .map(ConstantValueReference::new)
                .orElse(null));
        caption.setReference((IReference) Optional.ofNullable(value)
                .map(FieldInfo::getCaption)
                .map(ConstantValueReference::new)
                .orElse(null));
        fieldType.setReference((IReference) Optional.ofNullable(value)
                .map(FieldInfo::getType)
                .map(ConstantValueReference::new)
                .orElse(null));
        maxLength.setReference((IReference) Optional.ofNullable(value)
                .map(FieldInfo::getMaxLength)
                .map(ConstantValueReference::new)
                .orElse(null));
    }


    @Override
    public void inherit(IVariable<FieldInfo> variable) {
        if (!(variable instanceof FieldInfoVariable)) {
            return;
        }
        if (variable == this) {
            return;
        }

        super.inherit(variable);
        FieldInfoVariable varVariable = ((FieldInfoVariable) variable);
        // Each member takes the reference that the other variable's member currently holds.
        // Because getCaption runs on both sides, a caption holding a constant that is not ready is
        // first replaced by its field-name reference.
        getFieldName().setReference(varVariable.getFieldName().getReference());
        getCaption().setReference(varVariable.getCaption().getReference());
        getFieldType().setReference(varVariable.getFieldType().getReference());
        getMaxLength().setReference(varVariable.getMaxLength().getReference());
    }

    private void initFields() {
        // Each member is built from a FieldInfo getter name and a display label, then attached
        // under its member constant so locateMember can return it.
        this.name = newStringFieldVariable("getName", "name", ProcessesProperties.getString("String_Name"));
        this.name.setParentAndMember(this, MEMBER_FIELD_NAME);
        this.caption = newStringFieldVariable("getCaption", MEMBER_CAPTION, ProcessesProperties.getString("String_Title"));
        this.caption.setParentAndMember(this, MEMBER_CAPTION);
        this.fieldType = newSimpleFieldVariable(FieldType.class, "getType", MEMBER_FIELD_TYPE, ProcessesProperties.getString("String_FieldType"));
        this.fieldType.setParentAndMember(this, MEMBER_FIELD_TYPE);
        this.maxLength = newIntegerFieldVariable("getMaxLength", MEMBER_MAX_LENGTH, ProcessesProperties.getString("String_MaxLength"));
        this.maxLength.setParentAndMember(this, MEMBER_MAX_LENGTH);

    }

    /**
     * 获取字段名称。
     *
     * @return 字段名称变量。
     */
    public IVariable<String> getFieldName() {
        return this.name;
    }

    /**
     * 设置字段名称变量引用。
     *
     * @param fieldName 变量引用。
     */
    public void setFieldName(IReference<String> fieldName) {
        trySetReference(this.name, fieldName);
    }

    /**
     * 设置字段名称变量常量引用。
     *
     * @param fieldName 名称。
     */
    public void setFieldName(String fieldName) {
        trySetReference(this.name, fieldName);
    }

    /**
     * 获取字段标题变量。
     * 标题为未就绪的常量引用时，改用字段名称的引用。
     *
     * @return 字段标题变量。
     */
    public IVariable<String> getCaption() {
        // Example: a caption holding a constant that is not ready, with the field name set to the
        // constant ID, is replaced by the field-name reference and from then on yields ID. A
        // caption reference that is not a ConstantValueReference is kept even when not ready.
        if (!caption.getReference().isValueReady() && caption.getReference() instanceof ConstantValueReference) {
            setCaption(getFieldName().getReference());
        }
        return this.caption;
    }

    /**
     * 设置字段标题变量引用。
     *
     * @param caption 变量引用。
     */
    public void setCaption(IReference<String> caption) {
        trySetReference(this.caption, caption);
    }

    /**
     * 设置字段标题变量常量引用。
     *
     * @param caption 名称。
     */
    public void setCaption(String caption) {
        trySetReference(this.caption, caption);
    }

    /**
     * 获取字段类型变量。
     *
     * @return 字段类型变量。
     */
    public IVariable<FieldType> getFieldType() {
        return this.fieldType;
    }

    /**
     * 设置字段类型变量引用。
     *
     * @param fieldType 变量引用。
     */
    public void setFieldType(IReference<FieldType> fieldType) {
        trySetReference(this.fieldType, fieldType);
    }

    /**
     * 设置字段类型变量常量引用。
     *
     * @param fieldType 常量。
     */
    public void setFieldType(FieldType fieldType) {
        trySetReference(this.fieldType, fieldType);
    }

    /**
     * 获取字段值最大长度变量。
     *
     * @return 字段值最大长度变量。
     */
    public IVariable<Integer> getMaxLength() {
        return this.maxLength;
    }

    /**
     * 设置字段值最大长度变量引用。
     *
     * @param maxLength 变量引用。
     */
    public void setMaxLength(IReference<Integer> maxLength) {
        trySetReference(this.maxLength, maxLength);
    }

    /**
     * 设置字段值最大长度变量常量引用。
     *
     * @param maxLength 长度。
     */
    public void setMaxLength(Integer maxLength) {
        trySetReference(this.maxLength, maxLength);
    }

    @Override
    public IVariable locateMember(String member, String ownerId, String variableName) {
        // Member names are compared with StringUtils.stringEquals; an unknown member gives null,
        // and ownerId and variableName are not used.
        if (StringUtils.stringEquals(MEMBER_FIELD_NAME, member, false)) {
            return getFieldName();
        }
        if (StringUtils.stringEquals(MEMBER_CAPTION, member, false)) {
            return getCaption();
        }
        if (StringUtils.stringEquals(MEMBER_FIELD_TYPE, member, false)) {
            return getFieldType();
        }
        if (StringUtils.stringEquals(MEMBER_MAX_LENGTH, member, false)) {
            return getMaxLength();
        }
        return null;
    }

    @Override
    public void update(IVariablePatcher<FieldInfo> patcher) {

    }

    @Override
    public IVariablePatcher<FieldInfo> newPatcher() {
        return null;
    }
}
