/*
 * Converts a CSW constraint filter into a where clause for the metadata query by handing it
 * unchanged to the shared OGC filter parser.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterParser;
import com.torrerio.services.ogc.filter.Parameters;

/**
 * 把 CSW 约束的过滤器转为元数据查询的 where 子句。
 */
public final class FilterParserCSW {

    private FilterParserCSW() {
    }

    /**
     * The filter and parameters go through untouched, so CSW where clauses match the common filter
     * parser's output.
     */
    public static String createWhereClause(Filter filter, Parameters parameters) throws OGCException {
        return FilterParser.createWhereClause(filter, parameters);
    }
}
