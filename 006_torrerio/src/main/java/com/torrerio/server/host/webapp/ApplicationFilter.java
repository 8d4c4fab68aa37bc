/*
 * A servlet filter that sets up the server's web layer and sends each HTTP request through a
 * handler before falling back to the rest of the filter chain. init() runs configureServer under
 * an error handler, and on failure it logs the error and runs destroy() to release whatever was
 * already created. configureServer sets global paths and system properties and loads log4j
 * settings. It optionally installs request performance statistics, loads handler beans from a
 * config-directory XML or a bundled resource, and attaches the ServerImpl found in the servlet
 * context. Service instances added before a server is known wait in pendingServiceInstances and
 * are added once it attaches.
 */
package com.torrerio.server.host.webapp;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.License;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.BeanFactory;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.server.impl.DefaultServiceInstance;
import com.torrerio.server.impl.PerformanceStatistics;
import com.torrerio.server.impl.RequestPerformanceRecordDAO;
import com.torrerio.server.impl.RequestPerformanceRecordReader;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.Log4jConfigurator;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

/**
 * 应用的过滤器。
 */
public class ApplicationFilter implements Filter {

	public static final String SUPERMAP_ISERVER_LOCAL_SERVICES = "com.torrerio.services.local.services"; //NOSONAR
	/**
	 * Bundled handler definitions; configureServer uses one of these only when no handlers file
	 * exists in the config directory.
	 */
	private static final String handlersXmlPath = "com/torrerio/server/host/webapp/handlers.xml"; //NOSONAR
	// lic 是 iServer Basic 版本时取的 handlers
	private static final String iServerBasicHandlersXmlPath = "com/torrerio/server/host/webapp/handlers_iserverBasic.xml";
	private static final String iExpressHandlersXmlPath = "com/torrerio/server/host/webapp/handlers_iexpress.xml"; //NOSONAR
	private static final String iPortalHandlersXmlPath = "com/torrerio/server/host/webapp/handlers_iportal.xml"; //NOSONAR
	/**
	 * Name of the init parameter that getConfigDirectoryFormInitParameters reads to override the
	 * config directory.
	 */
	private static final String iServerConfigParam = "iServerConfig";
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(ApplicationFilter.class, resourceManager);
	/**
	 * While null, doFilter passes every request straight down the chain.
	 */
	private AbstractHandler handler = null;
	private ServerImpl server;
	private boolean serverAttached = false;
	/**
	 * Holds instances added before a server is known; addPendingServices hands them to the server
	 * and empties the list.
	 */
	private List<DefaultServiceInstance> pendingServiceInstances = new LinkedList<DefaultServiceInstance>();
	private Config serverConfig;
	/**
	 * When set through setHandlerFactory before init, this factory replaces XML loading entirely.
	 */
	private BeanFactory handlerFactory;
	private BeanFactory beanFactory;
	/**
	 * Stays null when ProductTypeUtil.isPortal() is true, and doFilter and destroy both check for
	 * that.
	 */
	private PerformanceStatistics performanceStatistics;

