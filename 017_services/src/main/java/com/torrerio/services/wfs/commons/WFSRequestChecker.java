package com.torrerio.services.wfs.commons;

import java.util.Map;

/**
 * WFS 请求参数检查。不合法时返回 false，并在 errorInfo 中放入 message、code 与 locator。
 */
public interface WFSRequestChecker {

    boolean checkRequest(Map<String, String> params, Map<String, String> errorInfo);
}
