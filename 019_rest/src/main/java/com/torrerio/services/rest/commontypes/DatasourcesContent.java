package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The datasources resource of a data service.
 */
public class DatasourcesContent implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 子资源地址列表
     */
    public List<String> childUriList = new ArrayList<String>();

}
