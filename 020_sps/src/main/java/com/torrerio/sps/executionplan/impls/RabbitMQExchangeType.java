/*
 * Limits exchange kinds to direct, fanout and topic, each carrying the RabbitMQ client's matching
 * BuiltinExchangeType, which getType returns.
 */
package com.torrerio.sps.executionplan.impls;

import com.rabbitmq.client.BuiltinExchangeType;

public enum RabbitMQExchangeType {
  DIRECT(BuiltinExchangeType.DIRECT),
  FANOUT(BuiltinExchangeType.FANOUT),
  TOPIC(BuiltinExchangeType.TOPIC);

  private final BuiltinExchangeType type;

  RabbitMQExchangeType(BuiltinExchangeType type) {
    this.type = type;
  }

  public BuiltinExchangeType getType() {
    return type;
  }
}
