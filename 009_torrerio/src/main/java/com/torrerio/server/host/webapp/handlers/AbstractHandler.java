/*
 * Forms a tree of HTTP request handlers. Each handler keeps child handlers in a Handlers
 * collection and asks it which children count as higher or lower priority than its own priority.
 * process runs the higher-priority children, then this handler's own handle, then the
 * lower-priority children. Each child may swap in a wrapped response, which is passed on to the
 * next step. A request attribute holding the finished marker is shared by the whole tree: once it
 * is set, every remaining handle call is skipped, and afterHandlers sets it whenever the response
 * has been committed. The class also defines the attribute keys handlers use and helpers that test
 * those attributes.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

/**
 * 请求处理类。处理来自客户端的请求, 并将用户数据返回给发给客户端
 * <p>
 */
public abstract class AbstractHandler {

	/**
	 * Null until setServer is called; getWebAppHostInfo returns null in that state.
	 */
	private Server server = null;

	/**
	 * While unset, getInnerBean returns null for any class instead of failing.
	 */
	private BeanFactory beanFactory;

	/**
	 * Defaults to -1 and is the threshold passed to Handlers to choose which children run before
	 * and which run after handle.
	 */
	private int priority = -1;

	/**
	 * Must stay declared above logger: static fields initialize in textual order, so logger would
	 * otherwise be built with a null resourceManager.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.Handlers");

	protected static final LocLogger logger = LogUtil.getLocLogger(AbstractHandler.class, resourceManager);
	/**
	 * getPathInfo reads this request attribute; it returns null unless some earlier code stored a
	 * String under this key.
	 */
	public static final String REQUEST_PATH = "com.torrerio.server.host.webapp.request.path";

	/**
	 * 内部维护一个ClusteredService的容器，保存所有的请求服务的资源。
	 */
	public static final String CLUSTERED_SERVICE_CONTAINER = "com.torrerio.server.host.webapp.clusteredservicecontainer";

	/**
	 * 服务启动的配置信息
	 */
	public static final String SERVER_CONFIGURATION = "com.torrerio.server.ServerConfiguration";

	/**
	 * 文件监视器对象
	 */
	public static final String FILE_MONITOR = "com.torrerio.server.FileMonitor";
	/**
	 * 仓库管理器
	 */
	public static final String REPOSITORYMANGER = "com.torrerio.server.config.RepositoryManager";

	/**
	 * 监控管理对象
	 */
	public static final String SERVER_MONITORMANAGER = "com.torrerio.server.impl.monitor.MonitorManager";
	/**
	 * handler  DistributeAnalyst
	 */
	public static final String PROCESSINGSERVER = "com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer";
	/**
	 * handler 地理处理
	 */
	public static final String GEOPROCESSING_SERVER = "com.torrerio.server.host.webapp.handlers.geoprocessing.GeoprocessingServer";
	/**
	 * handler 机器学习
	 */
	public static final String MACHINELEARNING_SERVER = "com.torrerio.machinelearning.handler.MachineLearningServer";
	/**
	 * handler  影像分析
	 */
	public static final String IMAGEPROCESSING_SERVER = "com.torrerio.imageprocessing.handler.ImageProcessingServer";
	/**
	 * Spark Service Manager
	 */
	public static final String SPARKSERVERMANAGER = "com.torrerio.services.cluster.api.SparkServerManager";
	/**
	 * handler  流计算
	 */
	public static final String STREAMINGSERVER = "com.torrerio.processing.jobserver.StreamingServiceServer";
	/**
	 * handler  大数据
	 */
	public static final String BIGDATASERVER = "com.torrerio.bigdata.datastoreserver.BigDataServer";

	/**
	 * webprint
	 */
	public static final String WEBPRINTSERVLET = "com.torrerio.server.host.webapp.handlers.WebPrintHandler.servlet";

	public static final String METAINFOCONTAINER = "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer";
    /**
     * 安全关闭
     */
    public static final String SERVER_CONFIGURATION_NO_SECURITY = "com.torrerio.server.ServerConfiguration.nosecurity";

	/**
	 * 上次处理器已经处理完了请求
	 */
	public static final String HANDLE_FINISHED = "com.torrerio.server.host.webapp.handler.finished";

