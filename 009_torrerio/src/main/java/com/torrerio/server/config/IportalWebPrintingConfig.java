/*
 * Holds two URL strings used for web printing, with a copy constructor and value-based equals and
 * hashCode over both of them.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalWebPrintingConfig {
	
	public String webPrintingUrl;
	public String iPortalRootUrl;

	public IportalWebPrintingConfig() {
		super();
	}
	
	/**
	 * A null source leaves both URLs null. Strings cannot change, so copying the references gives
	 * an independent copy.
	 */
	public IportalWebPrintingConfig(IportalWebPrintingConfig iportalWebPrintingConfig) {
		super();
		if(null != iportalWebPrintingConfig) {
			this.webPrintingUrl = iportalWebPrintingConfig.webPrintingUrl;
			this.iPortalRootUrl = iportalWebPrintingConfig.iPortalRootUrl;
		}
	}
	

	/**
	 * There is no identity shortcut, so comparing an object with itself still compares both
	 * fields, which gives true.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || (obj.getClass() != this.getClass())) {
			return false;
		} else {
			IportalWebPrintingConfig other = (IportalWebPrintingConfig) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(this.webPrintingUrl, other.webPrintingUrl);
			eb.append(this.iPortalRootUrl, other.iPortalRootUrl);
			return eb.isEquals();
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(20200707, 20200717);
		hashCodeBuilder.append(this.webPrintingUrl);
		hashCodeBuilder.append(this.iPortalRootUrl);
		return hashCodeBuilder.toHashCode();
	}
}
