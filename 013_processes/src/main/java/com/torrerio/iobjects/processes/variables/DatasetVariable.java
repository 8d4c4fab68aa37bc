/*
 * Holds a generic Dataset value together with one child feature variable per supported subtype
 * (vector, image, grid and mosaic), and tracks which child is current. featureType comes from the
 * feature definition. Children are created for that type and its mapped subtypes, and other mapped
 * types get children on request. The current child follows the value's exact class in setValue,
 * the source's current child in inherit, and the requested type in selectFeatureVariable. Setters
 * for name, description, encoding, dataset type and projection forward to every existing child.
 * update hands each child its type's sub-patcher from a DatasetPatcher.
 */
package com.torrerio.iobjects.processes.variables;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.EncodeType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.utils.ReflectUtils;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * ClassName: DatasetVariable Description: 数据集变量。
 */
public class DatasetVariable extends AbstractDatasetVariable<Dataset> {

    /** 要素变量成员名 */
    public static final String MEMBER_FEATURE = "feature";

    /** 要素类型映射定义 (要素类型, 要素变量类型)*/
    private static final List<Tuple2<Class<? extends Dataset>, Class<? extends DatasetFeatureVariable>>> featureTypeMappings = new ArrayList<>();

    /** 要素变量映射 (要素类型, 要素变量)*/
    private final Map<Class<? extends Dataset>, DatasetFeatureVariable> featureVariables = new HashMap<>();

    /**
     * Declared feature type; it stays Dataset.class unless the feature definition's type equals a
     * mapped type exactly.
     */
    private Class<? extends Dataset> featureType = Dataset.class;

    /**
     * Null means no feature type is determined yet.
     */
    private DatasetFeatureVariable currentFeatureVariable = null;

    /** 静态初始化要素类型定义列表 */
    static {
        // List order matters: lookups take the first entry whose type matches.
        featureTypeMappings.add(new Tuple2<>(DatasetVectorVariable.FEATURE_TYPE, DatasetVectorVariable.class));
        featureTypeMappings.add(new Tuple2<>(DatasetImageVariable.FEATURE_TYPE, DatasetImageVariable.class));
        featureTypeMappings.add(new Tuple2<>(DatasetGridVariable.FEATURE_TYPE, DatasetGridVariable.class));
        featureTypeMappings.add(new Tuple2<>(DatasetMosaicVariable.FEATURE_TYPE, DatasetMosaicVariable.class));
    }

    /**
     * @param variableName 变量名
     * @param featureDataDefinition 要素数据定义
     */
    public DatasetVariable(String variableName, IDataDefinition<? extends Dataset> featureDataDefinition) {
        // Uses a generic Dataset definition for this variable and no default reference.
        this(variableName,
                ProcessManager.getDataDefinitionFactory().createDataDefinition(Dataset.class),
                featureDataDefinition, null);
    }

    /**
     * @param variableName 变量名
     * @param dataDefinition 数据处理类型定义
     * @param featureDataDefinition 要素数据定义
     * @param defaultReference 默认引用
     */
    public DatasetVariable(String variableName, IDataDefinition<Dataset> dataDefinition,
            IDataDefinition<? extends Dataset> featureDataDefinition, IReference<Dataset> defaultReference) {
        super(variableName, dataDefinition, defaultReference);
        // Children must exist before setValue(null) runs, because that call clears them and picks
        // the current child.
        initFeatureVariables(featureDataDefinition);
        setValue(null);
    }

    /**
     * 初始化要素变量
     * @param dataDefinition 要素数据定义
     */
    private void initFeatureVariables(IDataDefinition<? extends Dataset> dataDefinition) {
        // 判断并处理数据定义中的数据类型
        for (Tuple2<Class<? extends Dataset>, Class<? extends DatasetFeatureVariable>> tuple :
                featureTypeMappings) {
            // Exact equality: for a DatasetMosaic definition, featureType becomes DatasetMosaic
            // and its child is built from the given definition. A definition type outside the list
            // leaves featureType as Dataset.class.
            if (Objects.nonNull(dataDefinition) && dataDefinition.getType().equals(tuple.o1())) {
                // 创建当前要素变量初始值类型的要素变量
                this.featureType = tuple.o1();
                createFeatureVariable(tuple, dataDefinition);
            }
        }

        // 为当前要素类型的各个子类型一同创建要素变量
        featureTypeMappings.stream()
                .filter(t -> t.o1() != this.featureType && this.featureType.isAssignableFrom(t.o1()))
                .forEach(tuple -> createFeatureVariable(tuple, null));

        // Picks the child stored under featureType, or null if no child is stored under that key.
        setCurrentFeatureVariable((DatasetFeatureVariable) null);
    }

