/*
 * Runs while the Spring bean factory is post-processed and gives this node its own broker queue.
 * It opens a connection from the connectionFactory bean, declares a server-named queue on a
 * channel, and binds that queue through the rabbitAdmin bean to the exchange named fanout. It then
 * adds the queue to the listenerContainer bean so that container consumes from it. Broker and I/O
 * failures are logged as warnings and startup continues without the queue.
 */
package com.torrerio.server.common;

import com.rabbitmq.client.Channel;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.cal10n.LocLogger;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.rabbit.connection.Connection;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * 注册rabbitMQ队列监听<br>
 * 为每个节点创建独立的的队列，且队列拥有唯一的名字，并绑定到fanout exchange。
 */
public class ListenersContainerPostProcessor implements BeanFactoryPostProcessor {
	protected static final ResourceManager message = ResourceManager.getCommontypesResource();
	protected static final LocLogger locLogger = LogUtil.getLocLogger(ListenersContainerPostProcessor.class, message);
	
	private static final String fanoutExchange = "fanout";

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		ConnectionFactory connectionFactory = (ConnectionFactory) beanFactory.getBean("connectionFactory");
		Connection connection = null;
		try {
			connection = connectionFactory.createConnection();
			// Non-transactional channel, closed by try-with-resources before the connection is
			// closed in finally.
			try (Channel channel = connection.createChannel(false)) {
				// The broker chooses the queue name, so it differs per node and per start.
				String queue = channel.queueDeclare().getQueue();
				Binding binding = new Binding(queue, Binding.DestinationType.QUEUE, fanoutExchange, "", null);
				RabbitAdmin rabbitAdmin = (RabbitAdmin) beanFactory.getBean("rabbitAdmin");
				rabbitAdmin.declareBinding(binding);
				SimpleMessageListenerContainer container;
				container = (SimpleMessageListenerContainer) beanFactory.getBean("listenerContainer");
				container.addQueueNames(queue);
			} catch (IOException | TimeoutException e) {
				locLogger.warn(e.getMessage());
			}
		} catch (AmqpException e) {
			locLogger.warn(e.getMessage());
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}
}
