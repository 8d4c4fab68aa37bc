/*
 * Holds the JDBC data server settings: a startServer flag, a root URL and a key, each with a
 * default from its field initializer. The copy constructor, equals and hashCode all cover the same
 * three fields. ALIASNAME is a fixed name for this section.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalJDBCDataServerConfig {

	public static final String ALIASNAME = "jdbcDataServerConfig";
	public Boolean startServer = true;
	public String serverRootUrl = "http://127.0.0.1:38193/jdbc-data-server";
	@SensitiveField
	public String secretKey = "<secret-key>";

	public IportalJDBCDataServerConfig() {

	}

	/**
	 * A null source keeps the initializer defaults, for example startServer stays true and
	 * serverRootUrl keeps its default URL.
	 */
	public IportalJDBCDataServerConfig(IportalJDBCDataServerConfig copy) {
		if (null != copy) {
			this.startServer = copy.startServer;
			this.serverRootUrl = copy.serverRootUrl;
			this.secretKey = copy.secretKey;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The instanceof test lets a subclass instance compare equal. startServer is a Boolean, so
		// a null value equals only another null.
		if (!(o instanceof IportalJDBCDataServerConfig)) {
			return false;
		}
		IportalJDBCDataServerConfig that = (IportalJDBCDataServerConfig) o;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.startServer, that.startServer);
		equalsBuilder.append(this.serverRootUrl, that.serverRootUrl);
		equalsBuilder.append(this.secretKey, that.secretKey);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashBuilder = new HashCodeBuilder(17, 37);
		hashBuilder.append(this.startServer);
		hashBuilder.append(this.serverRootUrl);
		hashBuilder.append(this.secretKey);
		return hashBuilder.toHashCode();
	}

}
