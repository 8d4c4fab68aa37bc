/*
 * Holds the shared Config and answers security and query-filter questions from it, falling back to
 * false or an empty string when the config or the relevant section is absent.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.MasterConfigSharer;
import com.torrerio.server.config.Config;

/**
 * <p>
 * Title:默认实现
 * </p>
 * com.torrerio.server.master.MasterConfigSharerImpl
 */
public class MasterConfigSharerImpl implements MasterConfigSharer {

	/**
	 * Null until setConfig is called; every getter checks for that.
	 */
	private Config config;

	@Override
	public void setConfig(Config config) {
		this.config = config;

	}

	/**
	 * Returns false when no config or security setting is present.
	 */
	@Override
	public boolean isTrustAllHttpsCertificates() {
		if (config != null && config.getSecuritySetting() != null) {
			return config.getSecuritySetting().trustAllHttpsCertificates;
		}
		return false;
	}

	@Override
	public boolean isQueryFilterConfigEnabled() {
		if (config != null && config.getQueryFilterConfig() != null) {
			return config.getQueryFilterConfig().enabled;
		}
		return false;
	}

	@Override
	public String getQueryFilterString() {
		// Returns filterString as stored, which can be null even when the section exists; the
		// empty string covers only a missing config or section.
		if (config != null && config.getQueryFilterConfig() != null) {
			return config.getQueryFilterConfig().filterString;
		}
		return "";
	}

}