	@Override
	public void init(final FilterConfig config) throws ServletException {
		final Callable<Void> configureTask = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				configureServer(config);
				return null;
			}
		};
		final Callable<Void> destroyTask = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				destroy();
				return null;
			}
		};
		final DelegatingErrorHandlingCallable.ErrorHandler destroyErrorHandler = new DelegatingErrorHandlingCallable.ErrorHandler() {
			@Override
			public void handleError(Throwable t) {
				logger.debug("ApplicationFilter.destroy exception.", t);
			}
		};
		// A failure while configuring reaches this handler, which logs it and then runs destroy()
		// under its own handler, so the handler, event system, bean factory and statistics created
		// so far get released.
		DelegatingErrorHandlingCallable.invokeQuietly(configureTask,
				new DelegatingErrorHandlingCallable.ErrorHandler() {
					@Override
					public void handleError(Throwable t) {
						logger.error(resourceManager.getMessage(Resource.ApplicationFilter_init_failed), t);
						DelegatingErrorHandlingCallable.invokeQuietly(destroyTask, destroyErrorHandler);
					}
				}, true);
	}

	private void configureServer(FilterConfig config) {
		// Must run first: it sets the home and config paths that the log4j lookup and the handler
		// lookup below read through Tool.getConfigPath.
		initGlobleProperties(config);
		//加入log4j配置文件的加载（先寻找配置目录下是否有iserver-log4j.properties，没有再使用系统自带的配置文件）
		File log4jConfig = new File(Tool.getConfigPath(config.getServletContext()), "iserver-log4j.properties");
		// A log4j file in the config directory wins; otherwise the classpath log4j.properties is
		// used if one exists, and if neither exists log4j is left as it is.
		if (log4jConfig.exists()) {
			Log4jConfigurator.configure(log4jConfig);
		} else {
			if (Thread.currentThread().getContextClassLoader().getResource("log4j.properties") != null) {

				Log4jConfigurator.configure(Thread.currentThread().getContextClassLoader()
						.getResource("log4j.properties"));
			}
		}
		License.setUGOBasePath(Tool.getSystemUGOPath());
		// 非 iPortal 版本时启用请求性能统计
		if (!ProductTypeUtil.isPortal()) {
			// The statistics object and its DAO are published in the servlet context under their
			// class names so other components can look them up.
			performanceStatistics = new PerformanceStatistics();
			performanceStatistics.init();

			RequestPerformanceRecordDAO dao = new RequestPerformanceRecordDAO();
			performanceStatistics.setWriter(dao);

			ServletContext servletContext = config.getServletContext();
			servletContext.setAttribute(PerformanceStatistics.class.getName(), performanceStatistics);
			servletContext.setAttribute(RequestPerformanceRecordReader.class.getName(), dao);
		}
		logger.info(resourceManager.getMessage(Resource.InittedIserverHomePath.name(),
				ProductTypeUtil.getProductType().toString(), Tool.getIserverHome()));
		logger.info(resourceManager.getMessage(Resource.InittedIserverContextPath.name(), ProductTypeUtil
				.getProductType().toString(), System.getProperty("iserver.contextpath", null)));
		logger.info(resourceManager.getMessage(Resource.InittedIserverConfigFilePath.name(), ProductTypeUtil
				.getProductType().toString(), Tool.getConfigPath(config.getServletContext())));

		EventUtils.init();

		// Cleared first, so if a step below throws, destroy() does not dispose a factory from an
		// earlier run.
		beanFactory = null;

		if (handlerFactory == null) {
			// 初始化内部handler的
			String handlersFileName = "handlers.xml";
			String handlersResourcePath = handlersXmlPath;
			// The checks run in order and the first match wins: the product-type equality test,
			// then the portal check, then the basic license. Only the first case also changes the
			// file name looked for in the config directory. For example, a portal product with a
			// handlers.xml in its config directory loads that file, not the portal resource.
			if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge)) {
				handlersFileName = "hanlders_iexpress.xml";
				handlersResourcePath = iExpressHandlersXmlPath;
			} else if (ProductTypeUtil.isPortal()) {
				handlersResourcePath = iPortalHandlersXmlPath;
			} else if (LicenseTool.getIsServerBasicVersion()) {
				handlersResourcePath = iServerBasicHandlersXmlPath;
			}
			File configFile = new File(Tool.getConfigPath(config.getServletContext()), handlersFileName);
			if (configFile.exists()) {
				beanFactory = new BeanFactory(configFile);
			} else {
				beanFactory = new BeanFactory(handlersResourcePath);
			}
		} else {
			beanFactory = handlerFactory;
		}

		// If this bean is null, init succeeds but doFilter forwards every request unprocessed.
		handler = beanFactory.getBean("defaultHandler", AbstractHandler.class);

		if (handler != null) {
			handler.init(config);
		}
		Object obj = config.getServletContext().getAttribute("com.torrerio.server.host.webapp.server");
		// The server is attached only when the context attribute holds a ServerImpl; queued
		// services are added at that moment.
		if (obj instanceof ServerImpl) {
			serverAttached = true;
			server = (ServerImpl) obj;
			addPendingServices();
		} else {
			serverAttached = false;
			logger.debug("get server return null.");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		if (handler == null) {
			chain.doFilter(request, response);
			return;
		}
		// Non-HTTP requests skip the handler and statistics and go straight to the chain.
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			try {
				// beginRequest is always paired with endRequest in the finally block, even when
				// process throws.
				if (performanceStatistics != null) {
					performanceStatistics.beginRequest(httpRequest);
				}
				handler.process(httpRequest, httpResponse);
				// 处理完成，直接返回。
				if (handler.handleFinished(httpRequest)) {
					return;
				}
				// A committed response can no longer take headers from downstream filters, so the
				// chain is skipped and a warning is logged.
				if (httpResponse.isCommitted()) {
					logger.warn(
							"Handler reported not finished, but the response is committed when processing request uri: {}",
							httpRequest.getRequestURI());
					return;
				}
			} finally {
				if (performanceStatistics != null) {
					performanceStatistics.endRequest();
				}
			}
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		// The nested finally blocks make each cleanup step run even if an earlier one throws, in
		// this order: handler, events, bean factory, statistics.
		try {
			if (handler != null) {
				handler.destroy();
			}
		} finally {
			try {
				EventUtils.dipose();
			} finally {
				if (beanFactory != null) {
					beanFactory.dispose();
				}
				if (performanceStatistics != null) {
					performanceStatistics.dispose();
				}
			}
		}
	}

	public void setServerConfig(Config value) {
		this.serverConfig = value;
	}

	public void addServiceInstance(final DefaultServiceInstance toAdd) {
		// Throws IllegalStateException until configureServer has found a ServerImpl. Once
		// attached, the instance goes to the container, or to the pending queue if server is null.
		if (!serverAttached) {
			throw new IllegalStateException();
		}
		if (server == null) {
			pendingServiceInstances.add(toAdd);
		} else {
			server.getServicesContainer().addService(toAdd);
		}
	}

	public ServiceInstance removeServiceInstance(final String name) {
		final IterableUtil.Container<DefaultServiceInstance> container = new IterableUtil.Container<DefaultServiceInstance>();
		// Pending instances are searched first, and a match is taken out of the list through the
		// iterator. The server container is asked only when nothing pending matched, and the
		// result is null if there is no server.
		IterableUtil.iterate(pendingServiceInstances, new IterableUtil.ModifVisitor<DefaultServiceInstance>() {
			@Override
			public boolean visit(Iterator<DefaultServiceInstance> it, DefaultServiceInstance element) {
				if (name.equals(element.getName())) {
					container.set(element);
					it.remove();
					return true;
				}
				return false;
			}
		});
		return container.get() != null ? container.get() : (server != null ? server.getServicesContainer()
				.removeService(name) : null);
	}

	public void setHandlerFactory(BeanFactory factory) {
		this.handlerFactory = factory;
	}

	protected void initGlobleProperties(FilterConfig config) {
		if (this.serverConfig != null) {
			config.getServletContext().setAttribute("com.torrerio.serverconfig", this.serverConfig);

		}
		// The home path is derived from web.xml's real path. For example,
		// "/opt/app/webapps/x/WEB-INF/web.xml" gives "/opt/app/webapps/x/".
		if (Tool.initIserverHome() == null) {
			String realPathFromServletContext = Tool.getRealPathFromServletContext(config.getServletContext(),
					"/WEB-INF/web.xml");
			Tool.setIserverHome(realPathFromServletContext.substring(0, realPathFromServletContext.lastIndexOf("WEB-INF"))); //NOSONAR
		}
		Tool.initPackageHome();
		String contextPath = config.getServletContext().getContextPath();
		if (contextPath != null) {
			System.setProperty("iserver.contextpath", contextPath);
		}
		// 如果启动项配置了配置文件路径，则将配置文件指向指定路径
		String iServerConfig = this.getConfigDirectoryFormInitParameters(config);
		if (iServerConfig != null) {
			Tool.setConfigPath(iServerConfig);
		} else {
			Tool.initConfigPath();
		}
		if (Tool.getConfigPath() != null) {
			config.getServletContext().setAttribute("iserver.config", Tool.getConfigPath());
		}
		System.setProperty("supermapserverproducttype", ProductTypeUtil.getProductType().name());
	}

	protected String getConfigDirectoryFormInitParameters(final FilterConfig innerConfig) {
		// Returns an absolute path only when the parameter is non-empty and, after resolution
		// through Tool.getApplicationPath, names an existing directory; otherwise it returns null.
		String initParameter = innerConfig.getInitParameter(iServerConfigParam);
		boolean isExist = initParameter != null && !initParameter.equals("");
		if (isExist) {
			File configFile = new File(Tool.getApplicationPath(initParameter));
			if (configFile.exists() && configFile.isDirectory()) {
				initParameter = configFile.getAbsolutePath();
			} else {
				isExist = false;
			}
		}
		return isExist ? initParameter : null;
	}

	private void addPendingServices() {
		for (DefaultServiceInstance instance : pendingServiceInstances) {
			server.getServicesContainer().addService(instance);
		}
		pendingServiceInstances.clear();
	}

	public BeanFactory getBeanFactory() {
		return beanFactory;
	}

	@VisibleForTesting
	protected AbstractHandler getHandler() {
		return handler;
	}

	@VisibleForTesting
	protected void setHandler(AbstractHandler handler) {
		this.handler = handler;
	}
}
