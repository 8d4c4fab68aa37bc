/*
 * Holds the whole parsed dataflow configuration in public mutable fields, each starting at an
 * empty or default value.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The whole content of iserver-dataflow.xml.
 */
public class DataFlowSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Services compare by name only, so adding a repeated name keeps the first entry.
     */
    public Set<DataFlowServiceSetting> serviceSettings = new LinkedHashSet<>();
    public Set<DataFlowInterfaceSetting> interfaceSettings = new LinkedHashSet<>();
    public DataFlowServerSetting serverSetting = new DataFlowServerSetting();
    public DataFlowServerMetaInfo dataFlowServerMetaInfo = DataFlowServerMetaInfo.createDefault();
}
