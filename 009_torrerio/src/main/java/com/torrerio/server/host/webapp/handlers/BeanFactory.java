/*
 * Builds a name-keyed registry of objects from a Spring XML context, loaded either from a file or
 * from the class path. Loading runs only when the context defines at least one HandlerInfo bean;
 * then every BeanInfo bean is resolved into the shared concurrent map. A HandlerInfo that is not
 * standalone is built by reflection: its children are resolved first, recursively, and passed to
 * the handler's List constructor. Lookups by type or by name read the same map, registry adds to
 * it, and dispose empties it and calls dispose on each Disposable value.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.FinallyCallUtil;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.util.ClassUtils;

public class BeanFactory {

	public static final String BEAN_NAME_WORKER_MANAGER = "com.torrerio.server.api.WorkersInfoContainer";

	public static final String BEAN_NAME_WORKER_CONFIGURATION = "com.torrerio.server.api.MultiWorkerConfiguration";

	public static final String BEAN_NAME_WORKER_WORKSPACEINFOGETTER = "com.torrerio.server.api.WorkspaceInfoGetter";

	// 国际化资源文件管理器
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.Handlers");

	//日志记录器
	private static final LocLogger logger = LogUtil.getLocLogger(
			AbstractHandler.class, resourceManager);

	// bean容器
	Map<String, Object> beans = new ConcurrentHashMap<>();

	/**
	 * On systems other than Windows a slash is put before the absolute path, so a file at
	 * /opt/app/handlers.xml is passed to the context as //opt/app/handlers.xml.
	 */
	public BeanFactory(File handlersConfigFile) {
		String absolutePath = handlersConfigFile.getAbsolutePath();
		if (!SystemUtils.IS_OS_WINDOWS) {
			absolutePath = "/" + absolutePath;
		}
		ApplicationContext applicationContext = new FileSystemXmlApplicationContext(
				absolutePath);
		this.loadBeans(applicationContext, beans);
	}

	public BeanFactory(String handlerConfigPathInClassPath) {
		ApplicationContext applicationContext = new ClassPathXmlApplicationContext(
				handlerConfigPathInClassPath);
		this.loadBeans(applicationContext, beans);
	}

	/**
	 * Returns the first stored value that is an instance of clz; with several matches, which one
	 * is returned follows the iteration order of the ConcurrentHashMap, which is not defined.
	 * Returns null when nothing matches.
	 */
	public <T> T getBean(Class<T> clz) {
		if (clz == null) {
			throw new IllegalArgumentException("clz null");
		}

		for (Object o : this.beans.values()) {
			if (clz.isInstance(o)) {
				return clz.cast(o);
			}
		}
		return null;
	}

	/**
	 * A missing name or a value of the wrong type both give null rather than an exception.
	 */
	public <T> T getBean(String name, Class<T> clz) {
		return castBean(this.beans.get(name), clz);
	}

	public <T> void registry(String name, T instance) {
		this.beans.put(name, instance);
	}

	/**
	 * A null class means an unchecked cast, so a type mismatch only shows up as a
	 * ClassCastException where the caller uses the result; with a class given, a mismatch gives
	 * null.
	 */
	private <T> T castBean(Object o, Class<T> c) {
		T result = null;
		if (o == null) {
			// nothing
		} else {
			if (c == null) {
				result = (T) o;
			} else {
				if (c.isAssignableFrom(o.getClass())) {
					result = c.cast(o);
				}
			}
		}
		return result;
	}

	/**
	 * 遍历
	 * 
	 * @param applicationContext
	 * @param map
	 */
	private void loadBeans(ApplicationContext applicationContext,
			Map<String, Object> map) {
		// Without any HandlerInfo definition the method returns at once, and plain BeanInfo
		// definitions in the same context are then not loaded either.
		String[] beanNamesForType = applicationContext
				.getBeanNamesForType(HandlerInfo.class);
		if (beanNamesForType == null || beanNamesForType.length == 0) {
			return;
		}

		String[] nameArray = applicationContext
				.getBeanNamesForType(BeanInfo.class);

		loadBeansByName(nameArray, applicationContext, map);
	}

	private void loadBeansByName(String[] nameArray,
			ApplicationContext applicationContext, Map<String, Object> map) {

		if (nameArray == null || nameArray.length == 0) {
			return;
		}

		// A name already in the map was built earlier, for example as the child of a handler
		// resolved before it, and is not built a second time.
		for (String name : nameArray) {
			// 已加载的bean跳过
			if (map.containsKey(name)) {
				continue;
			}

			BeanInfo beanInfo = applicationContext.getBean(name,
					BeanInfo.class);
			// The name is copied from the context's bean id onto the BeanInfo, because resolveBean
			// keys the map by getName and ignores an entry whose name is null.
			beanInfo.setName(name);
			resolveBean(beanInfo, applicationContext, map);
		}
	}

	/**
	 * Stores at most one object under the BeanInfo's name, and only when that object is not null:
	 * a standalone handler or a plain BeanInfo supplies its own object, while any other handler is
	 * created through createHandler.
	 */
	void resolveBean(BeanInfo beanInfo, ApplicationContext applicationContext,
			Map<String, Object> map) {
		final String clz = beanInfo.getType();
		final String name = beanInfo.getName();

		if (name == null) {
			return;
		}

		if (map.get(name) != null) {
			return;
		}

		Object bean = null;

		if (beanInfo instanceof HandlerInfo) {
			HandlerInfo handlerInfo = (HandlerInfo) beanInfo;
			if (handlerInfo.isStandalone()) {
				bean = handlerInfo.getBean();
			} else {
				List<String> childs = handlerInfo.getChilds();
				List<Object> handlers = new ArrayList<Object>();
				if (childs != null && !childs.isEmpty()) {
					for (String childId : childs) {
						Object cachedBean = map.get(name);
						if (cachedBean == null) {
							// 取不到则构建
							BeanInfo childBeanInfo = applicationContext.getBean(childId, BeanInfo.class);
							childBeanInfo.setName( childId);
							resolveBean(childBeanInfo, applicationContext, map);
							// 从map取出新构建的
							cachedBean = map.get( childId);
						}

						// A child that resolved to nothing is left out, so the handler's list can
						// be shorter than its configured child list.
						if (cachedBean != null) {
							handlers.add(cachedBean);
						}
					}
				}

				// When createHandler fails it returns null, and then nothing is stored under this
				// name.
				AbstractHandler handler = createHandler(name, clz, handlers);
				if (handler != null) {
					handler.setPriority(handlerInfo.getPriority());
					handler.setBeanFactory( this);
					bean = handler;
				}
			}
		} else {
			bean = beanInfo.getBean();
		}

		if (bean != null) {
			map.put(name, bean);
		}
	}

	/**
	 * 实例化handler
	 * 
	 * 
	 * @param beanName
	 *            handler在BeanFactory中的注册名称
	 * @param className
	 *            handler类名
	 * @return handler实例，失败时为null
	 */
	static Object instantiateHandler(String beanName, String className) {
		Object handler = null;
		Class<?> handlerClass = loadHandlerClass(beanName ,className);
		if (handlerClass != null) {
			if (checkPropertyRequirements(beanName, handlerClass)) {
				try {
					handler = handlerClass.newInstance();
				} catch (InstantiationException e) {
					logger.debug(
							resourceManager
									.getMessage(Resource.HandlerClassInstantiationException
											.name(), className), e);
				} catch (IllegalAccessException e) {
					logger.debug(
							resourceManager
									.getMessage(Resource.HandlerClassNoPublicDefaultConstructor
											.name(), className), e);
				}
			}
		}
		return handler;
	}
	
	/**
	 * Without children the handler is made through its no-argument constructor and kept only if it
	 * is an AbstractHandler. With children, the class must be an AbstractHandler with a public
	 * constructor taking a List. Any failure is logged at debug level and gives null.
	 */
	AbstractHandler createHandler(String beanName, String className,
			List<Object> handlers) {
		AbstractHandler handler = null;

		if (handlers == null || handlers.isEmpty()) {
			// 如果没有子业务handler,则使用默认的类型创建handler
			Object bean = instantiateHandler(beanName, className);
			if (bean instanceof AbstractHandler) {
				handler = ( AbstractHandler) bean;
			}
		} else {
			Class<?> handlerClz = loadHandlerClass(beanName ,className);
			if (handlerClz != null && AbstractHandler.class.isAssignableFrom( handlerClz)) {
				try {
					Constructor<? extends AbstractHandler> constructor =
							(( Class<? extends AbstractHandler>) handlerClz).getConstructor( List.class);
					handler = constructor.newInstance( handlers);
				} catch (NoSuchMethodException e) {
					logger.debug(
							resourceManager
									.getMessage(Resource.HandlerClassNoListConstrutor
											.name(), className), e);
				} catch (InvocationTargetException ite) {
					logger.debug(
							resourceManager.getMessage(
									Resource.HandlerClassInvocationTargetException
											.name(), new String[] { className,
											ite.getMessage() }), ite);
				} catch (IllegalAccessException e) {
					logger.debug(
							resourceManager
									.getMessage(Resource.HandlerClassNoPublicListConstructor
											.name(), className), e);
				} catch (InstantiationException e) {
					logger.debug(
							resourceManager
									.getMessage(Resource.HandlerClassInstantiationException
											.name(), className), e);
				}
			}
		}
		return handler;
	}
	
	/**
	 * The annotation may be absent, and then null is passed to PropertyMatcher.match. The method
	 * returns true only when match throws neither of its two exceptions.
	 */
	static boolean checkPropertyRequirements(String handlerConfigName,
			Class<?> handlerClass) {
		PropertyRequirements pr = handlerClass.getAnnotation(PropertyRequirements.class);
		try {
			PropertyMatcher.match( pr);

			// 符合要求
			return true;
		} catch (PropertyMatcher.MatchPropertyException e) {
			logger.debug(
					resourceManager.getMessage(
							"BeanFactory.checkPropertyRequirements.exception",
							new Object[] { handlerConfigName,
									e.getMessage() }), e);

		} catch (PropertyMatcher.MatchPropertyFailedException e) {
			logger.debug(
					resourceManager.getMessage(
							"BeanFactory.checkPropertyRequirements.failed",
							new String[] { handlerConfigName,
									e.getName() , e.getValue() , e.getPattern() }), e);
		}
		return false;
	}
	
	/**
	 * Loads the class through the current thread's context class loader; ClassNotFoundException
	 * and LinkageError are logged at debug level and give null.
	 */
	private static Class<?> loadHandlerClass(String handlerConfigName,
			String handlerClassName) {
		Class<?> result = null;
		try {

			result = ClassUtils.forName(handlerClassName, Thread
					.currentThread().getContextClassLoader());

		} catch (ClassNotFoundException cfne) {
			logger.debug(resourceManager.getMessage(
					Resource.HandlerClassNotFoundException.name(),
					handlerClassName), cfne);
		} catch (LinkageError le) {
			logger.debug(resourceManager.getMessage(
					Resource.HandlerClassLinkageError.name(),
					new String[] { handlerClassName, le.getMessage() }), le);
		}
		return result;
	}

	/**
	 * Each entry is handed to disposeEntry through the modifying iterator, so the map is emptied
	 * while it is being walked.
	 */
	public void dispose() {
		IterableUtil.iterate( this.beans.entrySet(),
				new IterableUtil.ModifVisitor<Map.Entry<String, Object>>() {
					@Override
					public boolean visit(Iterator<Map.Entry<String, Object>> modifyIterator, Map.Entry<String, Object> element) {
						disposeEntry( modifyIterator, element);
						return false;
					}
		});
	}

	private void disposeEntry(final Iterator<Map.Entry<String, Object>> modifyIterator, final Map.Entry<String, Object> entry) {
		// The entry is removed before its value is disposed, so it is already out of the registry
		// even if dispose throws.
		modifyIterator.remove();
		final Object value = entry.getValue();
		if (value instanceof Disposable) {
			FinallyCallUtil.call(new Callable[]{
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							final Disposable d = (Disposable) value;
							d.dispose();
							return null;
						}
					}
			});
		}
	}

}
