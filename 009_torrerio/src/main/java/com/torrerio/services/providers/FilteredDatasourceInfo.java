/*
 * Plain serializable holder with public fields that callers fill and read directly.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 发布服务时使用的一个数据源：连接信息、数据源别名，以及要发布的数据集（为空时发布全部）。
 */
public class FilteredDatasourceInfo implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    public DatasourceConnectionInfo connInfo;
    public String datasourceName;
    public List<String> includedDatasetNames;
}
