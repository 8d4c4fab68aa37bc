/*
 * Workflow environment for data-governance runs that records which output datasets came from which
 * source and, at teardown, merges every registered error dataset into one tabular report. install
 * resolves the errorConnection property into reportDataset: either an existing dataset, or a new
 * tabular one created in the named datasource. addCheckChain registers right and error outputs
 * against their source. uninstall copies the error rows into the report and clears both maps.
 * getRootSource follows right-output links back to the original input.
 */
package com.torrerio.iobjects.processes.data.datagovernance;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.inputparams.IInputParams;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.core.workflow.AbstractSimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataGovernanceEnv extends AbstractSimpleEnvironment {
    public static final String DATA_GOVERNANCE_ENV="Data_Governance_Environment";
    public static final String PROPERTY_ERROR_CONNECTION="errorConnection";
    public static final String PROPERTY_ERROR_DATASET="errorDataset";
    /**
     * Maps each right output to the dataset it was checked from; chained checks form a path that
     * getRootSource walks back. ConcurrentHashMap rejects nulls, so a source passed with a
     * non-null output must not be null.
     */
    private final Map<Dataset,Dataset> rightToSource=new ConcurrentHashMap<>();

    /**
     * Maps each error output to its source; uninstall reads only the keys, as the datasets whose
     * rows are merged into the report.
     */
    private final Map<Dataset,Dataset> errorToSource=new ConcurrentHashMap<>();

    /**
     * Set only by install; it stays null when errorConnection is not a parsable string or no
     * datasource can be obtained, and uninstall then skips the merge.
     */
    private DatasetVector reportDataset;
    public DataGovernanceEnv(IWorkflow workflow) {
        super(workflow);
        // Declares errorConnection as a string property, captioned from the bundle with a trailing
        // colon.
        this.addMeta(PROPERTY_ERROR_CONNECTION, Properties.getString(DataGovernanceProcessFactory.BUNDLE_NAME,"Title_ReportFormOutputPath")+": ",String.class);
    }

    @Override
    public String getName() {
        return DATA_GOVERNANCE_ENV;
    }

    @Override
    public String getTitle() {
        return Properties.getString(DataGovernanceProcessFactory.BUNDLE_NAME,"Title_Data_GovernanceEnv");
    }

    @Override
    public void install() {
        Object errorConnection = this.getProperty(PROPERTY_ERROR_CONNECTION);
        IInputParams inputParams;
        // Anything other than a string that InputParamsTools can parse makes install do nothing.
        if (errorConnection instanceof String &&
                (inputParams = InputParamsTools.createInputParams((String) errorConnection)) != null) {
            inputParams.resolveOriginCommand();
            Map<String, String> params = inputParams.getParams();

            // The connection string is first tried as a whole dataset; failing that, it falls back
            // to a datasource and creates a tabular dataset there.
            reportDataset = ConvertorUtils.tryConvert(errorConnection, DatasetVector.class);
            if (reportDataset == null) {
                Datasource datasource = ConvertorUtils.tryConvert(errorConnection, Datasource.class);
                if (datasource == null) {
                    // When the registry cannot convert it, the datasource is opened directly as a
                    // probe. On success it is closed and converted again; on failure it is closed
                    // and dropped, so no report is created.
                    DatasourceConnectionInfo datasourceConnectionInfo = DatasourceUtils.getDatasourceConnectionInfo((String) errorConnection);
                    datasource = new Datasource(datasourceConnectionInfo.getEngineType());
                    if (datasource.open(datasourceConnectionInfo)) {
                        datasource.close();
                        datasource = ConvertorUtils.tryConvert(errorConnection, Datasource.class);
                    } else {
                        datasource.close();
                        datasource = null;
                    }
                }
                DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
                datasetVectorInfo.setType(DatasetType.TABULAR);
                // The table name is the dataset parameter of the parsed connection string.
                datasetVectorInfo.setName(params.get("dataset"));
                if (datasource != null) {
                    reportDataset = (DatasetVector) datasource.getDatasets().create(datasetVectorInfo);
                }
            }
        }
    }

    @Override
    public void uninstall() {
        // Only a tabular report is filled. The schema pass runs before the row pass, so every
        // field written by addNew below already exists in the report.
        if (reportDataset != null && reportDataset.getType() == DatasetType.TABULAR) {
            for (Map.Entry<Dataset, Dataset> entry : errorToSource.entrySet()) {
                // The report is skipped if it was also registered as an error output, so its rows
                // are never copied into itself.
                if (entry.getKey() instanceof DatasetVector && entry.getKey() != reportDataset) {
                    FieldInfos fieldInfos = ((DatasetVector) entry.getKey()).getFieldInfos();
                    FieldInfos fis = reportDataset.getFieldInfos();
                    for (int i = 0; i < fieldInfos.getCount(); i++) {
                        FieldInfo fieldInfo = fieldInfos.get(i);
                        // System fields are left out and an existing name is not added again, so
                        // the error dataset visited first decides that field's definition in the
                        // report.
                        if (!fieldInfo.isSystemField() && fis.get(fieldInfo.getName()) == null) {
                            fis.add(new FieldInfo(fieldInfo));
                        }
                    }
                }
            }
            Recordset recordset = reportDataset.getRecordset(false, CursorType.DYNAMIC);
            try {
                // All rows from all error datasets go through one batch editor and are committed
                // by the single batchUpdate after every dataset has been read.
                Recordset.BatchEditor batch = recordset.getBatch();
                batch.begin();
                for (Map.Entry<Dataset, Dataset> entry : errorToSource.entrySet()) {
                    if (entry.getKey() instanceof DatasetVector && entry.getKey() != reportDataset) {
                        DatasetVector errorDataset = (DatasetVector) entry.getKey();
                        FieldInfos fieldInfos = errorDataset.getFieldInfos();
                        Recordset temp = errorDataset.getRecordset(false, CursorType.DYNAMIC);
                        try {
                            // Copying stops at the end of the cursor or at a record whose feature
                            // ID is not positive.
                            while (!temp.isEOF() && temp.getFeature().getID()>0) {
                                Map<String, Object> dataMap = new HashMap<>();
                                for (int i = 0; i < fieldInfos.getCount(); i++) {
                                    FieldInfo fieldInfo = fieldInfos.get(i);
                                    if(!fieldInfo.isSystemField()){
                                        dataMap.put(fieldInfo.getName(),temp.getFieldValue(fieldInfo.getName()));
                                    }
                                }
                                recordset.addNew(null, dataMap);
                                // A failed moveNext also ends the loop.
                                if (!temp.moveNext()) {
                                    break;
                                }
                            }
                        } finally {
                            // Each source cursor is closed and disposed even when copying throws.
                            temp.close();
                            temp.dispose();
                        }
                    }
                }
                batch.batchUpdate();
            } finally {
                recordset.close();
                recordset.dispose();
            }
        }

        // Both maps are cleared whether or not a report was written, so no check chains carry over
        // into a later run.
        rightToSource.clear();
        errorToSource.clear();
    }

    public DatasetVector getReportDataset() {
        return reportDataset;
    }

    public void addCheckChain(Dataset srcDataset,Dataset rightDataset,Dataset errorDataset){
        if(rightDataset!=null){
            rightToSource.put(rightDataset, srcDataset);
        }
        if(errorDataset!=null){
            errorToSource.put(errorDataset, srcDataset);
        }
    }

    /**
     * Follows right-output links only, never error outputs. For example, with A registered as a
     * right output of src and B as a right output of A, getRootSource(B) returns src; an
     * unregistered dataset returns itself.
     */
    public Dataset getRootSource(Dataset dataset){
        Dataset root=dataset;
        while(rightToSource.containsKey(root)){
            root=rightToSource.get(root);
        }
        return root;
    }
}
