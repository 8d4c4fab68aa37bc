package com.torrerio.server.impl;

import java.util.List;

/**
 * Gives the request records kept so far (published in the servlet context under this class's
 * name).
 */
public interface RequestPerformanceRecordReader {
    List<RequestPerformanceRecord> getRecords();
}
