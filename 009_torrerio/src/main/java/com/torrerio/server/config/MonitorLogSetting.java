/*
 * Serializable monitoring-log setting with an on/off flag and a log level name, defaulting to
 * disabled and "ERROR". The explicit serialVersionUID fixes the stream identifier instead of
 * letting Java derive it from the class's shape.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MonitorLogSetting implements Serializable {

	private static final long serialVersionUID = 4408969190228252223L;

	//服务监控日志配置信息
	public boolean enabled = false;

	public String logLevel = "ERROR";

  /**
   * 默认构造函数
   */
  public MonitorLogSetting() {

  }

  /**
   * 拷贝构造函数
   *
   * @param monitorLogSetting
   */
  public MonitorLogSetting(MonitorLogSetting monitorLogSetting) {
    // With a null source, the new object keeps the field defaults instead of failing.
    if (monitorLogSetting != null) {
      enabled = monitorLogSetting.enabled;
      logLevel = monitorLogSetting.logLevel;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof is false for null, so a null argument returns false without a separate check.
    if (obj instanceof MonitorLogSetting) {
      MonitorLogSetting info = (MonitorLogSetting) obj;
      EqualsBuilder eb = new EqualsBuilder();
      eb.append(this.enabled, info.enabled);
      eb.append(this.logLevel, info.logLevel);
      return eb.isEquals();
    }
    return false;
  }


  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder(5421, 5423);
    builder.append(this.enabled);
    builder.append(this.logLevel);
    return builder.toHashCode();
  }

}
