/*
 * Checks whether a WMTS link is reachable by building its GetCapabilities URL with a token and
 * testing it with the session id. Parsing map infos yields null.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SourceType;

import java.util.List;

public class WMTSServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {
	public WMTSServiceInfoAnalyzer(String linkPage) {
		super(linkPage);
	}

	@Override
	public List<MapInfo> parseMapInfos() {
		return null;
	}

	@Override
	public boolean isLegal(String linkPage, String sessionId) {
		String fullUrl = UrlTool.buildOGCGetCapabilitiesUrlWithToken(linkPage, SourceType.WMTS);
		return UrlTool.checkUrlActive(fullUrl, sessionId, null, isDataItemService);
	}
}
