package com.torrerio.server.impl;

/**
 * Where PerformanceStatistics puts the record of each finished request.
 */
public interface RequestPerformanceRecordWriter {
    void startRecording();

    void append(RequestPerformanceRecord record);

    void dispose();
}
