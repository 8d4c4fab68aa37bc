/*
 * Base process bean for data governance that resolves localized text from the governance bundle
 * and shapes an error dataset's schema. The protected initErrorDataset helpers add any
 * CheckResultField columns the dataset lacks and leave existing fields untouched.
 */
package com.torrerio.iobjects.processes.data.datagovernance;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.sps.core.Properties;
import com.torrerio.sps.core.workflow.IEnvironment;
import com.torrerio.sps.impl.annotated.AnnotatedProcessBean;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataGovernanceBean extends AnnotatedProcessBean {
    public static final String RIGHT_DATASET="rightDataset";
    public static final String ERROR_DATASET="errorDataset";
    @Override
    public Class<? extends IEnvironment> getEnvironmentType() {
        return null;
    }

    @Override
    public Function<String, String> i18nFunction() {
        return s->Properties.getString(DataGovernanceProcessFactory.BUNDLE_NAME,s);
    }

    /**
     * 设置错误数据集schema
     * @param errorDataset 错误数据集
     * @param checkValue 是否添加原始ID字段
     */
    protected void initErrorDataset(DatasetVector errorDataset, boolean checkValue){
        // The three text columns are always included; the integer original-id column is added only
        // when checkValue is true.
        List<CheckResultField> fields= Stream.of(CheckResultField.CHECK_TYPE, CheckResultField.ERROR_DATASET_NAME, CheckResultField.ERROR_DES).collect(Collectors.toList());
        if(checkValue){
            fields.add(CheckResultField.ORIGINAL_SM_ID);
        }
        for(CheckResultField checkResultField:fields){
            // A column is created only when no field of that name exists, so a repeat call, or a
            // dataset that already has the columns, adds nothing and keeps the existing field
            // definitions.
            if(errorDataset.getFieldInfos().get(checkResultField.getFieldName())==null){
                FieldInfo fieldInfo=new FieldInfo(checkResultField.getFieldName(),checkResultField.getFieldType());
                fieldInfo.setCaption(checkResultField.getFieldCaption());
                errorDataset.getFieldInfos().add(fieldInfo);
            }
        }
    }

    /**
     * The one-argument form always includes the original-id column.
     */
    protected void initErrorDataset(DatasetVector errorDataset){
        this.initErrorDataset(errorDataset,true);
    }
}
