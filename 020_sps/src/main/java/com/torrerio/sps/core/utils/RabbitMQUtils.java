/*
 * Opens a RabbitMQ connection with the Java client's ConnectionFactory and applies only the
 * settings given. A null port, username or password, or a null or empty virtual host, leaves the
 * factory default in place. Each call makes a new factory and a new connection, which the caller
 * must close.
 */
package com.torrerio.sps.core.utils;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * RabbitMQ 连接工具
 */
public class RabbitMQUtils {

    private RabbitMQUtils() {
    }

    /**
     * 创建到指定 RabbitMQ 服务的连接。端口为空时使用默认端口，虚拟主机为空时使用默认虚拟主机。
     */
    public static Connection createConnection(String host, Integer port, String virtualHost, String username,
                                              String password) throws IOException, TimeoutException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(host);
        if (port != null) {
            factory.setPort(port);
        }
        if (virtualHost != null && !virtualHost.isEmpty()) {
            factory.setVirtualHost(virtualHost);
        }
        if (username != null) {
            factory.setUsername(username);
        }
        if (password != null) {
            factory.setPassword(password);
        }
        // Throws IOException or TimeoutException when the broker cannot be reached.
        return factory.newConnection();
    }
}