	/**
	 * configuration configuration
	 */
	public final static String CONFIG_KEY = "com.torrerio.server.host.webapp.config";

    public final static String ISERVER_ID = "com.torrerio.server.id";

    /**
	 * server server
	 */
	public final static String SERVER_KEY = "com.torrerio.server.host.webapp.server";

	/**
	 * config config filepath
	 */
	public final static String CONFIG_PATH_KEY = "com.torrerio.server.host.webapp.config.filePath";
	public final static String NOT_INSTANCE_REQUEST = "notinstancerequest";

	/**
	 * 允许的服务信息
	 */
	public final static String ALLOWEDSERVICEINFOS = "allowedServiceInfos";
	/**
	 * base uri  baseuri
	 */
	public final static String BASE_URI_KEY = "com.torrerio.server.host.webapp.baseuri";
	public final static String HOST_PORT_KEY = "com.torrerio.server.host.webapp.port";
	public final static String HOST_PROTOCOL_KEY = "com.torrerio.server.host.webapp.protocol";

	public final static String SUPERMAP_ISERVER_LOCAL_SERVICES = "com.torrerio.services.local.services";

	/**
	 * 主机信息的键值
	 */
	public final static String HOSTINFO_KEY = "com.torrerio.server.host.webapp.hostInfo";

	public final static String SERVLET_PATH = "com.torrerio.server.host.webapp.servlet.path";

	/**
	 * 标识该请求为设置管理员用户请求
	 */
	public final static String SETUP_ADMIN_REQUEST_SIGN = "setAdmin.request";

	/**
	 * 标识为安装license请求
	 */
	public final static String SETUP_LICENSE_REQUEST_SIGN = "setLicense.request";

	/**
	 * 标识为安装 iexpress 时的环境检测异常请求
	 */
	public final static String SETUP_ENV_ERR_REQUEST_SIGN = "EnvCheckErr.request";

	/**
	 * 在线申请license的请求标识
	 */
	public final static String IEXPRESS_REQUEST_ONLINELICENSE_SIGN = "iExpress.applyLicense.request";

	/**
	 * 集群请求中集群key的参数名称。
	 */
	public final static String CLUSTER_KEY_PARAMETER_NAME = "_clusterkey";

	/**
	 * False until initClusterControllableEvn reads an enabled setting; isAdminSecurityEnabledOrNot
	 * returns its inverse.
	 */
	private boolean clusterControllable = false;

	/**
	 * Created eagerly, so appendChild, setServer and destroy never see a null collection, even
	 * with the no-argument constructor.
	 */
	private Handlers handlers = new Handlers();

	/**
	 * A null list leaves the handler with no children; otherwise each sub-handler is added in list
	 * order.
	 */
	public AbstractHandler(List<AbstractHandler> handlers) {
		if (handlers != null) {
			for (AbstractHandler subHandler : handlers) {
				this.handlers.add(subHandler);
			}
		}
	}

	public AbstractHandler() {

	}

	protected void setBeanFactory(BeanFactory bf) {
		this.beanFactory = bf;
	}

	/**
	 * Delegates to the bean factory given by setBeanFactory; returns null if none was set.
	 */
	protected <T> T getInnerBean(Class<T> clz) {
		if (beanFactory == null) {
			return null;
		}
		return beanFactory.getBean(clz);
	}


	/**
	 * Stores the server here and also passes it to the Handlers collection of children.
	 */
	protected void setServer(Server server) {
		this.server = server;
		this.handlers.setServer(server);
	}

	protected Server getServer() {
		return server;
	}

	/**
	 * Initializes the higher-priority children first and then the lower-priority ones; this base
	 * class has no init work of its own.
	 */
	public void init(FilterConfig filterConfig) {
		for (AbstractHandler childHandler : handlers.getHigherPriorityHandlers(this
				.getPriority())) {
			childHandler.init(filterConfig);
		}

		for (AbstractHandler childHandler : handlers.getLowerPriorityHandlers(this
				.getPriority())) {
			childHandler.init(filterConfig);
		}

	}

