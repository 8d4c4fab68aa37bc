/*
 * Producers call sendMonitorLogMessage or sendInstanceAccessMessage, which only build a JSON
 * string and put it in the pending queue. The thread started by scheduleMonitorMQSenderTask drains
 * that queue to RabbitMQ in publishPending, opening the connection when first needed.
 * updateMonitorSender swaps the sender settings and closes the open connection, while
 * startReceiver and stopReceiver manage a separate consuming connection. The synchronized methods
 * share the instance lock, which guards the connection fields. senderConfig is volatile so that
 * send can read it without the lock.
 */
package com.torrerio.server.impl.nodemonitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.services.monitor.commontypes.MonitorLogMessage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.cal10n.LocLogger;

/**
 * Sends this node's monitor messages (warning logs and service instance accesses) to the
 * RabbitMQ queue of the monitor sender config, and receives the messages of other nodes from the
 * receiver queue. Messages to send wait in a bounded queue; the sender task publishes them every
 * second. Each message is a JSON object with type, address (the sender's local address), time and
 * content.
 */
public class MonitorMQHelper {
    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQHelper.class);
    private static final MonitorMQHelper INSTANCE = new MonitorMQHelper();
    private static final int MAX_PENDING_MESSAGES = 10000;
    static final String TYPE_LOG = "log";
    static final String TYPE_INSTANCE_ACCESS = "instanceAccess";

    /**
     * Bounded at MAX_PENDING_MESSAGES. When the queue is full, offer in send returns false and the
     * new message is lost.
     */
    private final BlockingQueue<String> pending = new LinkedBlockingQueue<>(MAX_PENDING_MESSAGES);
    private volatile MonitorSenderConfig senderConfig;
    private RabbitMQConfig senderMQConfig;
    private Connection senderConnection;
    private Channel senderChannel;
    private Connection receiverConnection;
    private ScheduledExecutorService senderExecutor;

    MonitorMQHelper() {
    }

    public static MonitorMQHelper getInstance() {
        return INSTANCE;
    }

    public void sendMonitorLogMessage(MonitorLogMessage message) {
        send(TYPE_LOG, message);
    }

    public void sendInstanceAccessMessage(InstanceAccessRecord record) {
        send(TYPE_INSTANCE_ACCESS, record);
    }

    /** Queues the message while a sender is configured; when the queue is full it is dropped. */
    private void send(String type, Object content) {
        // Read once into a local, so the enabled check and the address use the same config even if
        // it is replaced meanwhile.
        MonitorSenderConfig config = senderConfig;
        if (config == null || !config.enabled) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("address", config.localAddress);
        // The time is taken when the message is queued, in milliseconds since the epoch, not when
        // it is published.
        message.put("time", System.currentTimeMillis());
        message.put("content", content);
        pending.offer(JSON.toJSONString(message));
    }

    /** Takes a new sender config; the connection is opened again with it on the next send. */
    public synchronized void updateMonitorSender(MonitorSenderConfig config, RabbitMQConfig rabbitMQConfig) {
        // Messages already queued are kept and go out to the new config's queue on the next run.
        closeSender();
        this.senderMQConfig = rabbitMQConfig;
        this.senderConfig = config;
    }

    public synchronized void scheduleMonitorMQSenderTask() {
        if (senderExecutor != null) {
            return;
        }
        senderExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("MonitorMQSender", true));
        // Runs 1 second after scheduling and then 1 second after each run ends, so runs never
        // overlap.
        senderExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                publishPending();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Publishes the waiting messages. When RabbitMQ cannot be reached the message stays first in
     * line and the next run tries again.
     */
    synchronized void publishPending() {
        MonitorSenderConfig config = senderConfig;
        if (config == null || !config.enabled || senderMQConfig == null || pending.isEmpty()) {
            return;
        }
        try {
            // A missing or closed channel triggers a full reconnect, closing any old connection
            // first.
            if (senderChannel == null || !senderChannel.isOpen()) {
                closeSender();
                senderConnection = newConnectionFactory(senderMQConfig).newConnection("MonitorMQSender");
                senderChannel = senderConnection.createChannel();
                // The queue is declared durable, not exclusive and not auto-deleted.
                senderChannel.queueDeclare(config.queue, true, false, false, null);
            }
            String message;
            // The message is polled only after basicPublish returns, so a failed publish leaves it
            // at the head for the next run.
            while ((message = pending.peek()) != null) {
                // The empty exchange name is RabbitMQ's default exchange, which routes by queue
                // name straight to config.queue.
                senderChannel.basicPublish("", config.queue, null, message.getBytes(StandardCharsets.UTF_8));
                pending.poll();
            }
        } catch (IOException | TimeoutException e) {
            logger.warn("send monitor message failed: " + e.getMessage());
            // Dropping the connection makes the next run reconnect.
            closeSender();
        }
    }

    /**
     * Consumes the queue; each message tells the monitor manager that its sender is alive.
     */
    public synchronized void startReceiver(String queue, RabbitMQConfig rabbitMQConfig, final MonitorManager monitorManager) {
        // Only one receiver connection exists at a time, so a restart closes the old one first.
        stopReceiver();
        try {
            receiverConnection = newConnectionFactory(rabbitMQConfig).newConnection("MonitorMQReceiver");
            Channel channel = receiverConnection.createChannel();
            channel.queueDeclare(queue, true, false, false, null);
            // Auto-acknowledge is on, so a message counts as delivered once received, even if
            // handling it fails. The cancel callback does nothing.
            channel.basicConsume(queue, true, (consumerTag, delivery) -> {
                monitorManager.onMonitorMessage(new String(delivery.getBody(), StandardCharsets.UTF_8));
            }, consumerTag -> {
            });
        } catch (IOException | TimeoutException e) {
            logger.warn("start monitor message receiver failed: " + e.getMessage(), e);
            // Closes a connection that opened before a later step failed.
            stopReceiver();
        }
    }

    public synchronized void stopReceiver() {
        closeQuietly(receiverConnection);
        receiverConnection = null;
    }

    private ConnectionFactory newConnectionFactory(RabbitMQConfig config) {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(config.host);
        factory.setPort(config.port);
        // Null settings leave the client's defaults in place.
        if (config.userName != null) {
            factory.setUsername(config.userName);
        }
        if (config.password != null) {
            factory.setPassword(config.password);
        }
        if (config.virtualHost != null) {
            factory.setVirtualHost(config.virtualHost);
        }
        return factory;
    }

    private void closeSender() {
        // Closing the connection also closes its channel. Both fields are cleared so that
        // publishPending reconnects.
        closeQuietly(senderConnection);
        senderConnection = null;
        senderChannel = null;
    }

    private static void closeQuietly(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (IOException | RuntimeException e) {
            logger.debug("close RabbitMQ connection failed.", e);
        }
    }

    public synchronized void destroy() {
        if (senderExecutor != null) {
            senderExecutor.shutdownNow();
            senderExecutor = null;
        }
        closeSender();
        stopReceiver();
        // Clearing the config makes send drop further messages, and clearing pending discards the
        // unsent ones.
        senderConfig = null;
        pending.clear();
    }
}
