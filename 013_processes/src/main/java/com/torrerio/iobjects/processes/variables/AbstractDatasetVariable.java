/*
 * Models a dataset-valued workflow variable that exposes five child variables. Each child is built
 * in the constructor from a Dataset getter name, a member key and a display text from
 * ProcessesProperties, then bound to this variable under that key. The same keys let locateMember
 * resolve a member path back to its child, and subclasses answer for any other key. Setters hand
 * either a reference or a plain value to trySetReference. inherit copies the base variable and all
 * five members from another dataset variable, while update, driven by an AbstractDatasetPatcher,
 * copies only three of them from the patcher's clone.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.EncodeType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.AbstractVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;

import java.util.Objects;

/**
 * 数据集变量的基类：数据集名称、描述、编码类型、数据集类型与投影五个属性成员变量，
 * 默认引用当前数据集值的对应属性。
 */
public abstract class AbstractDatasetVariable<T extends Dataset> extends AbstractVariable<T> {

    /**
     * Member keys shared by setParentAndMember in the constructor and by locateMember; renaming
     * one changes which key locateMember answers to.
     */
    public static final String MEMBER_DATASET_NAME = "datasetName";
    public static final String MEMBER_DESCRIPTION = "description";
    public static final String MEMBER_ENCODE_TYPE = "encodeType";
    public static final String MEMBER_DATASET_TYPE = "datasetType";
    public static final String MEMBER_PRJCOORDSYS = "prjCoordSys";

    private final IVariable<String> datasetName;
    private final IVariable<String> description;
    private final IVariable<EncodeType> encodeType;
    private final IVariable<DatasetType> datasetType;
    private final IVariable<PrjCoordSys> prjCoordSys;

    protected AbstractDatasetVariable(String variableName, IDataDefinition<T> dataDefinition, IReference<T> defaultReference) {
        super(variableName, dataDefinition, defaultReference);
        // Each child is created and then bound to this parent under the key that locateMember
        // matches, and the same pair of calls repeats for every member.
        datasetName = newStringFieldVariable("getName", MEMBER_DATASET_NAME, ProcessesProperties.getString("String_DatasetName"));
        datasetName.setParentAndMember(this, MEMBER_DATASET_NAME);
        description = newStringFieldVariable("getDescription", MEMBER_DESCRIPTION, ProcessesProperties.getString("String_Description"));
        description.setParentAndMember(this, MEMBER_DESCRIPTION);
        encodeType = newSimpleFieldVariable(EncodeType.class, "getEncodeType", MEMBER_ENCODE_TYPE, ProcessesProperties.getString("String_EncodeType"));
        encodeType.setParentAndMember(this, MEMBER_ENCODE_TYPE);
        datasetType = newSimpleFieldVariable(DatasetType.class, "getType", MEMBER_DATASET_TYPE, ProcessesProperties.getString("String_DatasetType"));
        datasetType.setParentAndMember(this, MEMBER_DATASET_TYPE);
        prjCoordSys = newSimpleFieldVariable(PrjCoordSys.class, "getPrjCoordSys", MEMBER_PRJCOORDSYS, ProcessesProperties.getString("String_PrjCoordSys"));
        prjCoordSys.setParentAndMember(this, MEMBER_PRJCOORDSYS);
    }

    public IVariable<String> getDatasetName() {
        return datasetName;
    }

    /**
     * Both overloads delegate to trySetReference, one with a reference to another value and one
     * with a fixed value; the other four members follow the same pattern.
     */
    public void setDatasetName(IReference<String> datasetName) {
        trySetReference(this.datasetName, datasetName);
    }

    public void setDatasetName(String datasetName) {
        trySetReference(this.datasetName, datasetName);
    }

    public IVariable<String> getDescription() {
        return description;
    }

    public void setDescription(IReference<String> description) {
        trySetReference(this.description, description);
    }

    public void setDescription(String description) {
        trySetReference(this.description, description);
    }