	/**
	 * Both a null configuration and a configuration without a cluster-controllable setting leave
	 * the flag false. Otherwise the flag copies the setting's enabled field, so an enabled setting
	 * makes the flag true.
	 */
	protected void initClusterControllableEvn(Config configuration) {
		ClusterControllableSetting clusterControllableSetting = configuration == null ? null : configuration.getClusterControllableSetting();
		if (clusterControllableSetting != null) {
			this.clusterControllable = clusterControllableSetting.enabled;
		} else {
			this.clusterControllable = false;
		}
	}

	protected boolean isClusterControllable() {
		return this.clusterControllable;
	}

	public void appendChild(AbstractHandler handler) {
		handlers.add(handler);
	}

	/**
	 * 当前请求是否已经被处理结束
	 *
	 * @param request
	 * @return
	 */
	public boolean handleFinished(HttpServletRequest request) {
		// Any non-null value counts as finished, not only the string "true".
		String finished = (String) request.getAttribute(HANDLE_FINISHED);
		if (finished != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 标示当前请求已被处理结束
	 *
	 * @param request
	 */
	public void setHandleFinished(HttpServletRequest request) {
		// The stored value itself is never read back; handleFinished only checks whether it is
		// present.
		request.setAttribute(HANDLE_FINISHED, "true");
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Does this handler's own work; process calls it only if no earlier handler has marked the
	 * request finished.
	 */
	public abstract void handle(HttpServletRequest request,
								HttpServletResponse response) throws ServletException, IOException;

	/**
	 * Trace: if a higher-priority child commits the response, its own process ends in
	 * afterHandlers, which marks the request finished. As a result, this handler's handle is
	 * skipped and every lower-priority child is skipped in invokeHandlers, although their after
	 * hooks still run.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Stays null if an exception is thrown before the lower-priority handlers return, so the
		// finally block falls back to the original response, not a wrapped one.
		HttpServletResponse currentResponse = null;
		try {
			HttpServletResponse higherResponse = invokeHigherPriorityHandlers(request, response);
			if (!handleFinished(request)) {
				handle(request, higherResponse);
			}
			currentResponse = invokeLowerPriorityHandlers(request, higherResponse);
		} catch (IOException e) {
			// Any IOException whose class name ends with ClientAbortException is logged at debug
			// level and swallowed. Every other IOException is rethrown after the finally block has
			// run.
			if (e.getClass().getName().endsWith("ClientAbortException")) {
				logger.debug("Error for client abort request", e);
			} else {
				throw e;
			}
		} finally {
			// Runs the children's after hooks even when a handler threw, and marks the request
			// finished if the response is committed.
			afterHandlers(request, currentResponse == null ? response : currentResponse);
		}
	}

	protected HttpServletResponse invokeLowerPriorityHandlers(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		return invokeHandlers(handlers.getLowerPriorityHandlers(getPriority()), request, response);
	}

	protected HttpServletResponse invokeHigherPriorityHandlers(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		return invokeHandlers(handlers.getHigherPriorityHandlers(getPriority()), request, response);
	}


	/**
	 * Checks the finished marker before each child, so once a child finishes the request the rest
	 * of the list is skipped. Each child's getHttpServletResponse result becomes the response for
	 * that child and for the children after it. The last response used is returned to the caller.
	 */
	private HttpServletResponse invokeHandlers(List<AbstractHandler> handlerList, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpServletResponse currentResponse = response;
		for (AbstractHandler handler : handlerList) {
			if (!handleFinished(request)) {
				currentResponse = handler.getHttpServletResponse(request, currentResponse);
				handler.process(request, currentResponse);
			}
		}
		return currentResponse;
	}

	public static String getPathInfo(HttpServletRequest request) {
		return (String) request
				.getAttribute(REQUEST_PATH);
	}

	/**
	 * Empty hook for subclasses that react to property changes.
	 */
	public void update(Map props) {
	}

	/**
	 * Calls after on all children, including any whose process was skipped: lower-priority
	 * children first, then higher-priority ones, the reverse of the order they ran in. Marking a
	 * committed response as finished here stops the parent from running further handlers.
	 */
	private void afterHandlers(HttpServletRequest request, HttpServletResponse response) {
		for (AbstractHandler childHandler : handlers.getLowerPriorityHandlers(getPriority())) {
			childHandler.after(request, response);
		}
		for (AbstractHandler childHandler : handlers.getHigherPriorityHandlers(getPriority())) {
			childHandler.after(request, response);
		}
		if (response.isCommitted()) {
			setHandleFinished(request);
		}
	}

	/**
	 * Empty hook called by the parent's afterHandlers once this handler's turn in the chain is
	 * over.
	 */
	public void after(HttpServletRequest request, HttpServletResponse response) {
	}


	public void destroy() {
		handlers.destroy();
	}

	public Handlers getHandlers() {
		return handlers;
	}

	/**
	 * Re-reads a string that was decoded as ISO-8859-1 as UTF-8. For example, the three UTF-8
	 * bytes of one Chinese character arrive as three Latin-1 characters; getBytes recovers the
	 * three bytes, and the new String turns them back into one character. Null gives null, and an
	 * encoding failure returns the input unchanged.
	 */
	protected String getDecodedString(String value) {
		String result = null;
		if (value == null) {
			return null;
		}
		try {
			result = new String(value.getBytes("iso8859-1"), "utf-8");//$NON-NLS-1$
		} catch (Exception ex) {
			result = value;
		}
		return result;
	}

	/**
	 * Wraps the filter configuration so code that expects a ServletConfig can use it.
	 */
	public ServletConfig getServletConfig(FilterConfig filterConfig) {
		return new InnerServletConfig(filterConfig);
	}

	protected WebappHostInfo getWebAppHostInfo() {
		Server server = getServer();
		return server != null ? server.getWebAppHostInfo() : null;
	}

	/**
	 * 判断是否是在线申请授权的请求
	 *
	 * @param request 请求包
	 * @return boolean
	 */
	protected boolean isApplyOnlineLicenseRequest(HttpServletRequest request) {
		// Compares by identity, so only the Boolean.TRUE instance matches. An autoboxed true is
		// that instance, but the string "true" or a separately constructed Boolean is not.
		if (request.getAttribute(IEXPRESS_REQUEST_ONLINELICENSE_SIGN) == Boolean.TRUE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 标识为设置管理员用户请求
	 *
	 * @param request 请求包
	 * @return boolean
	 */
	protected boolean isSetupAdminRequestOrNot(HttpServletRequest request) {
		// Same identity test against Boolean.TRUE as the online-license check, applied to the
		// setup-admin attribute.
		return request.getAttribute(SETUP_ADMIN_REQUEST_SIGN) == Boolean.TRUE;
	}

	/**
	 * 标识安装iportal的授权的请求
	 *
	 * @param request 请求包
	 * @return boolean
	 */
	protected boolean isSetupLicenseRequestOrNot(HttpServletRequest request) {
		return request.getAttribute(SETUP_LICENSE_REQUEST_SIGN) == Boolean.TRUE;
	}

	/**
	 * 标识iportal安装时的环境检测异常的请求
	 *
	 * @param request 请求包
	 * @return boolean
	 */
	protected boolean isEnvCheckErrRequestOrNot(HttpServletRequest request) {
		return request.getAttribute(SETUP_ENV_ERR_REQUEST_SIGN) == Boolean.TRUE;
	}

	/**
	 * Hook that invokeHandlers calls on a child just before that child's process. Returning a
	 * wrapper here makes the wrapper the response for that child, its later siblings and the
	 * parent's remaining steps.
	 */
	public HttpServletResponse getHttpServletResponse(HttpServletRequest request, HttpServletResponse response){
		return response;
	}

	/**
	 * Forwards each ServletConfig call to the FilterConfig, reporting the filter name as the
	 * servlet name.
	 */
	private static class InnerServletConfig implements ServletConfig {
		private FilterConfig filterConfig;

		InnerServletConfig(FilterConfig filterConfig) {
			this.filterConfig = filterConfig;
		}

		public String getInitParameter(String name) {
			return filterConfig.getInitParameter(name);
		}

		public Enumeration getInitParameterNames() {
			return filterConfig.getInitParameterNames();
		}

		public ServletContext getServletContext() {
			return filterConfig.getServletContext();
		}

		public String getServletName() {
			return filterConfig.getFilterName();
		}
	}

	/**
	 * Returns false only after initClusterControllableEvn has seen an enabled cluster-controllable
	 * setting; otherwise returns true.
	 */
	protected boolean isAdminSecurityEnabledOrNot() {

		if (this.clusterControllable) {
			return false;
		}
		return true;
	}
}
