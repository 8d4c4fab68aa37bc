package com.torrerio.services.rest;

import java.util.List;

/**
 * 支持排序的目录接口方法。
 * <p>
 * 当一个 REST 服务提供目录查询时，希望目录能被有序查询，则可实现此接口，以便服务端对服务目录中的资源进行排序。
 * </p>
 */
public interface SortedCatalog {

    /**
     * 针对服务目录中的资源名称进行升序排序，并按排序顺序获取服务目录包含的各个资源名称。
     * 
     * @return 排序好的目录资源名称集合。
     */
    public List<String> getSortedNames();
}
