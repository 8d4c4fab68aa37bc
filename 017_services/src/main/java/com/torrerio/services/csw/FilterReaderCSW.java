package com.torrerio.services.csw;

import com.torrerio.services.ogc.filter.FilterReader100;

/**
 * CSW 2.0.2 GetRecords 约束中的 OGC Filter 的读取，过滤条件的写法与 Filter Encoding 1.0.0 读取器一致。
 */
public class FilterReaderCSW extends FilterReader100 {

    private static final String VERSION = "1.1.0";

    @Override
    public String getVersion() {
        return VERSION;
    }
}
