/*
 * Serves HTTP requests through a Restlet application that is built lazily on the first request.
 * init installs an AdapterProxy and a placeholder RestConfig as ServletContext attributes named
 * with this instance's id. On first use the proxy resolves an InterfaceContext and loads a
 * RestContext from an application-context file. It then wraps that in a RestApplication with
 * security, status and bracket handling. Each request sets a per-thread root path on RestConfig
 * before delegating, and service clears it afterwards. destroy stops the inner application and
 * removes the attributes.
 */
package com.torrerio.services.rest;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.rest.util.BracketFilter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;

@Protocol(names = {"Rest"})
public class RestServlet extends HttpServlet implements InterfaceContextAware {

    private static final String RESTAPPLICATION = "RestApplication";
    private static final String DEFAULTAPPCONTEXTPATH = "/WEB-INF/iserver-rest-appContext.xml";
    private static final long serialVersionUID = 1L;
    private static final com.torrerio.services.util.ResourceManager message = new com.torrerio.services.util.ResourceManager("resource/rest");
    private static final LocLogger locLogger = LogUtil.getLocLogger(RestServlet.class);
    // Prefixes every ServletContext attribute this servlet uses. This keeps the state of separate
    // instances sharing one ServletContext apart, as long as the generated values differ.
    private final String id = "REST_" + Tool.getRandom();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        setServletAdapter(new AdapterProxy());
        // Placeholder only. createRestApplication replaces it with the RestContext's
        // configuration, which AdapterProxy then uses for the per-thread root path.
        setRestConfig(new RestConfig());
    }

    public void destroy() {
        // Null if init never ran or the attribute was replaced by a non-AdapterProxy value; then
        // only the other attributes are removed.
        AdapterProxy servletAdapter = this.getServletAdapter();
        if (servletAdapter != null) {
            servletAdapter.destroy();
            getServletContext().removeAttribute(id + "ServletAdapter");
        }
        getServletContext().removeAttribute(id + "RestConfig");
        getServletContext().removeAttribute(id + RESTAPPLICATION);
        getServletContext().removeAttribute(id + "InterfaceContext");
    }

    public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (locLogger.isDebugEnabled()) {
            StringBuffer requestURL = req.getRequestURL();
            if (req.getQueryString() != null) {
                requestURL.append("?").append(req.getQueryString());
            }
            Object[] params = {requestURL, req.getMethod()};
            locLogger.debug(message.getMessage("requestEntity", params));
        }
        AdapterProxy servletAdapter = this.getServletAdapter();
        try {
            servletAdapter.service(req, resp);
        } finally {
            // Pairs with setCurrentThreadRootPath in AdapterProxy.service and runs even when the
            // adapter throws.
            RestConfig restConfig = getRestConfig();
            restConfig.removeCurrentThreadRootPath();
        }
    }

    // Picks the application-context file and root path, then builds the adapter. The classpath
    // default is used unless the WEB-INF file resolves to an existing real path, in which case
    // that file is loaded from disk.
    protected ServletAdapter createServletAdapter(HttpServletRequest request) throws MalformedURLException {
        ServletAdapter servletAdapter;
        String requestUrl = request.getRequestURL().toString();
        String rootPath = null;
        boolean appContextFileInClasspath = true;
        String appContextPath = RestContext.DEFAULT_CONTEXT_JARPATH;
// 从默认路径检索
        String tmpAppContextPath = Tool.getRealPathFromServletContext(this.getServletContext(), DEFAULTAPPCONTEXTPATH);
        if (tmpAppContextPath != null) {
            File configFile = new File(tmpAppContextPath);
            if (configFile.exists()) {
                appContextPath = tmpAppContextPath;
                appContextFileInClasspath = false;
            }
        }
        // Without an InterfaceContext, one is built reflectively from the "interfaceContextClass"
        // and "configPath" init parameters and the request URL. rootPath comes from the "rootPath"
        // parameter and may be null. With a context present, rootPath is the context path plus the
        // servlet path, for example "/app" + "/rest" giving "/app/rest".
        if (this.getInterfaceContext() == null) {
            String interfaceContextClassPath = this.getInitParameter("interfaceContextClass");
            String interfaceConfigPath = this.getInitParameter("configPath");
            rootPath = this.getInitParameter("rootPath");
            URL requestUrlU = new URL(requestUrl);
            Class interfaceContextClass = null;
            Constructor interfaceContextConstructor;
            if (interfaceContextClassPath != null) {
                try {
                    interfaceContextClass = Class.forName(interfaceContextClassPath);
                } catch (ClassNotFoundException e) {
                    locLogger.warn(message.getMessage("RestServlet.service.interfaceContextImpl.notFound", interfaceContextClassPath));
                }

                if (interfaceContextClass != null) {
                    // Takes the first public constructor that getConstructors returns. Because it
                    // is called with (configPath, URL), that constructor must accept those two
                    // arguments.
                    interfaceContextConstructor = interfaceContextClass.getConstructors()[0];
                    try {
                        this.setInterfaceContext((InterfaceContext) interfaceContextConstructor.newInstance(interfaceConfigPath, requestUrlU));
                    } catch (Exception e) {
                        locLogger.warn(e.getMessage(), e.getCause());
                    }
                }
            }
            // Every failure to obtain an InterfaceContext ends here as a 500 HttpException.
            if (this.getInterfaceContext() == null) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, message.getMessage("RestServlet.service.interfaceContextImpl.initFailed"));
            }
        } else {
            String contextPath = this.getServletContext().getContextPath();
            String servletPath = request.getServletPath();
            rootPath = contextPath + servletPath;
        }
        servletAdapter = this.createServletAdapter(rootPath, appContextPath, appContextFileInClasspath);
        return servletAdapter;
    }



    private ServletAdapter createServletAdapter(String rootPath, String appContextPath, boolean appContextFileInPackage) {
        // Sets the Restlet current context before the adapter and application are created.
        Context.setCurrent(new org.restlet.Context("REST"));
        ServletAdapter servletAdapter = null;
        try {
            servletAdapter = new ServletAdapter(this.getServletContext());
            RestApplication application = this.createRestApplication(rootPath, appContextPath, appContextFileInPackage);
            application.start();
            application.stop();
            servletAdapter.setNext(application);
            this.setRestApplication(application);
        } catch (Exception e) {
            // Any failure while building or starting the application becomes a 500 HttpException
            // that keeps the cause.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        return servletAdapter;
    }

    // Chooses the RestContext constructor by where the file lives, applies the root path, then
    // overrides selected settings from the InterfaceContext's RestConfig. It finally attaches the
    // security, status and bracket handlers.
    private RestApplication createRestApplication(String rootPath, String appContextPath, boolean appContextFileInPackage) {
        RestContext restContext = null;
        InterfaceContext interfaceContext = this.getInterfaceContext();
        List interfaceComponents = interfaceContext.getComponents(Object.class);
        if (appContextPath == null) {
            restContext = new RestContext(interfaceComponents);
        } else if (appContextFileInPackage) {
            restContext = new RestContext(appContextPath, interfaceContext.getComponents(Object.class));
        } else {
            File appContextFile = new File(appContextPath);
            restContext = new RestContext(appContextFile, interfaceContext.getComponents(Object.class));
        }
        if (rootPath != null) {
            restContext.getRestConfig().setRootPath(rootPath);
        }
        // Replaces the placeholder stored by init, so getRestConfig from now on returns this
        // context's configuration.
        this.setRestConfig(restContext.getRestConfig());
        RestConfig configRestConfig = null;
        if (this.getInterfaceContext() != null) {
            configRestConfig = interfaceContext.getConfig(RestConfig.class);
        }
        // Only a non-null allow-origin value and a hold time above zero are copied over; other
        // settings stay as loaded.
        if (configRestConfig != null) {
            if (configRestConfig.getAccessControlAllowOrigin() != null) {
                restContext.getRestConfig().setAccessControlAllowOrigin(configRestConfig.getAccessControlAllowOrigin());
            }
            if (configRestConfig.getDefaultHoldTime() > 0) {
                restContext.getRestConfig().setDefaultHoldTime(configRestConfig.getDefaultHoldTime());
            }
        }
        restContext.setInterfaceContext(interfaceContext);
        RestApplication application = new RestApplication(restContext);
        boolean enableSecurity = application.getRestContext().getRestConfig().isSecurityControlEnable();
        SecurityControl securityControl = new SecurityControl(application.getContext());
        // If plugin verifiers exist, each is added only when security is enabled, except a class
        // whose name contains RealspaceWebSocketVerifier, which is always added.
        // HttpBasicAuthorizer is the default only when there are no plugin verifiers and security
        // is on.
        if (restContext.getVerifiers() != null && restContext.getVerifiers().size() > 0) {
            restContext.getVerifiers().stream().forEach(verifier -> {
                if (enableSecurity || verifier.getClass().toString().contains("com.torrerio.services.rest.util.RealspaceWebSocketVerifier")) {
                    securityControl.addVerifier(verifier);
                }
            });
        } else if (enableSecurity) {
            securityControl.addVerifier(new HttpBasicAuthorizer());
        }
        // The security filter is attached only if it holds at least one verifier, and it is added
        // before BracketFilter.
        if (securityControl.getVerifiers().size() > 0) {
            application.addFilter(securityControl);
        }

        StatusHandler exceptionFactory = new StatusHandler(restContext);
        application.setStatusService(exceptionFactory);
        application.addFilter(new BracketFilter(new Context()));
        return application;
    }

    private void setRestConfig(RestConfig config) {
        getServletContext().setAttribute(this.id + "RestConfig", config);
    }

    private RestConfig getRestConfig() {
        return (RestConfig) getServletContext().getAttribute(this.id + "RestConfig");
    }

    public InterfaceContext getInterfaceContext() {
        return (InterfaceContext) getServletContext().getAttribute(id + "InterfaceContext");
    }

    public void setInterfaceContext(InterfaceContext interfaceContext) {
        getServletContext().setAttribute(id + "InterfaceContext", interfaceContext);
    }

    public AdapterProxy getServletAdapter() {
        Object adapter = getServletContext().getAttribute(this.id + "ServletAdapter");
        return adapter instanceof AdapterProxy ? (AdapterProxy) adapter : null;
    }

    public void setServletAdapter(AdapterProxy servletAdapter) {
        getServletContext().setAttribute(this.id + "ServletAdapter", servletAdapter);
    }

    protected void setRestApplication(RestApplication restApplication) {
        this.getServletContext().setAttribute(this.id + "RestApplication", restApplication);
    }

    // Defers building the ServletAdapter until the first request. The adapter field is volatile
    // and checked twice around a lock, so only one thread builds it.
    public class AdapterProxy {
        private HttpServletRequest request;
        private volatile ServletAdapter adapter;

        public AdapterProxy() {

        }

        public void service(HttpServletRequest req, HttpServletResponse res) {
            if (this.adapter == null) {
                synchronized (this) {
                    if (this.adapter == null) {
                        // The request that builds the adapter is kept. It supplies the URL used to
                        // build the interface context.
                        this.request = req;
                        this.adapter = this.initialize();
                    }
                }
            }
            // Cluster attributes take precedence. "/cluster" and "/rest" give the root path
            // "/cluster/rest"; otherwise the request's context path plus servlet path is used.
            if (req.getAttribute("_clustercontext") != null) {
                RestServlet.this.getRestConfig().setCurrentThreadRootPath(req.getAttribute("_clustercontext").toString() + req.getAttribute("_clusterservletpath"));
            } else {
                RestServlet.this.getRestConfig().setCurrentThreadRootPath(req.getContextPath() + req.getServletPath());
            }
            this.adapter.service(req, res);
        }

        protected ServletAdapter getServletAdapter() {
            return this.adapter;
        }

        protected ServletAdapter setServletAdapter(ServletAdapter servletAdapter) {
            this.adapter = servletAdapter;
            return servletAdapter;
        }

        /**
         * Builds the adapter from the stored first request. A malformed request URL surfaces as
         * IllegalStateException.
         */
        protected ServletAdapter initialize() {
            try {
                return RestServlet.this.createServletAdapter(this.request);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Stops the inner Restlet, logging any failure at debug level, and then drops the adapter.
         * A later service call would build a new one.
         */
        public void destroy() {
            if (this.adapter != null && this.adapter.getNext() != null) {
                Restlet restlet = this.adapter.getNext();
                try {
                    restlet.stop();
                } catch (Exception e) {
                    locLogger.debug("exception is throw when stopping inner restlet for restlet", e);
                }
                this.adapter.setNext(null);
                this.adapter = null;
            }
        }
    }
}
