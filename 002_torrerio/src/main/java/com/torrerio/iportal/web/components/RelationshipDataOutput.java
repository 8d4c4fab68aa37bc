package com.torrerio.iportal.web.components;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the statistics for one idependId to the caller's stream. Write failures surface as
 * IOException.
 */
public interface RelationshipDataOutput {

    /**
     * 将idependId对应的统计数据输出到OutputStream中。
     * @param exportType
     * @param os
     * @param idependId
     * @throws IOException
     */
    void output(int exportType, OutputStream os, String idependId) throws IOException;

}