    public IVariable<EncodeType> getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(IReference<EncodeType> encodeType) {
        trySetReference(this.encodeType, encodeType);
    }

    public void setEncodeType(EncodeType encodeType) {
        trySetReference(this.encodeType, encodeType);
    }

    public IVariable<DatasetType> getDatasetType() {
        return datasetType;
    }

    public void setDatasetType(IReference<DatasetType> datasetType) {
        trySetReference(this.datasetType, datasetType);
    }

    public void setDatasetType(DatasetType datasetType) {
        trySetReference(this.datasetType, datasetType);
    }

    public IVariable<PrjCoordSys> getPrjCoordSys() {
        return prjCoordSys;
    }

    public void setPrjCoordSys(IReference<PrjCoordSys> prjCoordSys) {
        trySetReference(this.prjCoordSys, prjCoordSys);
    }

    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        trySetReference(this.prjCoordSys, prjCoordSys);
    }

    @Override
    public void inherit(IVariable<T> variable) {
        // Anything that is not a dataset variable is ignored, and so is this variable itself, so
        // self-inheritance never makes a member inherit from itself.
        if (!(variable instanceof AbstractDatasetVariable) || variable == this) {
            return;
        }
        // The base state is inherited first, then each member from the matching member of the
        // source, including name and description, which update leaves alone.
        super.inherit(variable);
        AbstractDatasetVariable<?> from = (AbstractDatasetVariable<?>) variable;
        datasetName.inherit(from.getDatasetName());
        description.inherit(from.getDescription());
        encodeType.inherit(from.getEncodeType());
        datasetType.inherit(from.getDatasetType());
        prjCoordSys.inherit(from.getPrjCoordSys());
    }

    /**
     * 按补丁更新：先让补丁完成其编辑，再从补丁克隆的数据集变量继承编码类型、数据集类型与投影。
     */
    @Override
    public void update(IVariablePatcher<T> patcher) {
        // Patchers of any other kind are ignored without error.
        if (!(patcher instanceof AbstractDatasetPatcher)) {
            return;
        }
        AbstractDatasetPatcher<T> datasetPatcher = (AbstractDatasetPatcher<T>) patcher;
        // The hook runs before cloneVariable is read, so a subclass may still set or change the
        // clone there.
        datasetPatcher.editOnUpdating();
        AbstractDatasetVariable<?> clone = datasetPatcher.cloneVariable;
        // With no clone, or with a clone that is this variable, nothing is inherited; dataset name
        // and description are never taken from the clone.
        if (Objects.nonNull(clone) && clone != this) {
            encodeType.inherit(clone.getEncodeType());
            datasetType.inherit(clone.getDatasetType());
            prjCoordSys.inherit(clone.getPrjCoordSys());
        }
    }

    /**
     * Returns the child for one of the five keys, compared through StringUtils.stringEquals, and
     * otherwise defers to locateMemberInternal, the only place ownerId and variableName are used;
     * a null from there means no member.
     */
    @Override
    public IVariable locateMember(String member, String ownerId, String variableName) {
        if (StringUtils.stringEquals(MEMBER_DATASET_NAME, member, false)) {
            return datasetName;
        }
        if (StringUtils.stringEquals(MEMBER_DESCRIPTION, member, false)) {
            return description;
        }
        if (StringUtils.stringEquals(MEMBER_ENCODE_TYPE, member, false)) {
            return encodeType;
        }
        if (StringUtils.stringEquals(MEMBER_DATASET_TYPE, member, false)) {
            return datasetType;
        }
        if (StringUtils.stringEquals(MEMBER_PRJCOORDSYS, member, false)) {
            return prjCoordSys;
        }
        return locateMemberInternal(member, ownerId, variableName);
    }

    /**
     * 查找子类自有的成员变量，未找到时返回 null。
     */
    protected abstract IVariable locateMemberInternal(String member, String ownerId, String variableName);
}
