package com.torrerio.server.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the records of the latest requests in memory (at most MAX_RECORDS, oldest dropped first);
 * starting a recording clears what was kept.
 */
public class RequestPerformanceRecordDAO implements RequestPerformanceRecordWriter, RequestPerformanceRecordReader {
    static final int MAX_RECORDS = 1000;
    private final LinkedList<RequestPerformanceRecord> records = new LinkedList<>();

    @Override
    public synchronized void startRecording() {
        records.clear();
    }

    @Override
    public synchronized void append(RequestPerformanceRecord record) {
        records.addLast(record);
        while (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
    }

    @Override
    public synchronized List<RequestPerformanceRecord> getRecords() {
        return new ArrayList<>(records);
    }

    @Override
    public synchronized void dispose() {
        records.clear();
    }
}
