package com.torrerio.services.security;

import java.util.List;

/**
 * One page of records, with the total count of all records.
 */
public class QueryResult<T> {
    public int totalCount;
    public List<T> records;
}