    private void createFeatureVariable(Tuple2<Class<? extends Dataset>,
            Class<? extends DatasetFeatureVariable>> tuple,
                                       IDataDefinition<? extends Dataset> dataDefinition) {
        // Children created without a definition get a default one for their mapped type.
        if (Objects.isNull(dataDefinition)) {
            dataDefinition = ProcessManager.getDataDefinitionFactory().createDataDefinition(tuple.o1());
        }
        // Uses the (DatasetVariable, IDataDefinition) constructor; a result that is not a
        // DatasetFeatureVariable, including null, registers nothing.
        Object instance = ReflectUtils.tryNewInstance(ReflectUtils.tryGetConstructor(tuple.o2(), DatasetVariable.class, IDataDefinition.class), this, dataDefinition);
        if (!(instance instanceof DatasetFeatureVariable)) {
            return;
        }
        ((DatasetFeatureVariable) instance).setOwner(this.getOwner());
        ((DatasetFeatureVariable) instance).setParentAndMember(this, MEMBER_FEATURE);
        // A second creation for the same type replaces the earlier child.
        featureVariables.put(tuple.o1(), (DatasetFeatureVariable) instance);
    }

    /**
     * 获取当前的要素变量
     * @return 返回当前的要素变量，为 null 时表示当前无确定要素类型
     */
    public DatasetFeatureVariable getFeatureVariable() {
        return currentFeatureVariable;
    }

    /**
     * 设定当前的要素变量
     * @param featureVariable 要设定的要素变量，为 null 时表示当前无确定要素类型
     */
    private void setCurrentFeatureVariable(DatasetFeatureVariable featureVariable) {
        if (Objects.isNull(featureVariable)) {
            // A null argument means fall back to the child for the declared featureType.
            this.currentFeatureVariable = featureVariables.getOrDefault(featureType, null);
        } else {
            this.currentFeatureVariable = featureVariable;
        }
    }

    /**
     * 获取要素变量
     * @param featureType 要素类型
     * @return 要素变量，若要素类型在类型映射表中没有登记，则返回 null
     */
    public DatasetFeatureVariable getFeatureVariable(Class<? extends Dataset> featureType) {
        // Any mapped type is created on demand, even one that is not a subtype of featureType; an
        // unmapped type returns null.
        if (featureVariables.containsKey(featureType)) {
            return featureVariables.get(featureType);
        }
        // 采用遍历方式，简化查找方法
        featureTypeMappings.stream().filter(t -> t.o1() == featureType)
                .findFirst()
                .ifPresent(tuple -> createFeatureVariable(tuple, null));
        return featureVariables.getOrDefault(featureType, null);
    }

