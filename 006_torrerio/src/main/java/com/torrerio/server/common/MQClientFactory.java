/*
 * Builds a message queue client from the settings. It returns null when messaging is off, and
 * rejects a missing connection config or any type other than RabbitMQ. Otherwise it wraps a
 * RabbitTemplate over a caching connection factory. The returned client sends each message to a
 * single exchange with an empty routing key, and turns AMQP failures into MessageException.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.MQConnectionConfig;
import com.torrerio.server.config.MQInfo;
import com.torrerio.server.config.MQMiddlewType;
import com.torrerio.services.components.spi.InvalidConfigException;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * 按消息队列配置创建 {@link MQClient}：未启用时为 null；RabbitMQ 的客户端把消息发到各节点队列所绑定的 fanout exchange。
 */
public class MQClientFactory {
    private static final String FANOUT_EXCHANGE = "fanout";

    public static MQClient newInstance(MQInfo mqInfo) throws InvalidConfigException {
        if (mqInfo == null || !mqInfo.enabled) {
            return null;
        }
        MQConnectionConfig config = mqInfo.config;
        if (config == null || mqInfo.mqType != MQMiddlewType.RABBITMQ) {
            throw new InvalidConfigException("invalid message queue setting: " + mqInfo.mqType);
        }
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory(config.host, config.port);
        // The username and password are set only when given; otherwise the connection factory
        // keeps its own defaults.
        if (config.userName != null) {
            connectionFactory.setUsername(config.userName);
        }
        if (config.password != null) {
            connectionFactory.setPassword(config.password);
        }
        final RabbitTemplate template = new RabbitTemplate(connectionFactory);
        template.setExchange(FANOUT_EXCHANGE);
        return new MQClient() {
            @Override
            public void sendMessage(Message<?> message) throws MessageException {
                try {
                    // The exchange is named again on each send. The empty routing key does not
                    // matter, since a fanout exchange ignores routing keys.
                    template.convertAndSend(FANOUT_EXCHANGE, "", message);
                } catch (AmqpException e) {
                    throw new MessageException(e.getMessage(), e);
                }
            }
        };
    }
}
