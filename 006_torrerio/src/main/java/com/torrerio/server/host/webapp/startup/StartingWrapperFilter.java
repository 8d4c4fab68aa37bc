/*
 * Loads the filter class named by an init parameter and starts its initialization on a separate
 * thread, while a small Jersey container serves a startup progress page in the meantime. The outer
 * filter forwards init and doFilter to the volatile delegate. The startup thread switches that
 * delegate to the real filter on success, or to the Jersey container on failure. Destroy always
 * goes to the placeholder, which decides under a lock what to tear down. Requests that arrive
 * during startup wait briefly for the real filter before falling back to the progress page. Every
 * init parameter key is this class's fully qualified name plus a suffix.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 包装真实的Filter,用于Filter正式初始化前提供基础的展现
 * <p>
 * 内部异步初始化包装的Filter类，并在初始化过程根据请求URL调用内部的一个Jersey Servlet Container来实现自定义的展现.
 * </p>
 *
 */
public class StartingWrapperFilter implements Filter {

    private static final String className = StartingWrapperFilter.class.getName();
    private static final String startupThreadName = "startup";
    private static final String threadNameParam = className + ".thread";
    private static final String wrappingFilterParam = className + ".wrappingfilter";
    /**
     * Spring XML that defines the "logFilters" list, used when the ".filters" parameter is blank;
     * the "classpath:" prefix makes Spring look on the classpath even from a file-system context.
     */
    private static final String logFiltersResource = "classpath:com/torrerio/server/host/webapp/startup/log_filters.xml";
    private static final String filtersParam = className + ".filters";
    private static final String productDescriptionParam = className + ".productDescription";
    private static final String logoResourceParam = className + ".logoResource";
    private static final ResourceManager commonTypesResource = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(StartingWrapperFilter.class, commonTypesResource);
    /**
     * Builds a plain thread that init renames. Replacing it through setThreadFactory only matters
     * before init, because init is the one place a thread is created.
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    };
    /**
     * Starts as the InitingFilter. The startup thread replaces it with the target filter on
     * success, or with the startup Jersey container if an exception escapes run(). From then on,
     * init/doFilter calls bypass InitingFilter; destroy always goes through InitingFilter.
     */
    private final InitingFilter initingFilter = new InitingFilter();
    /**
     * Volatile so that request threads see the switch made by the startup thread without taking a
     * lock.
     */
    private volatile Filter delegateFilter = initingFilter;

    /**
     * Returns whichever filter currently handles calls: the InitingFilter, the wrapped target, or
     * the startup Jersey container.
     */
    public Filter getFilter() {
        return delegateFilter;
    }

