/*
 * Builds servlet interfaces by instantiating and initialising the servlet named in an interface
 * setting and wrapping it in ServletInterfaceImpl. It then attaches a provider component for each
 * capability the component registry lists for the pair of component and interface types. build()
 * creates each capability's registered class, creates providers from its annotated provider class
 * (one per parsed workspace connection) and gives both their contexts. The servlet and all
 * Disposable providers are collected in the wrapper so that one dispose call releases them, which
 * happens at once if attaching fails. The final component list, the given component first, becomes
 * the interface context when the servlet is InterfaceContextAware.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.data.WorkspaceType;
import com.torrerio.server.api.InterfaceFactory;
import com.torrerio.server.api.MasterGlobalPropertiesGetter;
import com.torrerio.server.api.ServletInterface;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.server.impl.DefaultProviderContext;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.CapabilityNotSupportedException;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralComponentRegistry;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.MethodInvokingHelper;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InterfaceFactoryImpl implements InterfaceFactory {

	/**
	 * Passed to init of each created servlet; null unless setServletConfig was called before
	 * create.
	 */
	private ServletConfig servletConfig;
	/**
	 * Optional; when it is null, build receives null global properties.
	 */
	private MasterGlobalPropertiesGetter masterPropertiesGetter;

	public InterfaceFactoryImpl() {
	}

	public void setMasterGlobalPropertiesGetter(
			MasterGlobalPropertiesGetter masterGlobalPropertiesGetter) {
		this.masterPropertiesGetter = masterGlobalPropertiesGetter;
	}

	/**
	 * Every exception from building, checked or not, is rethrown as IllegalStateException.
	 */
	@Override
	public ServletInterface create(Object component,
			InterfaceSetting setting,
			ComponentSetting componentSetting,
			List<ProviderSetting> providerSettings) {
		try {
			return createServletInterface(component, setting, componentSetting,
					providerSettings);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private ServletInterface createServletInterface(Object component,
			InterfaceSetting interfaceSetting,
			ComponentSetting componentSetting,
			List<ProviderSetting> providerSettings) throws InstantiationException, IllegalAccessException,
			ClassNotFoundException, ServletException {
		// The class must implement Servlet. Otherwise an IllegalStateException with no message is
		// thrown, which create wraps again.
		Class<?> c = Class.forName(interfaceSetting.type);
		if (!Servlet.class.isAssignableFrom(c)) {
			throw new IllegalStateException();
		}
		Servlet servlet = (Servlet) c.newInstance();
		// init runs before wrapping, so a ServletException leaves no wrapper to dispose.
		servlet.init(servletConfig);
		ServletInterfaceImpl result = new ServletInterfaceImpl(servlet);
		List<Object> components = Lists.newLinkedList();
		// The given component heads the list, and attachProviders appends after it.
		components.add(component);
		try {
			attachProviders(result, components, interfaceSetting, componentSetting,
					providerSettings);
		} catch (RuntimeException e) {
			// Destroys the servlet and any Disposable providers attached so far, then lets the
			// exception propagate.
			result.dispose();
			throw e;
		}
		// Reaches the servlet only if it is InterfaceContextAware; otherwise the no-op proxy
		// ignores it.
		result.setInterfaceContext(
				new DefaultInterfaceContext(interfaceSetting,
						components)
				);
		return result;
	}

	public void setServletConfig(ServletConfig value) {
		this.servletConfig = value;
	}

	private void attachProviders(ServletInterfaceImpl result,
			List<Object> components,
			InterfaceSetting interfaceSetting,
			ComponentSetting componentSetting,
			List<ProviderSetting> providerSettings) {
		// Nothing is attached without provider settings, nor when the registry has no capability
		// for the pair of types.
		if (providerSettings == null || providerSettings.size() == 0) {
			return;
		}
		String capbilities = componentRegistry
				.findComponentCapability(componentSetting.type,
						interfaceSetting.type);
		if (capbilities == null) {
			return;
		}

		// The capability string is comma separated. Example: "a,b" builds one component for "a"
		// and then one for "b", appended in that order. The connection list is rebuilt from all
		// provider settings for each capability, so every capability gets the same connections.
		for (String capbility : capbilities.split(",")) {
			if (capbility != null) {
				List<WorkspaceConnectionInfo> connInfos = new ArrayList<WorkspaceConnectionInfo>();
				WorkspaceConnectionInfo connInfo = null;
				for (ProviderSetting providerSetting : providerSettings) {
					// Null settings, null configs and configs that yield no connection info are
					// skipped.
					if (providerSetting == null
							|| providerSetting.config == null) {
						continue;
					}
					WorkspaceConnectionInfo config = getWorkspaceConnectionInfo(providerSetting.config);
					if (config == null) {
						continue;
					}
					connInfos.add(config);
				}
				Object provider;
				try {
					// A CapabilityNotSupportedException skips only this capability; any other
					// runtime exception from build ends the whole creation.
					provider = build(result, capbility, connInfos,
							masterPropertiesGetter == null ? null
									: masterPropertiesGetter
											.getGlobalProperties());
				} catch (CapabilityNotSupportedException e) {
					continue;
				}
				// Disposable built components are released together with the interface.
				if (provider instanceof Disposable) {
					result.addRelatedResource((Disposable) provider);
				}
				components.add(provider);
			}
		}
	}

	/**
	 * Consulted for capabilities and implementing classes. As a field initializer it runs at
	 * construction even though it is declared here.
	 */
	private GeneralComponentRegistry componentRegistry = GeneralComponentRegistry
			.getInstance();

	protected WorkspaceConnectionInfo getWorkspaceConnectionInfo(
			Object providerConfig) {
		WorkspaceConnectionInfo connInfo;
		// PublishedDataUtil reduces the config to a string; null means there is no connection
		// info.
		String config = PublishedDataUtil.get(providerConfig);
		if (config == null) {
			return null;
		}
		// Tried first as a connection string. If parsing throws IllegalArgumentException, the
		// string is treated as a file path and parsed by its absolute path when the file exists;
		// otherwise null is returned.
		connInfo = parseWorkspaceConnectionInfo(config);
		if (connInfo == null) {
			File excelFile = new File(config);
			if (excelFile.exists()) {
				connInfo = WorkspaceConnectionInfo.parse(excelFile
						.getAbsolutePath());
			}
		}
		return connInfo;
	}

	private WorkspaceConnectionInfo parseWorkspaceConnectionInfo(String config) {
		try {
			return WorkspaceConnectionInfo.parse(config);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public Object build(ServletInterfaceImpl result, String capability,
			List<WorkspaceConnectionInfo> connInfoList,
			Map<String, String> globalProperties)
			throws CapabilityNotSupportedException {
		// No implementing class leads to CapabilityNotSupportedException, which attachProviders
		// treats as a skip.
		Class<?> commonsComponentClz = componentRegistry
				.findImplements(capability);
		Object commonsComponentObj = null;
		if (commonsComponentClz == null) {
			throw new CapabilityNotSupportedException(
					"CommonsComponentBuilder.build.noCommonsComponentRight.found");
		}
		// Checked before instantiating because the context is set through this interface at the
		// end. This ServiceRuntimeException is not caught by attachProviders.
		if (!(ComponentContextAware.class.isAssignableFrom(commonsComponentClz))) {
			throw new ServiceRuntimeException(
					"CommonsComponentBuilder.build.commonsCommponent.notimplement.ComponentContextAware");
		}

		try {
			commonsComponentObj = commonsComponentClz.newInstance();
		} catch (InstantiationException e) {
			throw new ServiceRuntimeException(
					"CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor"
							+ commonsComponentClz.toString(), e);
		} catch (IllegalAccessException e) {
			throw new ServiceRuntimeException(
					"CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor"
							+ commonsComponentClz.toString(), e);
		}

		// An empty setting, so the built component gets no configuration from the interface side.
		ComponentSetting componentSetting = new ComponentSetting();
		GeneralComponent annotation = commonsComponentClz
				.getAnnotation(GeneralComponent.class);

		List<Object> providers = new ArrayList<Object>();
		// Without the annotation the component gets an empty provider list.
		if (annotation != null) {

			String providerClazz = annotation.providerClz();
			try {
				// A null class here ends the build with ServiceRuntimeException.
				Class<?> providerClz = Tool.safeClassForName(providerClazz);
				if (providerClz == null) {
					throw new ServiceRuntimeException("commons provider class "
							+ providerClazz
							+ " not found");
				}
				ProviderSetting providerSetting;
				for (WorkspaceConnectionInfo connInfo : connInfoList) {
					// A new provider instance for each connection.
					Object provider = providerClz.newInstance();
					if (provider instanceof ProviderContextAware) {
						// Applies only to ProviderContextAware providers. A connection whose type
						// is null or, upper-cased with the English locale, not a defined
						// WorkspaceType is skipped, and the new instance is dropped. Other
						// providers are kept for every connection without getting a context.
						// Locale.ENGLISH keeps the upper-casing independent of the default locale.
						if (connInfo.type == null
								|| !WorkspaceType.isDefined(WorkspaceType.class,
										connInfo.type.toUpperCase(Locale.ENGLISH))) {
							continue;
						}
						providerSetting = new ProviderSetting();
						providerSetting.config = connInfo;
						DefaultProviderContext providerContext = new DefaultProviderContext(
								providerSetting, globalProperties);
						((ProviderContextAware) provider)
								.setProviderContext(providerContext);
					}
					// Registered with the interface so that its dispose releases the provider.
					if (provider instanceof Disposable) {
						result.addRelatedResource((Disposable) provider);
					}

					providers.add(provider);
				}
			} catch (InstantiationException e) {
				throw new ServiceRuntimeException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				throw new ServiceRuntimeException(e.getMessage(), e);
			}
		}
		// The context carries the providers and global properties and is set through the interface
		// checked above.
		DefaultComponentContext componentContext = new DefaultComponentContext(
				componentSetting, providers, globalProperties);
		((ComponentContextAware) commonsComponentObj)
				.setComponentContext(componentContext);
		return commonsComponentObj;
	}

	/**
	 * Forwards both service overloads to the wrapped servlet and collects the resources that
	 * dispose releases.
	 */
	private static class ServletInterfaceImpl extends ServletInterface {

		private static final long serialVersionUID = -2487678882191450040L;
		/**
		 * Returns null for every call; only the void setInterfaceContext is invoked on the proxy
		 * built from it.
		 */
		private static final InvocationHandler DO_NOTING_HANDER = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
					throws Throwable {
				return null;
			}
		};
		/**
		 * Created once at class initialisation with the context class loader of the thread that
		 * initialises the class.
		 */
		private static final InterfaceContextAware NULL_CONTEXT_AWARE = (InterfaceContextAware) Proxy
				.newProxyInstance(
						Thread.currentThread().getContextClassLoader(),
						new Class<?>[] { InterfaceContextAware.class },
						DO_NOTING_HANDER
						);

		private Servlet servlet;
		/**
		 * Replaced by the servlet itself when it implements InterfaceContextAware.
		 */
		private InterfaceContextAware interfaceContext = NULL_CONTEXT_AWARE;
		private List<Disposable> disposableResoruces = Lists.newLinkedList();

		ServletInterfaceImpl(Servlet servlet) {
			this.servlet = servlet;
			// Registered first, so the servlet's destroy is always among the resources dispose
			// reaches.
			disposableResoruces.add(new Disposable() {
				@Override
				public void dispose() {
					ServletInterfaceImpl.this.servlet.destroy();
				}
			});
			if (servlet instanceof InterfaceContextAware) {
				this.interfaceContext = (InterfaceContextAware) servlet;
			}
		}

		public void addRelatedResource(Disposable provider) {
			this.disposableResoruces.add(provider);
		}

		public void setInterfaceContext(InterfaceContext context) {
			this.interfaceContext.setInterfaceContext(context);
		}

		public void service(ServletRequest request, ServletResponse response) throws ServletException,
				IOException {
			this.servlet.service(request, response);
		}

		/**
		 * Calls dispose through MethodInvokingHelper.multiInvoke over the collected resources, the
		 * servlet's destroy among them.
		 */
		public void dispose() {
			MethodInvokingHelper
					.multiInvoke(disposableResoruces, Disposable.class)
					.dispose();
		}

		/**
		 * Same forwarding as the generic overload, for HTTP requests.
		 */
		@Override
		public void service(HttpServletRequest request,
				HttpServletResponse response)
				throws javax.servlet.ServletException, IOException {
			this.servlet.service(request, response);
		}

	}
}
