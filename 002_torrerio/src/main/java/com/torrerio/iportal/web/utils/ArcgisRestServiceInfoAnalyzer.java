/*
 * Analyzer for ArcGIS REST links: a link counts as legal when UrlTool finds it active for the
 * session, the source type is derived from the stored link page, and parseMapInfos returns null.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SourceType;

import java.util.List;

public class ArcgisRestServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {

    public ArcgisRestServiceInfoAnalyzer(String linkPage) {
        super(linkPage);
    }

    @Override
    public boolean isLegal(String linkPage, String sessionId) {
        return UrlTool.checkUrlActive(linkPage, sessionId);
    }

    public SourceType getRestSourceType() {
        return IportalResourceUtil.getArcGISServiceType(linkPage);
    }

    @Override
    public List<MapInfo> parseMapInfos() {
        return null;
    }
}
