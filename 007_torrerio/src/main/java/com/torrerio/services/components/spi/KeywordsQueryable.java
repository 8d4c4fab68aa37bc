/*
 * Adapters that support keyword search take the keywords plus a parameter set and return a query
 * result.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;

/**
 * 支持按关键字查询的适配器实现此接口。
 */
public interface KeywordsQueryable {

    QueryResult queryByKeywords(String keywords, KeywordsQueryParameterSet param);
}
