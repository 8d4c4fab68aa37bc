/*
 * Delete parameters that select the features to remove with a query; both constructors fix the
 * delete mode to SQL.
 */
package com.torrerio.services.components.commontypes;

/**
 * 根据SQL删除要素参数类。删除指定数据集中满足条件的对象， 内部是以查询参数对象来为参数的删除功能。
 */
public class DeleteBySQLParameter extends DeleteFeatureParameter {

    private static final long serialVersionUID = 1L;
    /**
     * 要删除的对象的查询参数
     */
    public QueryParameter     queryParameter;

    public DeleteBySQLParameter() {
        this.deleteMode = DeleteMode.SQL;
    }

    /**
     * Takes the target names and rollback flag from a generic parameter and forces the mode to
     * SQL. queryParameter is left null, and a null param throws NullPointerException.
     */
    public DeleteBySQLParameter(DeleteFeatureParameter param) {
        this.deleteMode = DeleteMode.SQL;
        this.datasourceName = param.datasourceName;
        this.datasetName = param.datasetName;
        this.rollbackOnFailure = param.rollbackOnFailure;
    }
}
