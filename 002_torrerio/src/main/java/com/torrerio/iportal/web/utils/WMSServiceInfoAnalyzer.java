/*
 * Service-info analyzer for WMS links, whose legality is checked by probing the link's OGC
 * GetCapabilities URL.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SourceType;

import java.util.List;

public class WMSServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {

	public WMSServiceInfoAnalyzer(String linkPage) {
		super(linkPage);
	}

	@Override
	public List<MapInfo> parseMapInfos() {
		return null;
	}

	/**
	 * Returns checkUrlActive's verdict on the WMS GetCapabilities URL built from linkPage. It
	 * passes the user token, null and the inherited isDataItemService flag.
	 */
	@Override
	public boolean isLegal(String linkPage, String userToken) {
		String url = UrlTool.buildOGCGetCapabilitiesUrlWithToken(linkPage, SourceType.WMS);
		return UrlTool.checkUrlActive(url, userToken,null, isDataItemService);
	}

}
