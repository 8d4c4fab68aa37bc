/*
 * Consumes messages from a RabbitMQ queue and runs the owning workflow for one message or for a
 * batch of them. start opens a connection and channel from the configured properties, checks or
 * declares the queue, can declare an exchange and bind routing keys, then registers an
 * auto-acknowledging consumer. Each delivery is decoded as UTF-8 and appended to messageQueue
 * under lock; if no run is in progress, resolveDescriptionClass installs a before-execute hook and
 * runs execute on a pool thread, then repeats while messages remain. The hook copies the taken
 * messages into the configured data items or process inputs.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.IPropertyDescription;
import com.torrerio.sps.core.PropertyDescriptionImpl;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.utils.RabbitMQUtils;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class RabbitMQTrigger extends AbstractTrigger {

	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String VIRTUALHOST = "virtualhost";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String EXCHANGE = "exchange";
	public static final String EXCHANGE_TYPE = "exchangeType";
	public static final String EXCHANGE_DURABLE = "exchangeDurable";
	public static final String QUEUE = "queue";
	public static final String ROUTING_KEYS = "routingKeys";
	public static final String ITEMS_ID = "itemsID";
	public static final String INPUTS_NAME = "inputsName";

	/**
	 * A non-null connection or channel marks the trigger as started; start refuses to run again
	 * until stop has nulled both.
	 */
	private Connection connection = null;
	private Channel channel = null;

	/**
	 * LinkedList is not thread-safe, so every read and write goes through lock: the consumer
	 * thread adds to it and the worker thread removes from it.
	 */
	private final Queue<String> messageQueue = new LinkedList<>();
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * True from the moment a run is dispatched until its execute returns; it is tested under lock
	 * so that only one run is in flight at a time.
	 */
	private final AtomicBoolean dispatching = new AtomicBoolean(false);

	@Override
	protected void initPropertyDescriptions(List<IPropertyDescription> descriptions) {
		descriptions.add(new PropertyDescriptionImpl(HOST, translate("Title_RabbitMQTrigger_Host"), String.class));
		descriptions.add(new PropertyDescriptionImpl(PORT, translate("Title_RabbitMQTrigger_Port"), Integer.class));
		descriptions.add(
				new PropertyDescriptionImpl(VIRTUALHOST, translate("Title_RabbitMQTrigger_Virtualhost"), String.class));
		descriptions.add(new PropertyDescriptionImpl(USERNAME, translate("Title_RabbitMQTrigger_Username"), String.class));
		descriptions.add(new PropertyDescriptionImpl(PASSWORD, translate("Title_RabbitMQTrigger_Password"), String.class));
		descriptions.add(new PropertyDescriptionImpl(EXCHANGE, translate("Title_RabbitMQTrigger_Exchange"), String.class));
		descriptions.add(new PropertyDescriptionImpl(EXCHANGE_TYPE, translate("Title_RabbitMQTrigger_ExchangeType"),
				RabbitMQExchangeType.class));
		descriptions.add(new PropertyDescriptionImpl(EXCHANGE_DURABLE, translate("Title_RabbitMQTrigger_ExchangeDurable"),
				Boolean.class));
		descriptions.add(new PropertyDescriptionImpl(QUEUE, translate("Title_RabbitMQTrigger_Queue"), String.class));
		descriptions.add(new PropertyDescriptionImpl(ROUTING_KEYS, translate("Title_RabbitMQTrigger_RoutingKeys"),
				String[].class));
		descriptions.add(new PropertyDescriptionImpl(ITEMS_ID, CoreProperties.getString("Title_FolderTrigger_ItemID"),
				CoreProperties.getString("Description_FolderTrigger_ItemID"), String[].class));
		descriptions.add(new PropertyDescriptionImpl(INPUTS_NAME, CoreProperties.getString("Title_FolderTrigger_InputName"),
				CoreProperties.getString("Description_FolderTrigger_InputKey"), String[].class));
	}

	private String translate(String key) {
		return CoreProperties.getString(key);
	}

	@Override
	public String getType() {
		return "RabbitMQ";
	}

	@Override
	public String getTitle() {
		return CoreProperties.getString("Title_RabbitMQTrigger");
	}

	@Override
	public boolean stop() {
		boolean stopped = true;
		try {
			if (channel != null) {
				if (channel.isOpen()) {
					channel.close();
				}
			}
		} catch (Exception e) {
			LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
			stopped = false;
		}
		channel = null;
		try {
			if (connection != null) {
				if (connection.isOpen()) {
					connection.close();
				}
			}
		} catch (Exception e) {
			LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
			stopped = false;
		}
		connection = null;

		return stopped;
	}

	@Override
	public boolean start() {
		if (connection != null || channel != null) {
			LoggerUtils.info(getClass(), "already start");
			return false;
		}
		String host = (String) getProperty(HOST);
		Integer port = (Integer) getProperty(PORT);
		String virtualhost = (String) getProperty(VIRTUALHOST);
		String username = (String) getProperty(USERNAME);
		String password = (String) getProperty(PASSWORD);

		try {
			// On failure connection stays null, so a later start is not blocked by the started
			// guard.
			connection = RabbitMQUtils.createConnection(host, port, virtualhost, username, password);
		} catch (Exception e) {
			LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
			return false;
		}
		try {
			String queue = (String) getProperty(QUEUE);
			String exchange = (String) getProperty(EXCHANGE);
			RabbitMQExchangeType exchangeType = (RabbitMQExchangeType) getProperty(EXCHANGE_TYPE);
			// Durable defaults to true; a missing routing-key list becomes empty, which leads to a
			// single bind with an empty key below.
			Boolean exchangeDurable = (Boolean) getOrDefault(EXCHANGE_DURABLE, true);
			String[] routingKeys = (String[]) getOrDefault(ROUTING_KEYS, new String[0]);

			channel = connection.createChannel();
			if (StringUtils.isNullOrEmpty(queue)) {
				// With no queue name, the no-argument queueDeclare asks the broker for a
				// server-named, exclusive, auto-delete queue, and its generated name is used for
				// binding and consuming.
				queue = channel.queueDeclare().getQueue();
			} else {
				try {
					// A passive declare only checks that the queue exists and throws IOException
					// when it does not.
					channel.queueDeclarePassive(queue);
				} catch (IOException e) {
					// 队列不存在
					LoggerUtils.getLogger(getClass()).info("queue {} not exist. declare now.", queue);
					// The failed check closes the channel, so a new one is opened for the declare.
					channel = connection.createChannel();
					// Declared durable, non-exclusive and not auto-delete, with no extra
					// arguments.
					channel.queueDeclare(queue, true, false, false, new HashMap<String, Object>());
				}
			}
			if (StringUtils.isNotNullOrEmpty(exchange)) {
				try {
					// The exchange is declared only when a type is set; otherwise the bind below
					// relies on an exchange that already exists. Failures here and in binding are
					// logged and do not stop consuming.
					if (exchangeType != null) {
						channel.exchangeDeclare(exchange, exchangeType.getType(), exchangeDurable);
					}
				} catch (Exception e) {
					LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
				}
				try {
					if (ArrayUtil.isNotEmpty(routingKeys)) {
						for (String routingKey : routingKeys) {
							channel.queueBind(queue, exchange, routingKey);
						}
					} else {
						// With no routing keys the queue is bound once with an empty key.
						channel.queueBind(queue, exchange, "");
					}
				} catch (Exception e) {
					LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
				}
			}
			// 开始消费
			channel.basicConsume(queue, true, (consumerTag, delivery) -> {
				String message = new String(delivery.getBody(), StandardCharsets.UTF_8);
				lock.lock();
				try {
					messageQueue.offer(message);
					// Checked under lock: a message that arrives during a run is only queued, and
					// the worker picks it up when that run ends.
					if (!dispatching.get()) {
						resolveDescriptionClass();
					}
				} finally {
					lock.unlock();
				}
			}, (consumerTag) -> {
			});

			return true;
		} catch (Exception e) {
			LoggerUtils.getLogger(getClass()).error(e.getMessage(), e);
			// Closes whatever was opened before the failure and nulls both fields.
			stop();
		}
		return false;
	}

	/**
	 * Always called with lock held, either from the consumer callback or from the worker below, so
	 * testing and setting dispatching cannot interleave. execute itself runs outside the lock, so
	 * deliveries keep queuing during a run. After a run the worker clears the flag and
	 * re-dispatches if messages remain; if a delivery dispatched first, the nested call sees the
	 * flag and returns.
	 */
	private void resolveDescriptionClass() {
		if (dispatching.get()) {
			return;
		}
		dispatching.set(true);
		setupWorkflowHook();
		// 执行任务
		ThreadUtil.execute(() -> {
			super.execute();
			dispatching.set(false);
			lock.lock();
			try {
				if (!messageQueue.isEmpty()) {
					resolveDescriptionClass();
				}
			} finally {
				lock.unlock();
			}
		});
	}

	/**
	 * Installs no hook when no item IDs are set; runs then get no message values, and each run
	 * consumes one queued message.
	 */
	private void setupWorkflowHook() {
		// Read again on each dispatch, so changed item or input settings apply from the next run
		// on.
		String[] itemsID = getPropertyOrDefault(ITEMS_ID, null);
		String[] inputsName = getPropertyOrDefault(INPUTS_NAME, null);
		if (ArrayUtil.isNotEmpty(itemsID)) {
			setBeforeExecuteFunc((trigger, workflow) -> {
				// 取出消息
				List<String> messages = takeMessages(itemsID, inputsName, workflow);
				// When the hook finds the queue empty, the workflow runs with its current values.
				if (CollUtil.isEmpty(messages)) {
					return workflow;
				}
				// 赋值
				for (int i = 0; i < itemsID.length; i++) {
					String itemId = itemsID[i];
					if (StrUtil.isEmpty(itemId)) {
						continue;
					}

					IWorkflowItem item = workflow.getModel().getItem(itemId);
					if (item instanceof IDataItem) {
						ParameterValueBuilder builder = new ParameterValueBuilder(((IDataItem) item));
						if (((IDataItem) item).getDataDefinition() instanceof ISingleDataDefinition) {
							// 单数据
							builder.setValue(messages.get(0), true, true);
						} else {
							// 多数据
							builder.setValue(messages, true, true);
						}
					} else if (item instanceof IProcessItem) {
						ParameterValueBuilder builder = new ParameterValueBuilder(((IProcessItem) item).getProcess());
						// ArrayUtil.get returns null for a null array or a missing index, and the
						// process item is then left unchanged.
						Object inputName = ArrayUtil.get(inputsName, i);
						if (!StrUtil.isEmptyIfStr(inputName)) {
							if (((IProcessItem) item).getProcess().getParameters().getInput(inputName.toString())
									.getDataDefinition() instanceof ISingleDataDefinition) {
								// 单数据
								builder.setValue(inputName.toString(), messages.get(0), true, true);
							} else {
								// 多数据
								builder.setValue(inputName.toString(), messages, true, true);
							}
						}

					}
				}
				return workflow;
			});
		} else {
			// Runs inside the caller's lock.
			messageQueue.poll();
		}
	}

	/**
	 * The mode is decided before taking the lock because it only reads the workflow model.
	 * Example: with three queued messages and one single-valued target, one message is taken and
	 * the other two cause further runs through the worker's re-dispatch; with no single-valued
	 * target all three go to a single run.
	 */
	private List<String> takeMessages(String[] itemsID, String[] inputsName, IWorkflow workflow) {
		boolean batchMode = isBatchMode(itemsID, inputsName, workflow);
		lock.lock();
		try {
			if (messageQueue.isEmpty()) {
				return new ArrayList<>();
			}
			List<String> messages = new ArrayList<>();
			if (batchMode) {
				messages.addAll(messageQueue);
				messageQueue.clear();
			} else {
				messages.add(messageQueue.poll());
			}
			return messages;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns false as soon as any data item or named process input is single-valued. IDs that
	 * resolve to neither kind of item do not count, so an empty or unknown list gives true.
	 */
	private boolean isBatchMode(String[] itemsID, String[] inputsName, IWorkflow workflow) {
		for (int i = 0; i < itemsID.length; i++) {
			String itemIdOrPath = itemsID[i];
			IWorkflowItem item = workflow.getModel().getItem(itemIdOrPath);
			if (item instanceof IDataItem) {
				if (((IDataItem) item).getDataDefinition() instanceof ISingleDataDefinition) {
					// 单数据
					return false;
				}
			} else if (item instanceof IProcessItem) {
				Object inputName = ArrayUtil.get(inputsName, i);
				if (!StrUtil.isEmptyIfStr(inputName)
						&& ((IProcessItem) item).getProcess().getParameters().getInput(inputName.toString())
								.getDataDefinition() instanceof ISingleDataDefinition) {
					// 单数据
					return false;
				}
			}
		}
		return true;
	}
}
