/*
 * Models a Datasource as a workflow variable with three simple members (alias, engine type,
 * projected coordinate system) and a list of dataset variables. The dataset list is a lazy cache:
 * getDatasetVariables fills it from the datasource reference's value the first time it is found
 * empty with a ready value, and setValue empties it again. Dataset variables arrive by three
 * routes: loading from a real datasource through bindDataset, merging from a patcher in update,
 * and merging from another DatasourceVariable in inherit. mergeDataset matches by owner and
 * variable name, so repeated merges update one entry instead of adding another. Each new dataset
 * variable gets a DatasetReference that looks its dataset up by name in this datasource.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.parameters.IDataDefinition;
import com.torrerio.sps.core.workflow.AbstractVariable;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.ConstantValueReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * {@link com.torrerio.data.Datasource}类型变量对象。
 * 该变量对象成员变量包括
 * 1. 别名[String]
 * 2. 引擎类型[EngineType]
 * 3. 投影坐标系统[PrjCoordSys]
 * 4. 数据集[DatasetVariable]
 */
public class DatasourceVariable extends AbstractVariable<Datasource> {

    //region Members
    public static final String MEMBER_ENGINE_TYPE = "engineType";
    public static final String MEMBER_ALIAS = "alias";
    public static final String MEMBER_PRJCOORDSYS = "prjCoordSys";
    /**
     * Member name shared by every dataset variable; locateMember tells them apart by owner id and
     * variable name.
     */
    public static final String MEMBER_DATASET = "dataset";
    //endregion

    private IVariable<EngineType> engineType;
    private IVariable<String> alias;
    private IVariable<PrjCoordSys> prjCoordSys;
    /**
     * Cache of dataset variables; read it through getDatasetVariables so the lazy load runs,
     * except inside bindDataset.
     */
    private List<DatasetVariable> datasets;


    public DatasourceVariable(String variableName, IDataDefinition<Datasource> dataDefinition) {
        this(variableName, dataDefinition, null);
    }

    public DatasourceVariable(String variableName, IDataDefinition<Datasource> dataDefinition, IReference<Datasource> defaultReference) {
        super(variableName, dataDefinition, defaultReference);
        this.datasets = new ArrayList<>();
        // Each member is built from a Datasource getter name plus a display label from
        // ProcessesProperties, then attached to this variable under its member name so
        // locateMember can return it.
        this.alias = newStringFieldVariable("getAlias", MEMBER_ALIAS, ProcessesProperties.getString("String_Name"));
        this.alias.setParentAndMember(this, MEMBER_ALIAS);
        this.engineType = newSimpleFieldVariable(EngineType.class, "getEngineType", MEMBER_ENGINE_TYPE, ProcessesProperties.getString("String_EngineType"));
        this.engineType.setParentAndMember(this, MEMBER_ENGINE_TYPE);
        this.prjCoordSys = newSimpleFieldVariable(PrjCoordSys.class, "getPrjCoordSys", MEMBER_PRJCOORDSYS, ProcessesProperties.getString("String_PrjCoordSys"));
        this.prjCoordSys.setParentAndMember(this, MEMBER_PRJCOORDSYS);
    }

    //不检查传入值与当前数据对象的关系，仅清空已缓存的数据集变量
    @Override
    public void setValue(Datasource value) {
        // The cache is dropped after the base value changes, so the next read rebuilds it from the
        // reference if that is ready; the old dataset variables are discarded, not rebound.
        super.setValue(value);
        datasets.clear();
    }

