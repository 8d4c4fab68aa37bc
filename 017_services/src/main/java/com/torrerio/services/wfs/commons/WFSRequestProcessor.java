/*
 * Contract for one WFS version's handler: setConfig supplies a WFSConfig, and execute serves a
 * servlet request and response pair.
 */
package com.torrerio.services.wfs.commons;

import com.torrerio.services.wfs.WFSConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 某一 WFS 版本的请求处理：解析请求、执行操作并写出响应。
 */
public interface WFSRequestProcessor {

    void execute(HttpServletRequest request, HttpServletResponse response);

    void setConfig(WFSConfig wfsConfig);
}
