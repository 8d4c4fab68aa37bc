package com.torrerio.server.host.webapp.handlers;

import org.springframework.util.ClassUtils;

/**
 * One bean of the handlers XML: the class to build (type) and the id it is registered under
 * (name). A bean given directly is used as it is.
 */
public class BeanInfo {
	private String name;
	private String type;
	private Object bean;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	/**
	 * The bean given in the XML, else a new instance of type made with its public no-argument
	 * constructor; null when the class cannot be loaded or built.
	 */
	public Object getBean() {
		if (bean != null || type == null) {
			return bean;
		}
		try {
			Class<?> clz = ClassUtils.forName(type, Thread.currentThread().getContextClassLoader());
			return clz.getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null;
		}
	}
}
