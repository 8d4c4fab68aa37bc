/*
 * Fallback analyzer that treats a link as legal only when UrlTool reports it reachable for the
 * session, and that extracts no map information.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;

import java.util.Collections;
import java.util.List;

public class DefaultServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {

    public DefaultServiceInfoAnalyzer(String linkPage) {
        super(linkPage);
    }

    @Override
    public boolean isLegal(String linkPage, String sessionId) {
        // 验证服务链接是否可用
        return UrlTool.checkUrlActive(linkPage, sessionId);
    }

    @Override
    public List<MapInfo> parseMapInfos() {
        // This is an immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }

}