    /**
     * {@inheritDoc}
     * @param variable 被继承的变量对象。
     */
    @Override
    public void inherit(IVariable<Datasource> variable) {
        // Anything that is not a DatasourceVariable, or this same object, is ignored, so
        // inheriting from itself cannot empty the dataset list.
        if (!(variable instanceof DatasourceVariable)) {
            return;
        }
        if (variable == this) {
            return;
        }

        super.inherit(variable);

        // Each simple member inherits from its counterpart in the source variable.
        engineType.inherit(((DatasourceVariable)variable).getEngineType());
        alias.inherit(((DatasourceVariable)variable).getAlias());
        prjCoordSys.inherit(((DatasourceVariable)variable).getPrjCoordSys());

        // 合并源变量的数据集，并移除未被合并的数据集
        Set<DatasetVariable> mergedDatasets = new HashSet<>();
        // Example: with local datasets A and B and source datasets B and C, B is merged into the
        // local B, C is created and appended, and A is removed by the loop below, leaving B and C.
        DatasetVariable[] sourceDatasets = ((DatasourceVariable) variable).getDatasets();
        // This is the same list object that mergeDataset appends to, so datasets created during
        // the merge are in mergedDatasets and survive the removal loop.
        List<DatasetVariable> datasetVariables = getDatasetVariables();
        for (DatasetVariable sourceDataset : sourceDatasets) {
            DatasetVariable merged = mergeDataset(sourceDataset);
            if (merged != null) {
                mergedDatasets.add(merged);
            }
        }

        // Walking backwards keeps the indices of entries not yet visited stable while entries are
        // removed.
        for (int i = datasetVariables.size() - 1; i >= 0; i--) {
            if (!mergedDatasets.contains(datasetVariables.get(i))) {
                datasetVariables.remove(i);
            }
        }
    }

    /**
     * Synchronized so two threads cannot both see an empty cache and load it twice. If the
     * reference is null, not ready or yields null, the list stays empty and the next call tries
     * again.
     */
    private synchronized List<DatasetVariable> getDatasetVariables() {
        if (datasets.isEmpty()) {
            Optional.ofNullable(getReference())
                    .filter(IReference::isValueReady)
                    .map(IReference::getRefValue)
                    .ifPresent(this::loadDatasets);
        }
        return datasets;
    }

    private void loadDatasets(Datasource datasource) {
        // Collects into a separate list and appends at the end, so the field stays empty while
        // bindDataset runs; null datasets are skipped.
        List<DatasetVariable> loaded = new ArrayList<>();
        if (datasource != null) {
            int count = datasource.getDatasets().getCount();
            for (int i = 0; i < count; i++) {
                DatasetVariable variable = bindDataset(datasource.getDatasets().get(i));
                if (variable != null) {
                    loaded.add(variable);
                }
            }
        }
        datasets.addAll(loaded);
    }

    /**
     * 获取别名变量。
     *
     * @return 别名变量。
     */
    public IVariable<String> getAlias() {
        return this.alias;
    }

    /**
     * 设置别名变量引用。
     *
     * @param alias 变量引用。
     */
    public void setAlias(IReference<String> alias) {
        trySetReference(this.alias, alias);
    }

    /**
     * 设置别名变量常量引用。
     *
     * @param alias 名称。
     */
    public void setAlias(String alias) {
        trySetReference(this.alias, alias);
    }

    /**
     * 获取引擎类型变量。
     *
     * @return 引擎类型变量。
     */
    public IVariable<EngineType> getEngineType() {
        return this.engineType;
    }

    /**
     * 设置引擎类型变量引用。
     *
     * @param engineType 变量引用。
     */
    public void setEngineType(IReference<EngineType> engineType) {
        trySetReference(this.engineType, engineType);
    }

    /**
     * 设置引擎类型变量常量引用。
     *
     * @param engineType 常量。
     */
    public void setEngineType(EngineType engineType) {
        trySetReference(this.engineType, engineType);
    }

    /**
     * 获取投影坐标系统变量。
     *
     * @return 投影坐标系统变量。
     */
    public IVariable<PrjCoordSys> getPrjCoordSys() {
        return this.prjCoordSys;
    }

    /**
     * 设置投影坐标系统变量引用。
     *
     * @param prjCoordSys 变量引用。
     */
    public void setPrjCoordSys(IReference<PrjCoordSys> prjCoordSys) {
        trySetReference(this.prjCoordSys, prjCoordSys);
    }

