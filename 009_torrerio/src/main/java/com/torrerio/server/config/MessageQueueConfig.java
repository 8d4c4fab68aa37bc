/*
 * Holds the message-queue settings in four public fields: an on/off flag, a RabbitMQ sub-config,
 * and the commit time and day-of-week strings. Copying, equality and hashing all cover these four
 * fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 消息队列
 */
public class MessageQueueConfig {
	/**
	 * 是否通过消息队列执行指标采集、统计
	 */
	public boolean enabled;
	/**
	 * rabbitMQ 配置
	 */
	public RabbitMQConfig rabbitMQConfig;

	/**
	 * 指标数据提交时间
	 */
	public String commitTime;

	/**
	 * 指标数据提交星期
	 */
	public String dayOfWeek;


	/**
	 * This is a shallow copy. The flag and the two strings are copied, but the new object shares
	 * the same RabbitMQConfig instance, so a change made through one object's rabbitMQConfig is
	 * seen by the other.
	 */
	public final MessageQueueConfig copy() {
		MessageQueueConfig config = new MessageQueueConfig();
		config.enabled = this.enabled;
		config.rabbitMQConfig = this.rabbitMQConfig;
		config.commitTime = this.commitTime;
		config.dayOfWeek = this.dayOfWeek;

		return config;
	}


	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null) {
			return false;
		}

		if (!(objToEqual instanceof MessageQueueConfig)) {
			return false;
		}

		MessageQueueConfig peer = (MessageQueueConfig) objToEqual;

		EqualsBuilder builder = new EqualsBuilder();
		builder.append(enabled, peer.enabled);
		builder.append(rabbitMQConfig, peer.rabbitMQConfig);
		builder.append(commitTime, peer.commitTime);
		builder.append(dayOfWeek, peer.dayOfWeek);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd and throws IllegalArgumentException
		// otherwise; the same holds for the seeds in the other classes here.
		HashCodeBuilder builder = new HashCodeBuilder(1285, 1287);
		builder.append(enabled);
		builder.append(rabbitMQConfig);
		builder.append(commitTime);
		builder.append(dayOfWeek);
		return builder.toHashCode();
	}


}
