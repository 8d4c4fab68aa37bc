/*
 * Collects settings through chained setters; build() then returns an unrefreshed context loaded
 * from beanLocation. Its placeholders home, rmi_port, workerIP, requestDispatchMode, rmi_timeout,
 * rmi_port_start, rmi_port_end and isRecycleWorkers are filled from those settings. Three
 * singletons are injected during refresh: the original multi-worker setting, the config path, and
 * the workerStartParamFactory bean taken from a separate worker-params classpath context. The
 * worker-params context is built and refreshed eagerly by workerParamsBeanLocation(), and
 * dispose() closes it.
 */
package com.torrerio.server.master;

import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.RequestDispatchMode;
import com.torrerio.services.util.Tool;

import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * <p>
 * Title:生成MasterApplicationContext
 * </p>
 * 
 * com.torrerio.server.master.MasterApplicationContextBuilder
 */
public class MasterApplicationContextBuilder {

	private static final String WORKER_START_PARAM_FACTORY_BEAN = "workerStartParamFactory";
	private static final String ORIGINAL_MULTI_WORKER_SETTING_BEAN = "originalMultiWorkerSetting";
	private static final String ISERVER_CONFIG_PATH_BEAN = "iserverConfigPath";
	private static final String RMI_PORT_PROPERTY = "rmi_port";
	private static final String WORKER_IP_PROPERTY = "workerIP";
	private static final String RMI_TIMEOUT_PROPERTY = "rmi_timeout";
	private String beanLocation;
	private String iserverHome = Tool.getIserverHome();
	/**
	 * Published as rmi_port unless communicationPort() changes it: the default 8100 becomes the
	 * string "8100".
	 */
	private int communicationPort = 8100;
	private ClassPathXmlApplicationContext workerParamsContext;
	private MultiWorkerSetting originalMultiWorkerSetting;
	private String iserverConfigPath;
	/**
	 * The default address handed to workers through the workerIP placeholder.
	 */
	private String workerIP = "127.0.0.1";
	private RequestDispatchMode requestDispatchMode;

	public MasterApplicationContextBuilder() {
	}

	public MasterApplicationContextBuilder masterBeanLocation(String location) {
		beanLocation = location;
		return this;
	}

	/**
	 * Package-private accessor for same-package callers that need the already refreshed
	 * worker-params context.
	 */
	ClassPathXmlApplicationContext getWorkerParamsContext() {
		return this.workerParamsContext;
	}

	int getCommunicationPort() {
		return this.communicationPort;
	}

	public MasterApplicationContextBuilder workerParamsBeanLocation(
			String workerParams) {
		// Reads home, communicationPort and workerIP at call time and refreshes at once, so those
		// setters must come before this one to take effect.
		this.workerParamsContext = new ClassPathXmlApplicationContext();
		this.workerParamsContext.setConfigLocations(new String[] { workerParams });

		Properties props = new Properties();
		props.setProperty("home", iserverHome);
		props.setProperty(RMI_PORT_PROPERTY, String.valueOf(communicationPort));
		props.setProperty(WORKER_IP_PROPERTY, workerIP);
		PropertyPlaceholderConfigurer inner = new PropertyPlaceholderConfigurer();
		inner.setProperties(props);
		this.workerParamsContext.addBeanFactoryPostProcessor(inner);

		this.workerParamsContext.refresh();
		return this;
	}

	public MasterApplicationContextBuilder home(String home) {
		this.iserverHome = home;
		return this;
	}

	public MasterApplicationContextBuilder communicationPort(int port) {
		this.communicationPort = port;
		return this;
	}

	/**
	 * 原始的 MultiWorkerSetting 对象。
	 */
	public MasterApplicationContextBuilder originalMultiWorkerSetting(
			MultiWorkerSetting multiWorkerSetting) {
		this.originalMultiWorkerSetting = multiWorkerSetting;
		return this;
	}

	/**
	 * iserver-config.xml文件的路径
	 */
	public MasterApplicationContextBuilder iserverConfigPath(
			String iserverConfigPath) {
		this.iserverConfigPath = iserverConfigPath;
		return this;
	}

	String getWorkerIP() {
		return this.workerIP;
	}

	/**
	 * 工作进程使用的IP。
	 */
	public MasterApplicationContextBuilder workerIP(String workerIP) {
		this.workerIP = workerIP;
		return this;
	}

	/**
	 * Returns the context unrefreshed; the caller's refresh runs both post-processors.
	 * originalMultiWorkerSetting must be set, because its fields are read right here.
	 */
	public AbstractXmlApplicationContext build() {
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext();

		Properties props = new Properties();
		props.setProperty("home", iserverHome);
		props.setProperty(RMI_PORT_PROPERTY, String.valueOf(communicationPort));
		props.setProperty(WORKER_IP_PROPERTY, workerIP);
		props.setProperty("requestDispatchMode", originalMultiWorkerSetting.requestDispatchMode.name());
		props.setProperty(RMI_TIMEOUT_PROPERTY, String.valueOf(originalMultiWorkerSetting.timeout));
		props.setProperty("rmi_port_start", String.valueOf(originalMultiWorkerSetting.rmiPortStart));
		props.setProperty("rmi_port_end", String.valueOf(originalMultiWorkerSetting.rmiPortEnd));
		// Without workerRecycle no isRecycleWorkers property exists, so an XML reference to it
		// stays unresolvable under the configurer's default settings.
		if (originalMultiWorkerSetting.workerRecycle != null) {
			props.setProperty("isRecycleWorkers",
					String.valueOf(originalMultiWorkerSetting.workerRecycle.enabled));
		}
		
		PropertyPlaceholderConfigurer inner = new PropertyPlaceholderConfigurer();
		inner.setProperties(props);
		context.addBeanFactoryPostProcessor(inner);

		// Runs during refresh, so workerParamsBeanLocation() must have been called by then; the
		// singletons are registered before any XML bean is created, so the XML can refer to them
		// by name.
		context.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {

			@Override
			public void postProcessBeanFactory(
					ConfigurableListableBeanFactory beanFactory)
					throws BeansException {
				Object workerStartParamFactory = workerParamsContext
						.getBean(WORKER_START_PARAM_FACTORY_BEAN);
				beanFactory.registerSingleton(ORIGINAL_MULTI_WORKER_SETTING_BEAN, originalMultiWorkerSetting);
				beanFactory.registerSingleton(ISERVER_CONFIG_PATH_BEAN, iserverConfigPath);
				beanFactory.registerSingleton(WORKER_START_PARAM_FACTORY_BEAN,
						workerStartParamFactory);
			}
		});

		// Spring splits this string on commas, semicolons and whitespace, so one value may list
		// several files.
		context.setConfigLocation(beanLocation);
		return context;
	}

	public void dispose() {
		// closeQuietly ignores a null context, so dispose() works even when
		// workerParamsBeanLocation() never ran.
		IOUtils.closeQuietly(workerParamsContext);
	}

}
