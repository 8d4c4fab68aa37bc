/*
 * Serializable response body for dataset groups: a count starting at 0 and two lists, names and
 * child URIs, starting empty; nothing here keeps the count equal to the list sizes.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatasetGroupsContent implements Serializable {
    private static final long serialVersionUID = 2705572860771641668L;
    /**
     * 数据集组的数量
     */
    public int datasetGroupCount = 0;
    /**
     * 数据集组的名称
     */
    public List<String> datasetGroupNames = new ArrayList<String>();
    /**
     * 子资源地址列表
     */
    public List<String> childUriList = new ArrayList<String>();

}
