/*
 * Delete parameters that name features by string IDs. Both constructors set the mode to IDS, the
 * same mode the integer variant uses.
 */
package com.torrerio.services.components.commontypes;

/**
 * 根据ID以字符串的形式表现的删除要素参数类。内部是以字符串数组对象来为参数的删除功能
 */
public class DeleteByStrIDsParameter extends DeleteFeatureParameter {
    private static final long serialVersionUID = 1L;
    /**
     * 需要删除的对象的字符串ID数组。
     */
    public String[]           stringIds;

    public DeleteByStrIDsParameter() {
        this.deleteMode = DeleteMode.IDS;
    }

    /**
     * Takes the target names and rollback flag from a generic parameter and forces the mode to
     * IDS. stringIds stays null, and a null param throws NullPointerException.
     */
    public DeleteByStrIDsParameter(DeleteFeatureParameter param) {
        this.deleteMode = DeleteMode.IDS;
        this.datasourceName = param.datasourceName;
        this.datasetName = param.datasetName;
        this.rollbackOnFailure = param.rollbackOnFailure;
    }
}
