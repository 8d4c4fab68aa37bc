/*
 * Prepares and tears down the portal's proxy service. init connects the portal database,
 * optionally rebuilds the proxy cache component, and then builds a ProcessProxyServlet; handle
 * forwards every request to that servlet. proxySetting must be supplied through
 * setIportalProxySetting before init, which dereferences it, and the Spring ApplicationContext
 * arrives through setApplicationContext for bean lookups in init and destroy. destroy releases
 * resources in sequence: the proxy servlet, the cache wrapper, and the DAO task and snapshot beans
 * from both the Spring context and the database context's own bean factory. After that it releases
 * the database context, security storage, temp objects, the MariaDB driver and the search
 * messenger.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.config.IportalProxySetting;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.proxy.ProcessProxyServlet;
import com.torrerio.iportal.proxy.ProcessProxyTool;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.security.SecurityStorageManager;
import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.cache.EhcacheCacheImpl;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyUseCacheComponentImpl;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.components.UserCountSnapShotComponent;
import com.torrerio.iportal.web.dao.task.DaoConcurrentTaskImpl;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyEhcacheConfig;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.util.DriverManagerUtil;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 提供代理功能的处理类
 *
 */
public class ProxyHandler extends AbstractHandler implements ApplicationContextAware {
	/**
	 * These bean names are looked up twice in destroy, in the injected context and in the portal
	 * database context's bean factory, so they must match both.
	 */
	public static final String RESOURCES_COUNT_SNAP_SHOT_COMPONENT = "resourcesCountSnapShotComponent";
	public static final String DAO_CONCURRENT_TASK = "daoConcurrentTask";
	public static final String USER_COUNT_SNAP_SHOT_COMPONENT = "userCountSnapShotComponent";
	private ProcessProxyServlet proxyServlet;
	private IportalProxySetting proxySetting;
	private ApplicationContext applicationContext;

	@Override
	public void init(FilterConfig filterConfig) {

		// Not guarded; a runtime exception from database or cache setup escapes init before
		// proxyServlet is assigned, which is why destroy null-checks it.
		initEnvironment();
		proxyServlet = new ProcessProxyServlet();
		ProcessProxyTool proxyTool = new ProcessProxyTool(proxySetting);
		// The tool is initialised before being handed to the servlet, which receives it already
		// set up.
		proxyTool.init();
		proxyServlet.initProxyServlet(super.getServletConfig(filterConfig), proxyTool, applicationContext);
	}

	public void setIportalProxySetting(IportalProxySetting value) {
		this.proxySetting = value;
	}

	/**
	 * 安装运行环境
	 */
	public void initEnvironment() {
		//连接iPortal平台所需要的数据库
		initDatabase();

		//配置代理的缓存服务
		initProxyCache();

	}

	private void initDatabase() {
		IportalDatabaseContextBuilder databaseContextBuilder =
				IportalDatabaseContextBuilder.getInstance();
		// The pool info must be set before connect, which uses it; it comes from the portal
		// storage section of proxySetting.
		databaseContextBuilder.setDataSourceConnectionPoolInfo(this.proxySetting.portalStorage.dataSourceConnectionPoolInfo);
		databaseContextBuilder.connect();
	}

	/**
	 * 配置下代理缓存
	 */
	private void initProxyCache() {
		// May be null; configureProxyCache then leaves the existing cache component unchanged.
		IportalProxyCacheConfig cacheConfig = this.proxySetting.serviceProxy.cacheConfig;
		configureProxyCache(cacheConfig, this.applicationContext);
	}