    @Override
    public void setDatasetName(IReference<String> datasetName) {
        super.setDatasetName(datasetName);
        // Only children existing at this moment get the new name; a child created later through
        // getFeatureVariable(Class) does not.
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setDatasetName(datasetName);
        }
    }

    @Override
    public void setDatasetName(String datasetName) {
        super.setDatasetName(datasetName);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setDatasetName(datasetName);
        }
    }

    @Override
    public void setDescription(IReference<String> description) {
        super.setDescription(description);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setDescription(description);
        }
    }

    @Override
    public void setDescription(String description) {
        super.setDescription(description);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setDescription(description);
        }
    }

    @Override
    public void setEncodeType(IReference<EncodeType> encodeType) {
        super.setEncodeType(encodeType);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setEncodeType(encodeType);
        }
    }

    @Override
    public void setEncodeType(EncodeType encodeType) {
        super.setEncodeType(encodeType);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setEncodeType(encodeType);
        }
    }

    @Override
    public void setDatasetType(IReference<DatasetType> datasetType) {
        super.setDatasetType(datasetType);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setDatasetType(datasetType);
        }
    }

    @Override
    public void setDatasetType(DatasetType datasetType) {
        super.setDatasetType(datasetType);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setDatasetType(datasetType);
        }
    }

    @Override
    public void setPrjCoordSys(IReference<PrjCoordSys> prjCoordSys) {
        super.setPrjCoordSys(prjCoordSys);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setPrjCoordSys(prjCoordSys);
        }
    }

    @Override
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        super.setPrjCoordSys(prjCoordSys);
        for (DatasetFeatureVariable variable : featureVariables.values()) {
            variable.setPrjCoordSys(prjCoordSys);
        }
    }

    @Override
    public void inherit(IVariable<Dataset> variable) {
        // Non-DatasetVariable sources and self-inheritance are ignored.
        if (!(variable instanceof DatasetVariable)) {
            return;
        }
        if (variable == this) {
            return;
        }
        super.inherit(variable);
        DatasetVariable var = (DatasetVariable) variable;
        DatasetFeatureVariable featureVar = var.getFeatureVariable();
        if (Objects.nonNull(featureVar)) {
            Class<? extends Dataset> varFeatureType = featureVar.getFeatureType();
            // The old current child is cleared before the current child is switched.
            Optional.ofNullable(this.currentFeatureVariable)
                    .ifPresent(it -> it.setValue(null));
            // For example, if this featureType is Dataset and the source's current child is the
            // mosaic one, this switches to its own mosaic child and inherits into it. If
            // featureType is DatasetVector and the source holds an image, it falls back to the
            // default child and clears the reference.
            if (this.featureType.isAssignableFrom(varFeatureType)) {
                this.currentFeatureVariable = getFeatureVariable(varFeatureType);
                Optional.ofNullable(this.currentFeatureVariable)
                        .ifPresent(it -> it.inherit(featureVar));
            } else {
                setCurrentFeatureVariable((DatasetFeatureVariable) null);
                setReference(null);
            }
        } else {
            // The source has no current child, so this one is cleared and reset to the default.
            Optional.ofNullable(this.currentFeatureVariable)
                    .ifPresent(it -> it.setValue(null));
            setCurrentFeatureVariable((DatasetFeatureVariable) null);
        }
    }

    @Override
    public void merge(IVariable<Dataset>... variables) {
        // With no variables, nothing is merged.
        if (ArrayUtil.isEmpty(variables)) {
            return;
        }
        for (Tuple2<Class<? extends Dataset>, Class<? extends DatasetFeatureVariable>> type:
                featureTypeMappings) {
            // Because getFeatureVariable builds children on demand, merging creates a child for
            // every mapped type that can be constructed.
            DatasetFeatureVariable currentFeatureVariable = getFeatureVariable(type.o1());
            if (Objects.isNull(currentFeatureVariable)) {
                continue;
            }
            List<DatasetFeatureVariable> featureVariables = new ArrayList<>();
            // Entries that are not DatasetVariable are skipped; each type's children are merged
            // separately from the others.
            for (IVariable<Dataset> var : variables) {
                if (var instanceof DatasetVariable) {
                    DatasetVariable datasetVar = (DatasetVariable) var;
                    featureVariables.add(datasetVar.getFeatureVariable(type.o1()));
                }
            }
            if (CollUtil.isNotEmpty(featureVariables)) {
                currentFeatureVariable.merge(featureVariables.toArray(new DatasetFeatureVariable[0]));
            }
        }
    }

    @Override
    protected IVariable locateMemberInternal(String member, String ownerId, String variableName) {
        // Only the "feature" member resolves, and it gives the current child, which may be null.
        if (StringUtils.stringEquals(MEMBER_FEATURE, member, false)) {
            return this.currentFeatureVariable;
        }
        return null;
    }

    @Override
    public void setValue(Dataset value) {
        super.setValue(value);
        // Null clears every child and restores the default current child.
        if (Objects.isNull(value)) {
            for (DatasetFeatureVariable var : featureVariables.values()) {
                var.setValue(null);
            }
            setCurrentFeatureVariable((DatasetFeatureVariable) null);
        } else if (this.featureType.isAssignableFrom(value.getClass())) {
            Class<? extends Dataset> valueType = Dataset.class;
            for (Tuple2<Class<? extends Dataset>, Class<? extends DatasetFeatureVariable>> tuple :
                    featureTypeMappings) {
                // Matching uses the exact runtime class. A class equal to no mapped type keeps
                // Dataset.class, whose lookup falls back to the default child.
                if (tuple.o1().equals(value.getClass())) {
                    valueType = tuple.o1();
                    break;
                }
            }
            // For a DatasetMosaic value, the mosaic child becomes current and receives the value,
            // which it then spreads to its own members.
            setCurrentFeatureVariable(getFeatureVariable(valueType));
            if (Objects.nonNull(this.currentFeatureVariable)) {
                this.currentFeatureVariable.setValue(value);
            }
        }
    }

    @Override
    public void update(IVariablePatcher<Dataset> patcher) {
        // A patcher of any other type is ignored, including the base-class update.
        if (!(patcher instanceof DatasetPatcher)) {
            return;
        }
        super.update(patcher);
        DatasetPatcher datasetPatcher = (DatasetPatcher) patcher;
        // Only children that already exist are patched; a child whose type has no sub-patcher is
        // skipped.
        for (Map.Entry<Class<? extends Dataset>, DatasetFeatureVariable> row :
                featureVariables.entrySet()) {
            DatasetFeaturePatcher featurePatcher = datasetPatcher.getFeaturePatcher(row.getKey());
            if (Objects.nonNull(featurePatcher)) {
                row.getValue().update(featurePatcher);
            }
        }
    }

    /**
     * 选择合适的要素变量
     * @param featureType 要素类型
     */
    void selectFeatureVariable(Class<? extends Dataset> featureType) {
        // Called from DatasetPatcher.editOnUpdating. An unmapped type leaves the current child
        // unchanged, and a mapped type may create its child first.
        Optional.ofNullable(getFeatureVariable(featureType))
                .ifPresent(t -> this.currentFeatureVariable = t);
    }

    public IVariablePatcher<Dataset> newPatcher() {
        // The patcher's source is this variable, which is the type DatasetPatcher.getSource casts
        // to.
        return new DatasetPatcher(this);
    }
}
