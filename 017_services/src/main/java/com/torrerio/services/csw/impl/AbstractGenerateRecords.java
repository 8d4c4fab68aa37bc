package com.torrerio.services.csw.impl;

import com.torrerio.services.OGCException;

import net.opengis.csw.v_2_0_2.GetRecordsType;

/**
 * CSW GetRecords 请求的生成者：由请求（POST 的 XML 或 GET 的参数）得到 GetRecords 参数、过滤表达式与要回显的请求。
 */
public abstract class AbstractGenerateRecords {

    /**
     * 解析请求，之后才能取参数。
     */
    public abstract void init() throws OGCException;

    public abstract GetRecordsType getParameter();

    public abstract String getFilterExpression();

    protected abstract Object getEchoedRequestObject();
}
