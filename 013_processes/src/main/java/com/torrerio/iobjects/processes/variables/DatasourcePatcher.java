/*
 * Collects dataset variables to be added to a DatasourceVariable without touching that variable's
 * own dataset list. Each newDataset method asks the source variable to build a vector, grid or
 * image dataset variable. It then stamps the variable with the patcher's owner and keeps it in a
 * local list, while addDataset records a given variable as is. DatasourceVariable.update later
 * reads getDatasets and merges each entry into its own list, so patched datasets reach the source
 * only once update runs.
 */
package com.torrerio.iobjects.processes.variables;

import com.torrerio.data.Datasource;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.impls.AbstractVariablePatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link com.torrerio.data.Datasource}类型变量对象补丁类。
 * 以补丁的方式给该变量对象添加属性信息，便于管理。
 */
public class DatasourcePatcher extends AbstractVariablePatcher<Datasource> {

    /**
     * Dataset variables gathered by this patcher in insertion order; nothing here removes entries
     * or filters duplicates.
     */
    private final List<DatasetVariable> datasets;

    public DatasourcePatcher(IVariable<Datasource> source) {
        super(source);
        // Rejecting every other source type here is what lets getSource cast without any further
        // check.
        if (!(source instanceof DatasourceVariable)) {
            throw new IllegalArgumentException("Source must be instance of DatasourceVariable.");
        }
        datasets = new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DatasourceVariable getSource() {
        return (DatasourceVariable) super.getSource();
    }

    /**
     * 添加矢量数据集的变量对象。变量名为空时，不添加。
     *
     * @param variableName 待添加的变量名称。
     * @return 新建的数据集变量对象；变量名为空时返回 null。
     */
    public DatasetVariable newDatasetVector(String variableName) {
        return newDatasetVector(variableName, null);
    }

    /**
     * 添加矢量数据集的数据对象。变量名为空时，不添加。
     *
     * @param variableName 待添加的变量名称。
     * @param datasetName  待添加的数据集名称。
     * @return 新建的数据集变量对象；变量名为空时返回 null。
     */
    public DatasetVariable newDatasetVector(String variableName, String datasetName) {
        // A null or empty name skips creation entirely, e.g. newDatasetVector("", "roads") returns
        // null and the list stays unchanged.
        if (StringUtils.isNullOrEmpty(variableName)) {
            return null;
        }
        // The source only builds the variable and does not add it to its own datasets; only this
        // patcher holds it until update merges it.
        DatasetVariable variable = getSource().newDatasetVector(variableName, datasetName);
        // The owner comes from the patcher, and mergeDataset later matches existing datasets by
        // owner and variable name, so this decides which entry a merge updates.
        variable.setOwner(getOwner());
        datasets.add(variable);
        return variable;
    }

    /**
     * 添加栅格数据集的变量对象。变量名为空时，不添加。
     *
     * @param variableName 待添加的变量名称。
     * @return 新建的数据集变量对象；变量名为空时返回 null。
     */
    public DatasetVariable newDatasetGrid(String variableName) {
        return newDatasetGrid(variableName, null);
    }

    /**
     * 添加栅格数据集的数据对象。变量名为空时，不添加。
     *
     * @param variableName 待添加的变量名称。
     * @param datasetName  待添加的数据集名称。
     * @return 新建的数据集变量对象；变量名为空时返回 null。
     */
    public DatasetVariable newDatasetGrid(String variableName, String datasetName) {
        if (StringUtils.isNullOrEmpty(variableName)) {
            return null;
        }
        DatasetVariable variable = getSource().newDatasetGrid(variableName, datasetName);
        variable.setOwner(getOwner());
        datasets.add(variable);
        return variable;
    }

    /**
     * 添加影像数据集的变量对象。变量名为空时，不添加。
     *
     * @param variableName 待添加的变量名称。
     * @return 新建的数据集变量对象；变量名为空时返回 null。
     */
    public DatasetVariable newDatasetImage(String variableName) {
        return newDatasetImage(variableName, null);
    }

    /**
     * 添加影像据集的数据对象。变量名为空时，不添加。
     *
     * @param variableName 待添加的变量名称。
     * @param datasetName  待添加的数据集名称。
     * @return 新建的数据集变量对象；变量名为空时返回 null。
     */
    public DatasetVariable newDatasetImage(String variableName, String datasetName) {
        if (StringUtils.isNullOrEmpty(variableName)) {
            return null;
        }
        DatasetVariable variable = getSource().newDatasetImage(variableName, datasetName);
        variable.setOwner(getOwner());
        datasets.add(variable);
        return variable;
    }

    /**
     * 添加数据集变量对象。
     *
     * @param datasetVariable 待添加的数据集变量对象。
     */
    public void addDataset(DatasetVariable datasetVariable) {
        // Unlike the newDataset methods, no owner is set and null is not rejected; mergeDataset
        // skips null entries when the patch is applied.
        datasets.add(datasetVariable);
    }

    /**
     * 获取补丁类中保存的所有数据集。
     *
     * @return 数据集变量数组。
     */
    public DatasetVariable[] getDatasets() {
        // Returns a fresh array, so callers changing it do not alter this patcher's list.
        return datasets.toArray(new DatasetVariable[0]);
    }

}
