/*
 * Registers annotated process bean classes and creates process instances from them. The
 * constructor loads every bean of the given type through SPIUtils, reads each class's
 * @NamespaceDef and @ProcessDef into a Name, and files the class either as the current process for
 * that Name or as a deprecated one. After construction the maps are only read: lookups by Name or
 * simple name pick a class, and newAnnotatedProcess instantiates it and wraps it in an
 * AnnotatedProcess. Titles and descriptions from the annotations pass through the subclass's
 * loadLocalizationString during registration.
 */
package com.torrerio.sps.impl.annotated;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;
import com.torrerio.sps.core.Namespace;
import com.torrerio.sps.core.NamespaceImpl;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AbstractAnnotatedProcessFactory
 * 创建注解流程工厂抽象类
 *
 */
public abstract class AbstractAnnotatedProcessFactory implements IProcessFactory {
	private static Logger logger = LoggerFactory.getLogger(AbstractAnnotatedProcessFactory.class);
	private static final String defaultNamespaceName = "default";

	private String factoryName;
	private String title;
	private String description;

	/**
	 * Current process class per Name, holding at most one class per key: the one with the highest
	 * ProcessDef version seen so far.
	 */
	private Map<Name, Class<? extends AnnotatedProcessBean>> processClasses = new HashMap<>();
	/**
	 * Names of current processes grouped by namespace. A name is added only when it first enters
	 * processClasses, so a later version taking over the same key adds no duplicate.
	 */
	private Map<Namespace, List<Name>> namespaceProcessNames = new HashMap<>();
	/**
	 * Every deprecated or superseded class per Name, in registration order. findDeprecateProcesses
	 * turns each of them into a process flagged as deprecated.
	 */
	private Map<Name, List<Class<? extends AnnotatedProcessBean>>> deprecatedProcessClasses = new HashMap<>();

	private NamespaceImpl defaultNamespace;

	/**
	 * 初始化工厂，自动扫描指定class的所有bean as process
	 *
	 * @param factoryName  工厂名称
	 * @param registryBean 初始化的流程
	 */
	public AbstractAnnotatedProcessFactory(String factoryName, Class<? extends AnnotatedProcessBean> registryBean) {
		// The title and the description both default to the factory name.
		this(factoryName, factoryName, factoryName, registryBean);
	}

	public AbstractAnnotatedProcessFactory(String factoryName, String title, String description, Class<? extends AnnotatedProcessBean> registryBean) {
		this.factoryName = factoryName;
		this.title = title;
		this.description = description;

		// Registration runs inside the constructor. A subclass's loadLocalizationString is
		// therefore called before the subclass's own constructor body and field initializers have
		// run.
		registerBeans(registryBean);
	}

	private void registerBeans(Class<? extends AnnotatedProcessBean> beanClass) {
		SPIUtils.foreachRemaining(beanClass, (bean) -> {
			if (bean != null) {
				// Only the instance's runtime class is registered and the loaded instance itself
				// is dropped; createProcess later builds fresh instances from the class.
				registerBean(bean.getClass());
			}
		});
	}

	private void registerBean(Class<? extends AnnotatedProcessBean> beanClass) {
		if (beanClass == null) {
			return;
		}
		Namespace namespace = resolveNamespace(beanClass);
		ProcessDef processDef = beanClass.getAnnotation(ProcessDef.class);
		// Classes without @ProcessDef are ignored, even though a namespace has already been
		// resolved for them.
		if (processDef == null) {
			return;
		}
		String simpleName = processDef.name();
		String caption = loadLocalizationString(processDef.caption());
		String description = loadLocalizationString(processDef.description());

		NameImpl name = new NameImpl(namespace, simpleName, caption, description);
		// Classes deprecated by the ProcessDef flag or by @Deprecated never enter processClasses
		// or namespaceProcessNames, so only the deprecated lookups can reach them.
		if (processDef.isDeprecated() || beanClass.getAnnotation(Deprecated.class) != null) {
			addDeprecatedProcess(beanClass, name);
		} else {
			registerProcess(beanClass, name);
		}
	}

