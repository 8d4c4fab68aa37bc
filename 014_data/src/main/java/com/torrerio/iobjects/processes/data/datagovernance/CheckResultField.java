/*
 * Fixed columns of a data-governance error table, each pairing a stored field name with a field
 * type (TEXT unless one is given) and a caption taken from the governance bundle.
 */
package com.torrerio.iobjects.processes.data.datagovernance;

import com.torrerio.data.FieldType;
import com.torrerio.sps.core.Properties;

public enum  CheckResultField{
    CHECK_TYPE("JCLX"),
    ERROR_DATASET_NAME("CWSJJMC"),
    ERROR_DES("CWMS"),
    ORIGINAL_SM_ID("UserID",FieldType.INT32);
    String fieldName;
    FieldType fieldType;
    CheckResultField(String fieldName){
        this(fieldName,FieldType.TEXT);
    }
    CheckResultField(String fieldName,FieldType fieldType){
        this.fieldName=fieldName;
        this.fieldType=fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    /**
     * The bundle key is DataGovernance_FIELD_ plus the constant name, e.g.
     * DataGovernance_FIELD_ERROR_DES.
     */
    public String getFieldCaption(){
        return Properties.getString(DataGovernanceProcessFactory.BUNDLE_NAME,"DataGovernance_FIELD_"+this.name());
    }
}
