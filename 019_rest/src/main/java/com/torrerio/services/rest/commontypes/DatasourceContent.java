/*
 * Serializable response body for a datasource: its basic info and its child resource URIs, a list
 * that stays null until assigned, unlike DatasetContent's.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DatasourceInfo;

import java.io.Serializable;
import java.util.List;

public class DatasourceContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 数据源基本信息
     * @see DatasourceInfo
     */
    public DatasourceInfo datasourceInfo;
    /**
     * 以 <code>Uri</code> 集合的形式返回该数据源所管理或包含的数据子资源，一般是指数据集。
     */
    public List<String> childUriList;
}