	private void registerProcess(Class<? extends AnnotatedProcessBean> beanClass, Name name) {
		// The current version comes from the class registered under this exact key. An equal or
		// lower newcomer becomes deprecated. A higher one takes over, and the previous class moves
		// to the deprecated list.
		if (processClasses.containsKey(name)) {
			// The existing class's version is compared with the newcomer's. For example, an
			// existing 1.0 and a new 2.0 give -1, so the 2.0 class takes the key and the 1.0 class
			// moves to the deprecated list.
			int compare = Double.compare(processClasses.get(name).getAnnotation(ProcessDef.class).version(), beanClass.getAnnotation(ProcessDef.class).version());
			if (compare == 0) {
				addDeprecatedProcess(beanClass, name);
			} else if (compare == 1) {
				addDeprecatedProcess(beanClass, name);
			} else if (compare == -1) {
				Class<? extends AnnotatedProcessBean> deprecated = processClasses.get(name);
				processClasses.put(name, beanClass);
				addDeprecatedProcess(deprecated, name);
			}

			// Logged in all three outcomes, including the case where the newcomer replaced the
			// existing class.
			logger.info("The process is registered as deprecated process because {}.{} already exists. Please mark it as deprecated.", factoryName, name.toString());
			return;
		}
		processClasses.put(name, beanClass);
		namespaceProcessNames.computeIfAbsent(name.getNamespace(), (namespace) -> new ArrayList<>()).add(name);
	}

	private void addDeprecatedProcess(Class<? extends AnnotatedProcessBean> beanClass, Name name) {
		deprecatedProcessClasses.computeIfAbsent(name, (processName) -> new ArrayList<>()).add(beanClass);
	}

	private Namespace resolveNamespace(Class<? extends AnnotatedProcessBean> beanClass) {
		NamespaceDef namespaceDef = beanClass.getAnnotation(NamespaceDef.class);
		if (namespaceDef == null) {
			return getDefaultNamespace();
		}
		// A fresh NamespaceImpl is built for each bean class, so grouping in namespaceProcessNames
		// depends on how Namespace keys compare as map keys.
		NamespaceImpl namespace = new NamespaceImpl(namespaceDef.namespace());
		namespace.setTitle(loadLocalizationString(namespaceDef.title()));
		namespace.setDescription(loadLocalizationString(namespaceDef.description()));
		return namespace;
	}

	/**
	 * 读取本地化字符
	 *
	 * @param str 文本字符
	 * @return 返回本地化字符
	 */
	protected abstract String loadLocalizationString(String str);

	/**
	 * 获取默认的命名空间
	 *
	 * @return 返回默认命名空间
	 */
	protected Namespace getDefaultNamespace() {
		// Created once, with the factory title and description, the first time a bean without
		// @NamespaceDef is registered or a caller asks for it.
		if (defaultNamespace == null) {
			defaultNamespace = new NamespaceImpl(defaultNamespaceName);
			defaultNamespace.setTitle(title);
			defaultNamespace.setDescription(description);
		}
		return defaultNamespace;
	}

	/**
	 * 获取该工厂的名称
	 *
	 * @return 工厂名称
	 */
	@Override
	public String getFactoryName() {
		return factoryName;
	}

	/**
	 * 获取工厂描述
	 *
	 * @return 工厂描述
	 */
	@Override
	public String getFactoryDescription() {
		return description;
	}

