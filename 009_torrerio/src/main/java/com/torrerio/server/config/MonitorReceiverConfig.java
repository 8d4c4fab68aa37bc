/*
 * Receiver-side monitoring settings: an on/off flag, disabled by default, and a queue name, with a
 * copy constructor that accepts null and value equality over both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MonitorReceiverConfig {
  public boolean enabled = false;
  public String queue;

  /**
   * 默认的构造函数
   */
  public MonitorReceiverConfig() {
  }

  /**
   * 拷贝构造函数
   *
   * @param receiverConfig
   */
  public MonitorReceiverConfig(MonitorReceiverConfig receiverConfig) {
    // A null source keeps the defaults.
    if (receiverConfig != null) {
      this.enabled = receiverConfig.enabled;
      this.queue = receiverConfig.queue;
    }
  }


  @Override
  public boolean equals(Object objToEqual) {
    if (objToEqual == null) {
      return false;
    }

    if (!(objToEqual instanceof MonitorReceiverConfig)) {
      return false;
    }

    MonitorReceiverConfig peer = (MonitorReceiverConfig) objToEqual;

    EqualsBuilder builder = new EqualsBuilder();
    builder.append(enabled, peer.enabled);
    builder.append(queue, peer.queue);
    return builder.isEquals();
  }

  @Override
  public int hashCode() {
    // For the defaults (false, null) the result is 1538131980: the false flag gives 1153*1155+1 =
    // 1331716, and the null queue then gives 1331716*1155 = 1538131980.
    return new HashCodeBuilder(1153, 1155).append(enabled).append(queue).toHashCode();
  }

}
