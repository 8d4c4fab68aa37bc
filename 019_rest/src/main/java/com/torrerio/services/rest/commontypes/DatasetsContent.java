package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * The datasets resource of one datasource of a data service.
 */
public class DatasetsContent implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 数据集的数量
     */
    public int datasetCount = 0;

}