	@Override
	public String getTitle() {
		// Falls back to the factory name when the title is null or empty.
		return StringUtils.isNullOrEmpty(title) ? factoryName : title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取流程名称
	 *
	 * @return 流程名称数组
	 */
	@Override
	public Name[] getProcessNames() {
		return processClasses.keySet().toArray(new Name[0]);
	}

	/**
	 * 获取命名空间下的流程名称
	 *
	 * @return 流程名称数组
	 */
	@Override
	public Name[] getProcessNames(Namespace namespace) {
		// Only namespaces that received at least one current process have an entry in this map.
		return namespaceProcessNames.get(namespace).toArray(new Name[0]);
	}

	/**
	 * 获取该工厂所包含的所有命名空间
	 */
	@Override
	public Namespace[] getNamespaces() {
		return namespaceProcessNames.keySet().toArray(new Namespace[0]);
	}

	/**
	 * Returns 0 when name is null or when no current process matches its simple name.
	 */
	@Override
	public double getVersion(Name name) {
		return Optional.ofNullable(name)
				.map(this::findProcessClass)
				.map(aClass -> aClass.getAnnotation(ProcessDef.class).version())
				.orElse(0D);
	}

	/**
	 * Matches on the simple name only and ignores the namespace, returning the first hit in
	 * HashMap iteration order. Here StringUtils.stringEquals is called with the extra flag true,
	 * unlike in findName. Returns null when nothing matches.
	 */
	private Class<? extends AnnotatedProcessBean> findProcessClass(Name otherName) {
		for (Name name : processClasses.keySet()) {
			if (StringUtils.stringEquals(name.getSimpleName(), otherName.getSimpleName(), true)) {
				return processClasses.get(name);
			}
		}
		return null;
	}

	@Override
	public double getCompatibleVersion(Name name) {
		return Optional.ofNullable(name)
				.map(this::findProcessClass)
				.map(aClass -> aClass.getAnnotation(ProcessDef.class).compatibleVersion())
				.orElse(0D);
	}

	/**
	 * 根据指定的流程名称创建流程的实例
	 *
	 * @param name 流程名称
	 * @return 流程实例
	 */
	@Override
	public IProcess createProcess(Name name) {
		Class<? extends AnnotatedProcessBean> processClass = findProcessClass(name);
		// The class is resolved by simple name, so the namespace in name does not choose between
		// processes in different namespaces that share a simple name. The process is built with
		// the caller's name, not the registered key.
		if (processClass != null) {
			return newAnnotatedProcess(name, processClass, false);
		}
		return null;
	}

	/**
	 * 查找废弃流程
	 */
	@Override
	public List<IProcess> findDeprecateProcesses(Name name) {
		List<IProcess> processes = new ArrayList<>();

		// A null name gives null, while an unknown name gives an empty list. Unlike createProcess,
		// this lookup uses name as an exact map key.
		if (name == null) {
			return null;
		}

		Optional.ofNullable(deprecatedProcessClasses.get(name))
				.ifPresent((classList) -> {
					// newAnnotatedProcess can return null, so the list may contain null entries.
					classList.stream().map(aClass -> newAnnotatedProcess(name, aClass, true))
							.forEach(processes::add);
				});
		return processes;
	}

	/**
	 * 创建一个AnnotatedProcess实例
	 *
	 * @param name        流程名称
	 * @param beanClazz   流程bean
	 * @param isDeprecate 是否为废弃流程
	 * @return 流程实例对象
	 */
	private AnnotatedProcess newAnnotatedProcess(Name name, Class<? extends AnnotatedProcessBean> beanClazz, boolean isDeprecate) {
		try {
			// Class.newInstance needs an accessible no-argument constructor. An
			// InstantiationException or IllegalAccessException is logged and becomes a null result
			// for the caller.
			AnnotatedProcessBean bean = beanClazz.newInstance();
			return new AnnotatedProcess(bean, name, getFactoryName(), isDeprecate);
		} catch (InstantiationException | IllegalAccessException ex) {
			String errorTemp = "AnnotatedBean named {0} failed to construct.";
			logger.error(ex.getMessage());
			logger.error(MessageFormat.format(errorTemp, name.toString()));
			return null;
		}
	}

	/**
	 * Registration happens only once, at construction. Neither reload method changes the maps, and
	 * both return false.
	 */
	@Override
	public boolean reloadProcess(Namespace namespace) {
		return false;
	}

	@Override
	public boolean reloadAll() {
		return false;
	}

	/**
	 * 根据一个流程名称，查找所有名称相同的流程
	 *
	 * @param simpleName 指定名称
	 * @param firstOnly  未使用
	 * @return 返回匹配的名称列表
	 */
	@Override
	public List<Name> findName(String simpleName, boolean firstOnly) {
		// firstOnly is not used. Every current name whose simple name matches is returned, in
		// HashMap order, using the two-argument StringUtils.stringEquals.
		return processClasses.keySet().stream().filter(name ->
				StringUtils.stringEquals(name.getSimpleName(), simpleName)).collect(Collectors.toList());
	}

	/**
	 * 根据一个流程名称，查找所有匹配的废弃流程名称
	 *
	 * @param simpleName 指定名称
	 * @param firstOnly  未使用
	 * @return 返回匹配到的废弃流程名称列表
	 */
	@Override
	public List<Name> findDeprecateName(String simpleName, boolean firstOnly) {
		// The same search over deprecated names. A Name that was superseded by a newer version
		// appears both here and in findName.
		return deprecatedProcessClasses.keySet().stream().filter(name ->
				StringUtils.stringEquals(name.getSimpleName(), simpleName)).collect(Collectors.toList());
	}
}
