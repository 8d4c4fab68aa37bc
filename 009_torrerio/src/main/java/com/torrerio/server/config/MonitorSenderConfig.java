/*
 * Sender-side monitoring settings: an on/off flag, a queue name, a local address and an optional
 * MonitorLogSetting, with a copy constructor and value equality over all four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MonitorSenderConfig {
	public boolean enabled = false;
	public String queue;
	public String localAddress;
	public MonitorLogSetting logSetting;

  /**
   * 默认构造函数
   */
  public MonitorSenderConfig() {
  }

  /**
   * 拷贝构造函数
   *
   * @param senderConfig
   */
  public MonitorSenderConfig(MonitorSenderConfig senderConfig) {
    // A null source returns early and leaves the defaults: disabled, with a null queue, address
    // and log setting.
    if (senderConfig == null) {
      return;
    }
    enabled = senderConfig.enabled;
    queue = senderConfig.queue;
    localAddress = senderConfig.localAddress;
    // The log setting is copied into a new object, so the copy never shares it with the source; a
    // null log setting stays null.
    if (senderConfig.logSetting != null) {
      logSetting = new MonitorLogSetting(senderConfig.logSetting);
    }
  }

  @Override
	public boolean equals(Object obj) {
    if (obj instanceof MonitorSenderConfig) {
      MonitorSenderConfig info = (MonitorSenderConfig) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb.append(this.enabled, info.enabled);
			eb.append(this.queue, info.queue);
			eb.append(this.localAddress, info.localAddress);
      eb.append(this.logSetting, info.logSetting);
			return eb.isEquals();
		}
		return false;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(65421, 65423);
		builder.append(this.enabled);
		builder.append(this.queue);
		builder.append(this.localAddress);
		builder.append(this.logSetting);
		return builder.toHashCode();
	}
	
}
