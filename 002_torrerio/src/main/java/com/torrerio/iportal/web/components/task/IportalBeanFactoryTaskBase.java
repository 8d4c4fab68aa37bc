/*
 * Gives tasks a shared Spring context: init copies the bean factory from the database context
 * singleton, so subclasses can look up beans only after init.
 */
package com.torrerio.iportal.web.components.task;

import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;

import org.springframework.context.ApplicationContext;

public abstract class IportalBeanFactoryTaskBase implements Task {
	protected ApplicationContext beanFactory;

	@Override
	public void init() {
		beanFactory = IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory();
	}
}
