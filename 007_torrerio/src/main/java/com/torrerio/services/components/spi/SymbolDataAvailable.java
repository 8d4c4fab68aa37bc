package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.OutputFormat;

/**
 * Supplies raw symbol data by symbol ID, encoded in the requested output format.
 */
public interface SymbolDataAvailable {

    /**
     * 获取符号数据
     *
     * @param id
     *            要访问的符号 ID
     * @param outputFormat
     *            输出格式
     * @return 按指定格式输出的符号数据
     */
    public byte[] getSymbolData(String id, OutputFormat outputFormat);
}
