/*
 * Serializable description of one monitored server node, holding twelve fields: identity, an
 * enabled flag, manager account, password and token, capability flags, a ServerType and a root
 * URL. The copy constructor copies all twelve fields one to one, and equals and hashCode both
 * cover all twelve, so any change, including a new token or password, changes both equality and
 * the hash.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MonitorNodeInfo implements Serializable {

	private static final long serialVersionUID = -1340948454385749859L;
	public String id;
	public String alias;
	public String address;

  public boolean enabled = false;
  public String managerAccount;
  public String managerPassword;
	public boolean servicePublishable;
	public boolean servicePrecheckAvailable;
	public String managerToken;
	public boolean supportCloudNative;
  public ServerType serverType;
  public String iPortalRootUrl;

  /**
   * 默认构造函数
   */
  public MonitorNodeInfo() {

  }

	/**
	 * 拷贝构造函数
	 *
	 * @param info
	 */
  public MonitorNodeInfo(MonitorNodeInfo info) {
		id = info.id;
		alias = info.alias;
		address = info.address;

    this.enabled = info.enabled;
    this.managerAccount = info.managerAccount;
    this.managerPassword = info.managerPassword;
		this.servicePublishable = info.servicePublishable;
    this.servicePrecheckAvailable = info.servicePrecheckAvailable;
    this.managerToken = info.managerToken;
		this.supportCloudNative = info.supportCloudNative;
    this.serverType = info.serverType;
		this.iPortalRootUrl = info.iPortalRootUrl;
  }

	/**
	 * instanceof lets a subclass instance compare equal, and null returns false; otherwise all
	 * twelve fields must match.
	 */
	@Override
	public boolean equals(Object obj) {
    if (obj instanceof MonitorNodeInfo) {
      MonitorNodeInfo info = (MonitorNodeInfo) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(this.id, info.id);
			eb.append(this.address, info.address);
			eb.append(this.enabled, info.enabled);
			eb.append(this.alias, info.alias);
      eb.append(this.managerAccount, info.managerAccount);
      eb.append(this.managerPassword, info.managerPassword);
			eb.append(this.servicePublishable, info.servicePublishable);
			eb.append(this.servicePrecheckAvailable, info.servicePrecheckAvailable);
      eb.append(this.managerToken, info.managerToken);
			eb.append(this.supportCloudNative, info.supportCloudNative);
      eb.append(this.serverType, info.serverType);
			eb.append(this.iPortalRootUrl, info.iPortalRootUrl);
			return eb.isEquals();
		}
		return false;
	}

	/**
	 * Two server kinds. As an enum it serializes by constant name, so renaming a constant breaks
	 * reading older streams.
	 */
	public enum ServerType {
		ISERVER(),
		ISERVER_DATA_SCIENCE()
	}

	/**
	 * Because the credentials and token are hashed, an instance stored in a HashSet or used as a
	 * HashMap key must not have those fields changed while it is stored.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(121, 123);
		builder.append(this.id);
		builder.append(this.enabled);
		builder.append(this.address);
		builder.append(this.alias);
    builder.append(this.managerAccount);
    builder.append(this.managerPassword);
		builder.append(this.servicePublishable);
		builder.append(this.servicePrecheckAvailable);
    builder.append(this.managerToken);
		builder.append(this.supportCloudNative);
		builder.append(this.serverType);
		builder.append(this.iPortalRootUrl);
		return builder.toHashCode();
	}

}