	/**
	 * 启用缓存时重新配置Proxy Cache组件
	 *
	 * @param config             配置内容
	 * @param applicationContext 上下文
	 */
	private void configureProxyCache(IportalProxyCacheConfig config, ApplicationContext applicationContext) {
		// A null or disabled config skips everything, so whatever component the wrapper already
		// holds stays in place.
		if (config != null && config.enable) {
			ProxyCacheComponentWrapper cacheComponent = null;
			ProxyCacheComponent useCacheComponent = null;

			// The bean must be a ProxyCacheComponentWrapper, otherwise this cast throws
			// ClassCastException during init.
			cacheComponent = (ProxyCacheComponentWrapper) applicationContext.getBean("proxyCacheComponentWrapper");
			if (cacheComponent.getProxyCacheComponent() != null) {
				// The previous component is destroyed before being replaced, so re-running this
				// releases the old cache's resources.
				cacheComponent.getProxyCacheComponent().destroy();
			}

			CacheDao cacheDao = null;

			switch (config.type) {
				case REDIS:
					cacheDao = DaoTool.getRedisCacheDao(config);
					// When Redis validation yields no DAO, useCacheComponent stays null and the
					// wrapper is later given null, which the log calls no-cache mode.
					if (cacheDao != null) {
						useCacheComponent = new ProxyUseCacheComponentImpl();
						useCacheComponent.setCacheDao(cacheDao);
					} else {
						logger.warn("Redis cache server configuration verified failed, switch to no cache mode.");
					}
					break;
				// Any type other than REDIS gets Ehcache, and cacheServerConfig must then be an
				// IportalProxyEhcacheConfig or the cast throws.
				default:
					useCacheComponent = new ProxyUseCacheComponentImpl();
					IportalProxyEhcacheConfig ehcacheConfig = (IportalProxyEhcacheConfig) config.cacheServerConfig;
					cacheDao = new EhcacheCacheImpl(ehcacheConfig);
					useCacheComponent.setCacheDao(cacheDao);
					break;

			}
			cacheComponent.setProxyCacheComponent(useCacheComponent);
			// Cleared after the new component is installed, so no entries from an earlier
			// configuration remain visible.
			cacheComponent.clear();
		}
	}


	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// Every request is forwarded unconditionally with "/" as the servlet path.
		WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher("/", proxyServlet);
		dispatcher.forward(request, response);
		// Runs only after forward returns; if forward throws, the request is not marked finished.
		setHandleFinished(request);
	}

	@Override
	public void destroy() {
		// Null when init failed before the servlet was created.
		if (proxyServlet != null) {
			proxyServlet.destroy();
		}
		// 代理缓存组件,单独销毁
		final ProxyCacheComponentWrapper proxyCacheComponentWrapper = (ProxyCacheComponentWrapper) applicationContext.getBean("proxyCacheComponentWrapper");
		proxyCacheComponentWrapper.destroy();

		// iPortal
		DaoConcurrentTaskImpl daoConcurrentTask = (DaoConcurrentTaskImpl) applicationContext.getBean(DAO_CONCURRENT_TASK);
		// Shuts down the executor owned by the DAO task bean of the injected context.
		daoConcurrentTask.shutDownExecutorService();

		ResourcesCountSnapShotComponent resourcesCountSnapShotComponent = (ResourcesCountSnapShotComponent) applicationContext.getBean(RESOURCES_COUNT_SNAP_SHOT_COMPONENT);
		resourcesCountSnapShotComponent.destory();

		UserCountSnapShotComponent userCountSnapShotComponent = (UserCountSnapShotComponent) applicationContext.getBean(USER_COUNT_SNAP_SHOT_COMPONENT);
		userCountSnapShotComponent.destory();
		// 单独销毁IportalDatabaseContextBuilder
		DatabaseContextContainer databaseContextContainer = IportalDatabaseContextBuilder.getInstance().getDatabaseContextContainer();

		// The database context may be absent, for example when connection never happened; its bean
		// factory holds its own copies of the same beans, each checked with containsBean before
		// being cast and shut down.
		if(databaseContextContainer.contains("iportalDatabaseContext")) {
			ClassPathXmlApplicationContext beanFactory =
					databaseContextContainer.get("iportalDatabaseContext").getBeanFactory();
			if (beanFactory.containsBean(DAO_CONCURRENT_TASK)) {
				DaoConcurrentTaskImpl dc = (DaoConcurrentTaskImpl) beanFactory.getBean(DAO_CONCURRENT_TASK);
				dc.shutDownExecutorService();
			}
			if (beanFactory.containsBean(RESOURCES_COUNT_SNAP_SHOT_COMPONENT)) {
				ResourcesCountSnapShotComponent resourcesCountSnapShotCom = (ResourcesCountSnapShotComponent) beanFactory.getBean(RESOURCES_COUNT_SNAP_SHOT_COMPONENT);
				resourcesCountSnapShotCom.destory();
			}
			if (beanFactory.containsBean(USER_COUNT_SNAP_SHOT_COMPONENT)) {
				UserCountSnapShotComponent userCountSnapShotCom = (UserCountSnapShotComponent) beanFactory.getBean(USER_COUNT_SNAP_SHOT_COMPONENT);
				userCountSnapShotCom.destory();
			}

		}

		// Called whether or not the context was found.
		databaseContextContainer.destroyAndRemove("iportalDatabaseContext");

		// 单独销毁SecurityStorageManager
		SecurityStorageManager.getInstance().destroy();
		// Runs after security storage is destroyed, late in the sequence, once the database
		// context is gone.
		TempObjRepository.destroy();
		deregisterMariadbDriver();
		//销毁 es
		ResourceESMessenger.getInstance().destroy();

	}
	/**
	 * Deregisters org.mariadb.jdbc.Driver; failures are only logged.
	 */
	private void deregisterMariadbDriver() {
		try {
			DriverManagerUtil.deregisterMariadbDriver();
		} catch (SQLException e) {
			logger.debug("deregister org.mariadb.jdbc.Driver failed", e);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Stored for use in init's cache setup and destroy's bean lookups, so it must be injected
		// before either runs.
		this.applicationContext = applicationContext;
	}

}