    /**
     * 设置投影坐标系统变量常量引用。
     *
     * @param prjCoordSys 常量。
     */
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        trySetReference(this.prjCoordSys, prjCoordSys);
    }

    /**
     * 返回指定索引位置处的数据集变量对象。
     *
     * @param index 数据集变量对象的索引。
     * @return 返回指定索引位置处的数据集变量对象。
     */
    public DatasetVariable getDataset(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to size minus 1 of the loaded
        // list.
        return getDatasetVariables().get(index);
    }

    /**
     * 获得数据源中的数据集的数量。
     * 如果没有数据集,则返回值为 0，否则根据情况返回 1、2、3 等。 默认为 0.
     *
     * @return 数据集的数量。
     */
    public int getDatasetCount() {
        // With a ready reference the count comes from the real datasource and can differ from the
        // number of dataset variables, e.g. after patched datasets were merged in; a ready
        // reference whose value is null counts as 0.
        if (getReference() != null && getReference().isValueReady()) {
            return Optional.ofNullable(getReference().getRefValue())
                    .map(Datasource::getDatasets)
                    .map(Datasets::getCount)
                    .orElse(0);
        }
        // Otherwise the cached variables are counted, which runs the lazy load first.
        return getDatasetVariables().size();
    }

    /**
     * 获取待构造数据源对象数据集变量数组。
     *
     * @return 数据集变量数组。
     */
    public DatasetVariable[] getDatasets() {
        // Returns a copy, so callers cannot change the cache through the array.
        return getDatasetVariables().toArray(new DatasetVariable[0]);
    }

    /**
     * 创建新的数据集矢量变量对象。
     *
     * @param variableName 变量名称。
     * @param datasetName  数据集名称。
     */
    public DatasetVariable newDatasetVector(String variableName, String datasetName) {

        // A null dataset name becomes a null reference rather than a constant holding null.
        return newDatasetVector(variableName, Optional.ofNullable(datasetName)
                .map(ConstantValueReference::new)
                .orElse(null));
    }

    /**
     * 创建新的数据集矢量变量对象。
     * 使用变量名称和数据集名称变量创建。数据集名称变量可以使用其他变量的名称，
     * 设置该变量，可以联动。
     *
     * @param variableName          变量名称。
     * @param datasetNameReference  数据集名引用。
     */
    public DatasetVariable newDatasetVector(String variableName, IReference<String> datasetNameReference) {
        // The cast drops the generic type so the factory's definition fits the constructor. The
        // default reference resolves a DatasetVector of that name from this datasource. No owner
        // is set and the variable is not added to the list here; mergeDataset and bindDataset do
        // that.
        DatasetVariable variable = new DatasetVariable(variableName, (IDataDefinition) ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetVector.class));
        variable.setDatasetName(datasetNameReference);
        variable.setDefaultReference(new DatasetReference(variable, DatasetVector.class));
        return variable;
    }

    /**
     * 创建新的数据集影像变量对象。
     *
     * @param variableName 变量名称。
     * @param datasetName  数据集名称。
     */
    public DatasetVariable newDatasetImage(String variableName, String datasetName) {

        return newDatasetImage(variableName, Optional.ofNullable(datasetName)
                .map(ConstantValueReference::new)
                .orElse(null));
    }

    /**
     * 创建新的数据集影像变量对象。
     * 使用变量名称和数据集名称变量创建。数据集名称变量可以使用其他变量的名称，
     * 设置该变量，可以联动。
     *
     * @param variableName          变量名称。
     * @param datasetNameReference  数据集名引用。
     */
    public DatasetVariable newDatasetImage(String variableName, IReference<String> datasetNameReference) {
        // Same steps as the vector case, but the default reference only accepts a DatasetImage.
        DatasetVariable variable = new DatasetVariable(variableName, (IDataDefinition) ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetImage.class));
        variable.setDatasetName(datasetNameReference);
        variable.setDefaultReference(new DatasetReference(variable, DatasetImage.class));
        return variable;
    }

    /**
     * 创建新的数据集栅格变量对象。
     *
     * @param variableName 变量名称。
     * @param datasetName  数据集名称。
     */
    public DatasetVariable newDatasetGrid(String variableName, String datasetName) {

        return newDatasetGrid(variableName, Optional.ofNullable(datasetName)
                .map(ConstantValueReference::new)
                .orElse(null));
    }

    /**
     * 创建新的数据集栅格变量对象。
     * 使用变量名称和数据集名称变量创建。数据集名称变量可以使用其他变量的名称，
     * 设置该变量，可以联动
     *
     * @param variableName          变量名称。
     * @param datasetNameReference  数据集名引用。
     */
    public DatasetVariable newDatasetGrid(String variableName, IReference<String> datasetNameReference) {
        // Same steps again, with DatasetGrid as the accepted type.
        DatasetVariable variable = new DatasetVariable(variableName, (IDataDefinition) ProcessManager.getDataDefinitionFactory().createDataDefinition(DatasetGrid.class));
        variable.setDatasetName(datasetNameReference);
        variable.setDefaultReference(new DatasetReference(variable, DatasetGrid.class));
        return variable;
    }

    /**
     * 创建新的默认数据集变量对象，默认为Dataset基类。
     *
     * @param variableName 变量名称。
     * @param datasetName  数据集名称。
     */
    public DatasetVariable newDefaultDataset(String variableName, String datasetName) {

        return newDefaultDataset(variableName, Optional.ofNullable(datasetName)
                .map(ConstantValueReference::new)
                .orElse(null));
    }

    /**
     * 创建新的默认数据集变量对象。
     * 使用变量名称和数据集名称变量创建。数据集名称变量可以使用其他变量的名称，
     * 设置该变量，可以联动。
     *
     * @param variableName          变量名称。
     * @param datasetNameReference  数据集名引用。
     */
    public DatasetVariable newDefaultDataset(String variableName, IReference<String> datasetNameReference) {
        // No data definition is passed here, and the default reference accepts any Dataset.
        DatasetVariable variable = new DatasetVariable(variableName, null);
        variable.setDatasetName(datasetNameReference);
        variable.setDefaultReference(new DatasetReference(variable, Dataset.class));
        return variable;
    }

    @Override
    public IVariable locateMember(String member, String ownerId, String variableName) {
        // Simple members are matched by member name alone; ownerId and variableName only matter
        // for datasets.
        if (StringUtils.stringEquals(MEMBER_ALIAS, member, false)) {
            return getAlias();
        }
        if (StringUtils.stringEquals(MEMBER_ENGINE_TYPE, member, false)) {
            return getEngineType();
        }
        if (StringUtils.stringEquals(MEMBER_PRJCOORDSYS, member, false)) {
            return getPrjCoordSys();
        }
        if (StringUtils.stringEquals(MEMBER_DATASET, member, false)) {
            // Returns the first dataset variable with the given owner and variable name; if none
            // matches, control falls through to null.
            for (AbstractDatasetVariable variable : getDatasetVariables()) {
                if (isSameOwner(variable, ownerId) && StringUtils.stringEquals(variable.getVariableName(), variableName, false)) {
                    return variable;
                }
            }
        }
        return null;
    }

    @Override
    public void update(IVariablePatcher<Datasource> patcher) {
        // Only a DatasourcePatcher carries datasets, and other patchers are ignored. A patched
        // variable whose owner and name match an existing one updates that one instead of adding a
        // duplicate.
        if (!(patcher instanceof DatasourcePatcher)) {
            return;
        }
        DatasetVariable[] datasets = ((DatasourcePatcher) patcher).getDatasets();
        for (DatasetVariable variable : datasets) {
            mergeDataset(variable);
        }
    }

    /**
     * Returns the local variable that now stands for the given one. That is the same object if it
     * is already in the list, or an existing one with the same owner and variable name after it
     * inherits from the given one. Otherwise it is a new copy appended to the list; null input
     * gives null.
     */
    private DatasetVariable mergeDataset(DatasetVariable variable) {
        if (variable == null) {
            return null;
        }
        List<DatasetVariable> datasetVariables = getDatasetVariables();
        if (datasetVariables.contains(variable)) {
            return variable;
        }
        for (DatasetVariable existing : datasetVariables) {
            // The owner is compared by reference, not by equals.
            if (existing.getOwner() == variable.getOwner() && StringUtils.stringEquals(existing.getVariableName(), variable.getVariableName(), false)) {
                existing.inherit(variable);
                return existing;
            }
        }

        // 未找到，则新建一个
        DatasetVariable created;
        // The copy's kind follows the given variable's feature variable, so a vector stays a
        // vector and anything unmatched becomes a default dataset; the copy is given the same
        // dataset-name reference.
        if (variable.getFeatureVariable() instanceof DatasetVectorVariable) {
            created = newDatasetVector(variable.getVariableName(), variable.getDatasetName().getReference());
        } else if (variable.getFeatureVariable() instanceof DatasetGridVariable) {
            created = newDatasetGrid(variable.getVariableName(), variable.getDatasetName().getReference());
        } else if (variable.getFeatureVariable() instanceof DatasetImageVariable) {
            created = newDatasetImage(variable.getVariableName(), variable.getDatasetName().getReference());
        } else {
            created = newDefaultDataset(variable.getVariableName(), variable.getDatasetName().getReference());
        }
        // The owner is set before inherit, and the copy is attached under MEMBER_DATASET so
        // locateMember can find it.
        created.setOwner(variable.getOwner());
        created.inherit(variable);
        created.setParentAndMember(this, MEMBER_DATASET);
        datasetVariables.add(created);
        return created;
    }

    /**
     * Returns a dataset variable holding the given dataset. It reuses a cached one with this
     * variable's owner whose variable name matches the dataset name, or else creates one named
     * after the dataset.
     */
    private DatasetVariable bindDataset(Dataset dataset) {
        if (dataset == null) {
            return null;
        }
        DatasetVariable result = null;
        // Reads the field directly, because calling getDatasetVariables while the cache is empty
        // would start another load from inside loadDatasets.
        for (DatasetVariable existing : datasets) {
            if (existing.getOwner() == getOwner() && StringUtils.stringEquals(dataset.getName(), existing.getVariableName(), false)) {
                result = existing;
                break;
            }
        }
        if (result == null) {
            if (dataset instanceof DatasetVector) {
                // The variable name and the dataset name are both the dataset's own name, e.g. a
                // dataset named roads gives a variable roads whose reference looks up roads.
                result = newDatasetVector(dataset.getName(), dataset.getName());
            } else if (dataset instanceof DatasetGrid) {
                result = newDatasetGrid(dataset.getName(), dataset.getName());
            } else if (dataset instanceof DatasetImage) {
                result = newDatasetImage(dataset.getName(), dataset.getName());
            } else {
                result = newDefaultDataset(dataset.getName(), dataset.getName());
            }
            result.setOwner(getOwner());
            result.setParentAndMember(this, MEMBER_DATASET);
        }
        // The dataset becomes the value in both the reuse and the create case.
        result.setValue(dataset);
        return result;
    }

    @Override
    public IVariablePatcher<Datasource> newPatcher() {
        return new DatasourcePatcher(this);
    }

    /**
     * 按数据集名称从当前数据源中取得指定类型数据集的引用。
     */
    class DatasetReference implements IReference<Dataset> {
        /**
         * Variable whose dataset-name reference supplies the name that is looked up.
         */
        private final DatasetVariable datasetVariable;
        /**
         * Checked by instance in resolveDataset, so a subclass instance also matches.
         */
        private final Class datasetClass;

        public DatasetReference(DatasetVariable datasetVariable, Class datasetClass) {
            Objects.requireNonNull(datasetVariable);
            Objects.requireNonNull(datasetClass);
            this.datasetVariable = datasetVariable;
            this.datasetClass = datasetClass;
        }

        @Override
        public boolean isValueReady() {
            // Readiness only reflects the datasource reference; the dataset name is checked in
            // resolveDataset, so a ready reference can still resolve to null.
            IReference reference = DatasourceVariable.this.getReference();
            return reference != null && reference.isValueReady();
        }

        public Dataset resolveDataset() {
            // Returns null unless the datasource reference and the dataset-name reference are both
            // present and ready.
            if (!isValueReady()
                    || datasetVariable.getDatasetName() == null
                    || datasetVariable.getDatasetName().getReference() == null
                    || !datasetVariable.getDatasetName().getReference().isValueReady()) {
                return null;
            }

            Datasource refValue = DatasourceVariable.this.getReference().getRefValue();
            if (refValue == null) {
                return null;
            }
            String datasetName = datasetVariable.getDatasetName().getReference().getRefValue();
            Dataset dataset = refValue.getDatasets().get(datasetName);
            // A dataset with the right name but not of the requested class is treated as absent.
            if (dataset == null || !datasetClass.isInstance(dataset)) {
                return null;
            }
            return dataset;
        }

        @Override
        public Dataset getRefValue() {
            // Resolves again on every call; nothing is cached here.
            return resolveDataset();
        }
    }
}
