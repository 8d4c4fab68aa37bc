/*
 * Converts datasource connection info to and from a connection string, delegating both directions
 * to DatasourceConvertorTool, which sets the string format.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

/**
 * DatasourceConnectionInfo 数据源连接信息的序列化与反序列化
 */
public class DatasourceConnectionInfoStringConvertor extends TargetStringConvertor<DatasourceConnectionInfo> {

    @Override
    protected String internalValueTo(DatasourceConnectionInfo value) {
        return DatasourceConvertorTool.getDatasourceConnectionInfoConnection(value);
    }

    @Override
    protected DatasourceConnectionInfo internalValueOf(String target) {
        // Reading is left entirely to the tool, including how it handles empty input.
        return DatasourceConvertorTool.readAsDatasourceConnectionInfo(target);
    }

    @Override
    public Class<DatasourceConnectionInfo> getSourceType() {
        return DatasourceConnectionInfo.class;
    }
}
