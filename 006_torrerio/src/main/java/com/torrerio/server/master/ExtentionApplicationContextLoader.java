/*
 * Loads extra Spring XML definitions into a child FileSystemXmlApplicationContext built from the
 * file and classpath locations handed to the setters. During refresh, named beans of the outer
 * Spring context are registered under alias names, and placeholders are resolved from the supplied
 * properties. Callers set locations and dependences and Spring supplies the outer context; then
 * load() runs, get() serves beans and destroy() closes the child context. A single missing
 * location makes load() do nothing and makes get() return a null object.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PreferencesPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ExtentionApplicationContextLoader implements
		ApplicationContextAware {

	private static final String FILE_PREFIX = "file:";
	private static final String CLASSPATH_PREFIX = "classpath:";
	private List<String> configLocations = Lists.newLinkedList();
	/**
	 * Cleared by the first missing file or classpath resource and never set back; the locations
	 * that did exist stay listed.
	 */
	private boolean resourcesValid = true;
	private FileSystemXmlApplicationContext context;
	private ApplicationContext outerContext;
	private BeanDependence[] beanDependences;
	private Properties propertiesDependences;

	public ExtentionApplicationContextLoader() {
	}

	public void setFiles(String[] files) {
		if (ArrayUtils.isEmpty(files)) {
			return;
		}
		for (String file : files) {
			if (new File(file).exists()) {
				// Each call appends; "/conf/a.xml" becomes "file:/conf/a.xml".
				configLocations.add(FILE_PREFIX + file);
			} else {
				resourcesValid = false;
			}
		}
	}

	public void setClasspaths(String[] classpaths) {
		if (ArrayUtils.isEmpty(classpaths)) {
			return;
		}
		for (String classpath : classpaths) {
			// A resource the context loader cannot find invalidates the whole loader, just as a
			// missing file does.
			if (ClassUtils.contextLoader().getResource(classpath) != null) {
				configLocations.add(CLASSPATH_PREFIX + classpath);
			} else {
				resourcesValid = false;
			}
		}
	}

	public void load() {
		if (!resourcesValid) {
			return;
		}
		context = new FileSystemXmlApplicationContext();
		if (ArrayUtils.isNotEmpty(beanDependences)) {
			// Runs inside refresh, before beans are created, so XML beans can reference each
			// alias; outerContext must already be set or getBean cannot be reached here.
			context.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
				@Override
				public void postProcessBeanFactory(
						ConfigurableListableBeanFactory beanFactory)
						throws BeansException {
					for (BeanDependence dependence : beanDependences) {
						beanFactory
								.registerSingleton(dependence.as,
										outerContext.getBean(dependence.name));
					}
				}
			});
		}
		context.setConfigLocations(configLocations
				.toArray(new String[configLocations.size()]));
		if (propertiesDependences != null) {
			PreferencesPlaceholderConfigurer properties = new PreferencesPlaceholderConfigurer();
			properties.setProperties(propertiesDependences);
			// Created by hand rather than by a container, so its initialization callback is
			// invoked explicitly before it is registered.
			properties.afterPropertiesSet();
			context.addBeanFactoryPostProcessor(properties);
		}
		// Parses the locations and instantiates the singletons; any failure here propagates out of
		// load().
		context.refresh();
	}

	public <T> T get(String beanName, Class<T> clazz) {
		// When the loader is valid, load() must already have run, since context is created only
		// there.
		if (!resourcesValid) {
			return MethodInvokingHelper.nullObject(clazz);
		}
		return context.getBean(beanName, clazz);
	}

	public void setBeanDependences(BeanDependence[] beanDependences) {
		// Stores a shallow copy, so later changes to the caller's array are not seen; null stays
		// null.
		this.beanDependences = ArrayUtils.clone(beanDependences);
	}

	public void setPropertiesDependences(Properties propertiesDependences) {
		// The first Properties object is kept itself, not copied, and later calls merge into it,
		// so the caller's first object changes; a key repeated later wins.
		if (this.propertiesDependences != null) {
			this.propertiesDependences.putAll(propertiesDependences);
		} else {
			this.propertiesDependences = propertiesDependences;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.outerContext = applicationContext;
	}

	public void destroy() {
		// Does nothing when load() never created a context.
		if (context != null) {
			context.destroy();
		}
	}

}
