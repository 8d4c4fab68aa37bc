/*
 * Lets a dataset iterator's output variable describe a real dataset at design time. handle
 * registers an editor on the iteratorResult output. When that editor receives a DatasetPatcher,
 * cloneFirstDataset reads the datasource path, name pattern and supported types from the input
 * variables, opens the datasource, takes the first matching dataset, wraps it in a DatasetVariable
 * and has the patcher clone from it. Any failure leaves the patcher untouched.
 */
package com.torrerio.iobjects.processes.variablecontext;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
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

import java.util.List;
import java.util.Optional;

/**
 * 数据集迭代器的变量处理：按迭代的数据源、名称通配与类型取得第一个数据集，
 * 迭代结果变量克隆其结构，使后续工具在设计时即可使用其字段等信息。
 */
public class DatasetIteratorHandler implements IProcessVariableContextHandler {

    /** 迭代结果 */
    public static final String OUTPUT_ITERATOR_RESULT = "iteratorResult";

    /** 数据源路径或连接信息 */
    public static final String INPUT_DATASOURCE_PATH = "datasourcePath";

    /** 数据集名称通配 */
    public static final String INPUT_PATTERN = "pattern";

    /** 支持的数据集类型 */
    public static final String INPUT_SUPPORT_TYPES = "supportTypes";

    /** 临时数据集变量名前缀 */
    public static final String KEY_TMP_DATASET = "tmpDataset_";

    @Override
    public void handle(IProcessVariableContextEditor editor) {
        editor.editOutputVariable(OUTPUT_ITERATOR_RESULT, new IVariableEditor() {

            @Override
            public void edit(IVariablePatcher patcher) {
                // Other patcher types are ignored, so only dataset outputs get a template.
                if (patcher instanceof DatasetPatcher) {
                    cloneFirstDataset(editor, (DatasetPatcher) patcher);
                }
            }

            @Override
            public boolean isReEdit() {
                return true;
            }
        });
    }

    /**
     * Any link in the chain may be null: a missing input variable, reference or reference value
     * all give null.
     */
    private static Object inputValue(IProcessVariableContextEditor editor, String inputName) {
        return Optional.ofNullable(editor.getProcessVariableContext().getInputVariable(inputName))
                .map(IVariable::getReference).map(IReference::getRefValue).orElse(null);
    }

    private void cloneFirstDataset(IProcessVariableContextEditor editor, DatasetPatcher patcher) {
        Object path = inputValue(editor, INPUT_DATASOURCE_PATH);
        // Anything other than a non-empty string, including a value of another type, stops here
        // without touching the patcher.
        if (!(path instanceof String) || StringUtils.isNullOrEmpty((String) path)) {
            return;
        }
        Object pattern = inputValue(editor, INPUT_PATTERN);
        Object supportTypes = inputValue(editor, INPUT_SUPPORT_TYPES);
        try {
            Datasource datasource = DatasourceUtils.tryOpenDatasource(DatasourceUtils.tryConvertPathToConnInfo((String) path), true);
            if (datasource == null) {
                return;
            }
            // A pattern or types input of the wrong type is passed as null instead of failing a
            // cast.
            List<Dataset> datasets = DatasourceUtils.datasetIterator(datasource,
                    pattern instanceof String ? (String) pattern : null,
                    supportTypes instanceof DatasetType[] ? (DatasetType[]) supportTypes : null);
            // When no dataset matches, the output stays as it was.
            if (datasets == null || datasets.isEmpty()) {
                return;
            }
            Dataset first = datasets.get(0);
            // The variable name joins the prefix and the dataset name, so a dataset "roads" gives
            // "tmpDataset_roads"; the data definition is chosen from the dataset's runtime class.
            IVariable variable = VariableFactoryManager.instance().createVariable(KEY_TMP_DATASET + first.getName(),
                    DataDefinitionFactory.instance().createDataDefinition(first.getClass()));
            // Only a DatasetVariable can carry the dataset to the patcher; other kinds of variable
            // are dropped.
            if (variable instanceof DatasetVariable) {
                ((DatasetVariable) variable).setValue(first);
                patcher.cloneFromVariable((DatasetVariable) variable);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a bad input does not propagate out of the
            // edit.
            LoggerUtils.getLogger(this.getClass()).error(e.getMessage(), e);
        }
    }
}