    /**
     * 设置Servlet Container的工厂类，在Init前设置才有效
     *
     * @param servletContainerFactory Servlet Container的工厂类
     */
    public void setServletContainerFactory(ServletContainerFactory servletContainerFactory) {
        // Ignored once the delegate has left InitingFilter. Even before that, the factory is only
        // used inside init, so it must be set before init runs.
        if (delegateFilter instanceof InitingFilter) {
            ((InitingFilter) delegateFilter).setServletContainerFactory(servletContainerFactory);
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The first call reaches InitingFilter, which returns after starting the thread; the
        // target's own init runs later on that thread, not on the caller's.
        delegateFilter.init(filterConfig);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        delegateFilter.doFilter(servletRequest, servletResponse, filterChain);
    }

    @Override
    public void destroy() {
        // Calls the InitingFilter field directly instead of the delegate, so it can choose between
        // destroying the target and disposing the startup resources.
        initingFilter.destroy();
    }

    public void setThreadFactory(ThreadFactory paramThreadFactory) {
        this.threadFactory = paramThreadFactory;
    }

    private static String getInitParameterOrDefault(FilterConfig filterConfig, String name, String defaultValue) {
        // A blank value counts as missing, so a parameter of "  " also yields the default.
        return StringUtils.defaultIfBlank(filterConfig.getInitParameter(name), defaultValue);
    }

    /**
     * 负责异步初始化真实Filter的类
     */
    public class InitingFilter extends HttpFilter implements Runnable {

        //用于展现启动过程的简要说明
        private ServletContainer servletContainer = new ServletContainer();
        //进度条组件
        private StartingComponent startingComponent = new StartingComponentImpl();
        /**
         * Created in init on the caller's thread and initialized later by the startup thread.
         */
        private Filter targetFilter;
        /**
         * Both flags are read and written only while holding lock, which orders run against
         * destroy.
         */
        private boolean initialized = false;
        private boolean destroyed = false;
        private Lock lock = new ReentrantLock();

        /**
         * By default, builds the Jersey resource configuration from the singletons of the given
         * application.
         */
        private ServletContainerFactory servletContainerFactory = new ServletContainerFactory() {
            @Override
            public ServletContainer newServletContainer(ConfigurableApplication configurableApplication) {
                return new ServletContainer(JaxrsApplication.toJerseryResourceConfig(configurableApplication));
            }

        };
        private FilterConfig filterConfig;
        private FutureTask<Filter> initTask;

        /**
         * 设置Servlet Container的工厂类，在Init前设置才有效
         *
         * @param servletContainerFactory Servlet Container的工厂类
         */
        public void setServletContainerFactory(ServletContainerFactory servletContainerFactory) {
            this.servletContainerFactory = servletContainerFactory;
        }

        @Override
        public void init(FilterConfig filterConfig) throws ServletException {
            // Kept so that activateTargetFilter can hand the same config to the target, which then
            // sees these init parameters.
            this.filterConfig = filterConfig;
            String filterClassName = filterConfig.getInitParameter(wrappingFilterParam);
            Preconditions.checkState(StringUtils.isNoneBlank(filterClassName), "init param:{}, expected to be a filter class name.", wrappingFilterParam);
            Class filterClass;
            try {
                // A missing class becomes null here, so checkNotNull below reports it with its
                // message.
                filterClass = Class.forName(filterClassName);
            } catch (ClassNotFoundException e) {
                filterClass = null;
            }

            Preconditions.checkNotNull(filterClass, "class {} not found.", filterClassName);
            Preconditions.checkState(Filter.class.isAssignableFrom(filterClass), "class {}, expected to be subclass of javax.servlet.Filter.");
            Object filter;
            try {
                // Needs an accessible no-argument constructor; instantiation failures surface as
                // ServletException from init.
                filter = filterClass.newInstance();
            } catch (InstantiationException e) {
                throw new ServletException(e);
            } catch (IllegalAccessException e) {
                throw new ServletException(e);
            }

            Preconditions.checkState(filter instanceof Filter, "{} is not instance of javax.servlet.Filter.", filterClass.getName());
            targetFilter = (Filter) filter;
            String filtersLocation = getInitParameterOrDefault(filterConfig, filtersParam, logFiltersResource);
            // The context is built only to fetch the "logFilters" bean and is closed right away.
            // That bean must be a List, or the cast fails.
            FileSystemXmlApplicationContext filtersContext = new FileSystemXmlApplicationContext(filtersLocation);
            List filters = (List) filtersContext.getBean("logFilters");
            IOUtils.closeQuietly(filtersContext);
            startingComponent.setLogFilters(filters);
            String productDescription = getInitParameterOrDefault(filterConfig, productDescriptionParam, ProductTypeUtil.getProductType().name());
            startingComponent.setProductDescription(productDescription);
            String logoResource = filterConfig.getInitParameter(logoResourceParam);
            // An absent or empty parameter picks a logo by the lowercased product description. For
            // example, "IPORTAL" becomes "iportal" and maps to iPortal_logowhite.png; any other
            // name falls back to logo.png.
            if (StringUtils.isEmpty(logoResource)) {
                Map<String, String> logoResourcesByProduct = new HashMap<>();
                logoResourcesByProduct.put("iserver", "staticFiles/startupstatic/img/logo_with_text.png");
                logoResourcesByProduct.put("iportal", "staticFiles/startupstatic/img/iPortal_logowhite.png");
                logoResourcesByProduct.put("iexpress", "staticFiles/startupstatic/img/iExpress_logowhite.png");
                String productLogoResource = logoResourcesByProduct.get(productDescription.toLowerCase());
                if (StringUtils.isNotEmpty(productLogoResource)) {
                    logoResource = productLogoResource;
                } else {
                    logoResource = "staticFiles/startupstatic/img/logo.png";
                }
            }
            startingComponent.setLogoResource(logoResource);
            ConfigurableApplication application = new ConfigurableApplication();
            application.setSingletons(Sets.<Object>newHashSet(new RootStartingResource(startingComponent), new HtmlWriter(),
                    new JsonEncoder()
            ));
            // The progress container is built and initialized here, before the thread starts, so
            // it can answer requests while the target is still starting.
            servletContainer = servletContainerFactory.newServletContainer(application);
            servletContainer.init(filterConfig);
            String threadName = getInitParameterOrDefault(filterConfig, threadNameParam, startupThreadName);
            // The task runs this InitingFilter's run() and yields targetFilter as its result.
            // setException is reached only for throwables that escape run(). A ServletException from
            // the target filter's init is rethrown unchecked by run(), so it also reaches setException.
            initTask = new FutureTask<Filter>(this, targetFilter) {

                @Override
                protected void setException(Throwable throwable) {
                    // Switching the delegate first sends later requests straight to the container
                    // as a filter. super.setException then makes initTask.get throw
                    // ExecutionException for requests already waiting.
                    startingComponent.setInitFailedReason(throwable);
                    delegateFilter = servletContainer;
                    startingComponent.setInitFailedReason(throwable);
                    logger.error(targetFilter.getClass().getName() + " init failed!", throwable);
                    super.setException(throwable);
                }
            };
            // Started last, after servletContainer and initTask are assigned, because both run and
            // doFilter read them.
            Thread startingThread = threadFactory.newThread(initTask);
            startingThread.setName(threadName);
            startingThread.start();
        }

        /**
         * Cases: after a successful run it destroys the target, since run already disposed the
         * startup resources. Before run, or after a failed run, it disposes the container and
         * progress component once. Setting destroyed makes a run that has not yet taken the lock
         * return at once.
         */
        @Override
        public void destroy() {
            lock.lock();
            try {
                if (initialized) {
                    targetFilter.destroy();
                } else if (!destroyed) {
                    disposeResources();
                }
                destroyed = true;
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            // "/iserver/start/progress" goes straight to the progress container. "/iserver/rest"
            // waits up to 3 seconds for the task. If the target is ready it handles the request;
            // on timeout, failure or interrupt, the exception is logged at debug and the progress
            // page answers instead.
            if (!StringUtils.contains(request.getRequestURI(), "/start/")) {
                try {
                    Filter filter = initTask.get(3, TimeUnit.SECONDS);
                    filter.doFilter(request, response, chain);
                    return;
                } catch (InterruptedException e) {
                    logger.debug("", e);
                } catch (ExecutionException e) {
                    logger.debug("", e);
                } catch (TimeoutException e) {
                    logger.debug("", e);
                }
            }
            // The wrapper rewrites the servlet path and path info so that Jersey matches the path
            // relative to the context.
            servletContainer.service(new InnerHttpServletRequestWrapper(request), response);
        }

        /**
         * The delegate is published only after the target's init returns, so no request reaches an
         * uninitialized target through the outer filter.
         */
        private Filter activateTargetFilter() throws ServletException {
            targetFilter.init(filterConfig);
            delegateFilter = targetFilter;
            return targetFilter;
        }

        @Override
        public void run() {
            // The progress component is initialized under the lock, so a destroy that came first
            // keeps it from being initialized again after it was disposed.
            lock.lock();
            try {
                if (destroyed) {
                    return;
                }
                startingComponent.init();
                activateTargetFilter();
                initialized = true;
            } catch (ServletException e) {
                throw new IllegalStateException(e);
            } finally {
                // Dispose only on success. After a failure the container has become the delegate
                // and must stay live, and destroy disposes it later.
                if (initialized) {
                    disposeResources();
                }
                lock.unlock();
            }
        }

        private void disposeResources() {
            servletContainer.destroy();
            // Tolerates a null component; the container is destroyed unconditionally.
            if (startingComponent != null) {
                startingComponent.dispose();
            }
        }
    }

    /**
     * 改写请求路径，使内部的Servlet Container按相对于应用上下文的路径处理请求
     */
    private static class InnerHttpServletRequestWrapper extends HttpServletRequestWrapper {

        private String requestUri = "";
        private String contextRelativePath = "";

        public InnerHttpServletRequestWrapper(HttpServletRequest request) {
            super(request);
            String requestURI = super.getRequestURI();
            String contextPath = getContextPath();
            // Example with context "/iserver" and URI "/iserver/start/x": getRequestURI gives
            // "/iserver/start/x" and getPathInfo gives "/start/x"; Jersey takes the context path and
            // the servlet path "/" as its base, so it matches "start/x".
            this.requestUri = requestURI;
            // A root context reported as "" also yields the whole URI, because substring(0)
            // returns the string unchanged.
            if ("/".equals(contextPath)) {
                this.contextRelativePath = requestURI;
            } else {
                this.contextRelativePath = requestURI.substring(contextPath.length());
            }
        }

        @Override
        public String getServletPath() {
            // A fixed servlet path of "/" makes the full context-relative path available to Jersey
            // as path info.
            return "/";
        }

        @Override
        public String getRequestURI() {
            return requestUri;
        }

        @Override
        public String getPathInfo() {
            return contextRelativePath;
        }
    }
}
