/*
 * Configures a generator from a command class name and hands out an AnnotatedCommandGenerator for
 * it.
 */
package com.torrerio.iportal.web.utils.commandset.command.impl;

import com.torrerio.iportal.web.utils.commandset.command.ComAddableCommandGeneratorSetting;
import com.torrerio.iportal.web.utils.commandset.command.Command;

import org.springframework.util.ClassUtils;

public class ClassedCommandGeneratorSetting extends ComAddableCommandGeneratorSetting {

	private static final long serialVersionUID = -971641189062212681L;

	private Class<? extends Command> commandClass;

	public ClassedCommandGeneratorSetting() {
	}

	public Class<? extends Command> getCommandClass() {
		return commandClass;
	}

	public void setType(String fullQualifiedClassName) throws ClassNotFoundException {
		// Resolves the name through the current thread's context class loader; an unknown name
		// throws ClassNotFoundException and leaves the old class in place.
		Class<?> clazz = ClassUtils.forName(fullQualifiedClassName, Thread.currentThread().getContextClassLoader());
		// asSubclass throws ClassCastException when the loaded class does not implement Command.
		this.commandClass = clazz.asSubclass(Command.class);
	}

	@Override
	public AnnotatedCommandGenerator getCommandGenerator() {
		return new AnnotatedCommandGenerator(this);
	}

}
