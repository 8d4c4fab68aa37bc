/*
 * Fills the "dataset" output variable from a dataset opened directly through connection
 * information. The patch only runs when the patcher is a DatasetPatcher. The connection string
 * comes from the "dataConnInfo" input variable and is parsed into a parameter map, and a
 * datasource is opened from it. The dataset named by the map's "dataset" entry is wrapped in a
 * temporary DatasetVariable for the patcher to clone. If any step yields nothing, the patch is
 * skipped without error.
 */
package com.torrerio.iobjects.processes.data.variablecontext;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.sps.core.parameters.DataDefinitionFactory;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.core.workflow.IVariableEditor;
import com.torrerio.sps.core.workflow.IVariablePatcher;
import com.torrerio.sps.core.workflow.VariableFactoryManager;

import java.util.Map;
import java.util.Optional;

/**
 * 修补dataset值时，dataset存在直接打开的情况
 */
public class OpenDatasetDirectlyHandler implements IProcessVariableContextHandler {

    /**
     * 输出数据集名称
     */
    public static final String OUTPUT_DATASET = "dataset";

    /**
     * 数据源连接信息
     */
    public static final String INPUT_DATACONNINFO = "dataConnInfo";

    /**
     * 临时数据集关键字
     */
    public static final String KEY_TMP_DATASET = "tmpDataset_";

    @Override
    public void handle(IProcessVariableContextEditor editor) {
        // The anonymous editor captures the context editor so the patch step can read the
        // context's input variables.
        IVariableEditor variableEditor = new IVariableEditor() {

            @Override
            public void edit(IVariablePatcher patcher) {
                // Patchers of any other type leave the output untouched.
                if (patcher instanceof DatasetPatcher) {
                    loadDatasetFromConnInfo(editor, (DatasetPatcher)patcher);
                }

            }

            @Override
            public boolean isReEdit() {
                return true;
            }
        };
        // The editor is bound only to the output named "dataset", the same key later used to read
        // the dataset name from the parsed map.
        editor.editOutputVariable(OUTPUT_DATASET, variableEditor);
    }

    /**
     * 根据数据连接信息字符串加载数据集
     */
    private void loadDatasetFromConnInfo(IProcessVariableContextEditor editor, DatasetPatcher patcher) {
        // Each step of the chain empties the Optional when the input variable is absent, has no
        // reference, its value is not a String, or the string is empty. In those cases the lambda
        // never runs.
        Optional.ofNullable(editor.getProcessVariableContext().getInputVariable(INPUT_DATACONNINFO))
            .map(IVariable::getReference).map(IReference::getRefValue).filter(String.class::isInstance)
            .map(String.class::cast).filter(StringUtils::isNotNullOrEmpty)
            .ifPresent(connInfoString -> {
                // 解析数据库连接信息参数
                Map connInfo = InputParamsTools.convertParamsCommand(connInfoString);
                // 换成数据库连接信息对象
                DatasourceConnectionInfo connectionInfo = DatasourceUtils.getDatasourceConnectionInfo(connInfo);
                if (connectionInfo == null) {
                    return;
                }
                Datasource datasource = new Datasource(connectionInfo.getEngineType());
                // Returning here comes before the try block, so close is reached only once open
                // has succeeded.
                if (!datasource.open(connectionInfo)) {
                    return;
                }
                String datasetName = (String) connInfo.get(OUTPUT_DATASET);
                try {
                    Dataset dataset = datasource.getDatasets().get(datasetName);
                    if (dataset == null) {
                        return;
                    }
                    // 创建变量，主要用于复制数据集
                    IVariable variable = VariableFactoryManager.instance().createVariable(KEY_TMP_DATASET + datasetName,
                            DataDefinitionFactory.instance().createDataDefinition(dataset.getClass()));
                    if (!(variable instanceof DatasetVariable)) {
                        return;
                    }
                    ((DatasetVariable)variable).setValue(dataset);
                    // 修补
                    patcher.cloneFromVariable((DatasetVariable)variable);
                } catch (Exception e) {
                    // Exceptions are logged and not rethrown, so a failure simply leaves the
                    // output unpatched.
                    LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
                } finally {
                    // Closing happens after cloneFromVariable returns, so the clone is taken while
                    // the datasource is still open.
                    datasource.close();
                }
            });
    }
}
