/*
 * Delete parameters that name the features to remove by integer ID; both constructors fix the
 * delete mode to IDS.
 */
package com.torrerio.services.components.commontypes;

/**
 * 根据ID删除要素参数类。内部是以整型数组对象来为参数的删除功能
 */
public class DeleteByIDsParameter extends DeleteFeatureParameter {

    private static final long serialVersionUID = 1L;
    /**
     * 需要删除的对象ID数组。
     */
    public int[]              ids;

    public DeleteByIDsParameter() {
        this.deleteMode = DeleteMode.IDS;
    }

    /**
     * Takes the datasource, dataset and rollback settings from a generic parameter and sets the
     * mode to IDS whatever the source held. ids stays null, and a null param throws
     * NullPointerException.
     */
    public DeleteByIDsParameter(DeleteFeatureParameter param) {
        this.deleteMode = DeleteMode.IDS;
        this.datasourceName = param.datasourceName;
        this.datasetName = param.datasetName;
        this.rollbackOnFailure = param.rollbackOnFailure;
    }
}
