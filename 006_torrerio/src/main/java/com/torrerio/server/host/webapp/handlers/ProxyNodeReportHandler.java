/*
 * Exposes a JAX-RS endpoint under /proxynode/reporter through which proxy nodes report or withdraw
 * their info. init creates one Jersey servlet, gives it an interface context wrapping the server's
 * ProxyNodeReporterManager, and sets ProxyNodeJaxrsApplication as its application. handle forwards
 * matching requests to that servlet. The application registers ProxyNodeReporterResource with
 * encoders, decoders and exception mappers, and the resource gets the reporter manager from the
 * interface context to store or remove node info.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.slf4j.cal10n.LocLogger;

/**
 * 用于处理PROXYNODE上报信息的Handler
 */
public class ProxyNodeReportHandler extends AbstractHandler {

	private static LocLogger logger = LogUtil.getLocLogger(ProxyNodeReportHandler.class, ResourceManager.getCommontypesResource());
	/**
	 * Path prefix matched against the request path info and also appended to the base URI given to
	 * the dispatcher.
	 */
	private static final String reporterPath = "/proxynode/reporter";
	private ServletConfig servletConfig = null;
	private JaxrsServletForJersey jaxrsServlet;    // 处理proxy节点信息上报的servlet

	public ProxyNodeReportHandler(List<AbstractHandler> handlers) {
		super(handlers);
	}

	public ProxyNodeReportHandler() {
	}

	@Override
	public void init(FilterConfig filterConfig) {
		servletConfig = getServletConfig(filterConfig);

		// A repeated init keeps the existing servlet, but the servlet config above is still
		// refreshed.
		if (null != jaxrsServlet) {
			return;
		}

		jaxrsServlet = new JaxrsServletForJersey();
		try {
			jaxrsServlet.init(servletConfig);
			ProxyNodeReporterManager reporterManager = getServer().getProxyNodeReporterManager();
			DefaultInterfaceContext interfaceContext = new DefaultInterfaceContext(reporterManager);
			jaxrsServlet.setInterfaceContext(interfaceContext);
		} catch (ServletException e) {
			logger.warn(e.getMessage(), e);
			return;
		}
		jaxrsServlet.setJaxrsApplicationClass(ProxyNodeJaxrsApplication.class);
	}

	@Override
	public void handle(HttpServletRequest request,
					   HttpServletResponse response) throws ServletException, IOException {
		if (getPathInfo(request).startsWith(reporterPath)) {
			String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
			// Dispatch root is the request's base URI attribute joined with reporterPath; a
			// dispatcher is built for each request.
			WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher(baseUri + reporterPath, jaxrsServlet);
			dispatcher.forward(request, response);
			// Flags the request as handled once it has been forwarded; requests outside the prefix
			// are left untouched.
			setHandleFinished(request);
		}
	}


	@Override
	public void destroy() {
		if (jaxrsServlet != null) {
			jaxrsServlet.destroy();
		}
		super.destroy();
	}

	// proxy的上报
	static class DefaultInterfaceContext implements InterfaceContext {

		private ProxyNodeReporterManager proxyNodeReporterManager;

		public DefaultInterfaceContext(ProxyNodeReporterManager proxyNodeReporterManager) {
			this.proxyNodeReporterManager = proxyNodeReporterManager;
		}

		@Override
		public <T> List<T> getComponents(Class<T> clz) {
			return null;
		}

		@Override
		public <T> T getConfig(Class<T> clz) {
			// Returns the manager only when it can be assigned to the requested class. Example:
			// ProxyNodeReporterManager or Object returns the manager, and String returns null.
			if (clz == null || proxyNodeReporterManager == null) {
				return null;
			}

			if (clz.isAssignableFrom(ProxyNodeReporterManager.class)) {
				return clz.cast(proxyNodeReporterManager);
			} else {
				return null;
			}
		}
	}


	public static class ProxyNodeJaxrsApplication extends JaxrsApplication {
		@SuppressWarnings("unused")
		public ProxyNodeJaxrsApplication(@Context ServletConfig servletConfig) {
			super(servletConfig);
		}

		/**
		 * Fixed set of JAX-RS classes for this servlet: the reporter resource, JSON, RJSON, XML
		 * and JSONP encoders, Flex and JSON decoders, and mappers for illegal-argument,
		 * illegal-state and HTTP exceptions.
		 */
		protected Set<Class<?>> loadClassByComponents() {
			Set<Class<?>> classes = new HashSet<Class<?>>();
			classes.add(ProxyNodeReporterResource.class);
			classes.add(JsonEncoder.class);
			classes.add(RJsonEncoder.class);
			classes.add(XMLEncoder.class);
			classes.add(JsonpEncoder.class);
			classes.add(IllegalArgumentExceptionMapper.class);
			classes.add(IllegalStateExceptionMapper.class);
			classes.add(HttpExceptionMapper.class);
			classes.add(FlexRequestEntityDecoder.class);
			classes.add(JsonDecoder.class);
			return classes;
		}
	}

	@Path("/")
	public static class ProxyNodeReporterResource extends JaxrsResourceBase {
		/**
		 * 接收ProxyNode注册信息
		 *
		 * @param proxyNode
		 */
		@PUT
		public void updateProxyNodeInfo(ProxyNodeInfo proxyNode, @Context HttpServletRequest request) {
			// The manager comes from the DefaultInterfaceContext that init gives to the servlet.
			ProxyNodeReporterManager proxyNodeReporterManager = getInterfaceContext().getConfig(ProxyNodeReporterManager.class);
			// Swaps the host part of the reported address for the caller's remote host and keeps
			// the port. Example: "hostA:8090" sent from remote host hostB is stored as
			// "hostB:8090".
			String sourceAddress = proxyNode.address.substring(0, proxyNode.address.lastIndexOf(":"));
			String targetAddress = request.getRemoteHost();
			proxyNode.address = proxyNode.address.replace(sourceAddress, targetAddress);
			proxyNodeReporterManager.updateProxyNodeInfo(proxyNode);
		}

		@DELETE
		public void removeProxyNodeInfo(@Context HttpServletRequest request) {
			// The node to remove is named only by the proxyNodeID request parameter.
			String proxyNodeID = request.getParameter("proxyNodeID");
			ProxyNodeReporterManager proxyNodeReporterManager = getInterfaceContext().getConfig(ProxyNodeReporterManager.class);
			proxyNodeReporterManager.removeProxyNodeInfo(proxyNodeID);
		}
	}
}
