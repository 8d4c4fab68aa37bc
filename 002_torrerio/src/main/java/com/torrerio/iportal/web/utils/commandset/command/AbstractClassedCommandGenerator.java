/*
 * Builds a command by reflection from a configured class. A subclass picks the constructive
 * argument from the context. generate then calls either the public no-argument constructor or the
 * one that takes that argument, after adding the setting's extra components to the argument.
 */
package com.torrerio.iportal.web.utils.commandset.command;

import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgument;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContext;
import com.torrerio.iportal.web.utils.commandset.command.impl.ClassedCommandGeneratorSetting;
import com.torrerio.iportal.web.utils.commandset.exception.CommandGenerateException;

import java.lang.reflect.Constructor;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractClassedCommandGenerator implements CommandGenerator {

	private Class<? extends Command> commandClazz;

	private Set<Object> addedComponents;

	/**
	 * A null setting or a null command class fails here with NullPointerException; the component
	 * set may be null.
	 */
	public AbstractClassedCommandGenerator(ClassedCommandGeneratorSetting generatorSetting) {
		Preconditions.checkNotNull(generatorSetting);
		commandClazz = Preconditions.checkNotNull(generatorSetting.getCommandClass());
		addedComponents = generatorSetting.getToAddedComponents();
	}

	@Override
	public Command generate(ConstructiveArgumentContext constructiveArgumentContext) throws CommandGenerateException {
		Constructor<? extends Command> constructor = null;
		ConstructiveArgument constructiveArgument = getConstructiveArgument(constructiveArgumentContext, commandClazz);
		try {
			if (constructiveArgument == null) {
				constructor = commandClazz.getConstructor();
				return constructor.newInstance();
			}
			// getConstructor matches the argument's exact runtime class, so a constructor declared
			// with the ConstructiveArgument interface is not found for a ConstructiveArgumentBase
			// instance.
			constructor = commandClazz.getConstructor(constructiveArgument.getClass());
			// Components are added before construction so the constructor can see them; they stay
			// on the context's argument object after this call.
			addComponents(constructiveArgument, addedComponents);
			return constructor.newInstance(constructiveArgument);
		} catch (Exception e) {
			// Lookup errors and exceptions thrown inside the constructor all come out as
			// CommandGenerateException.
			throw new CommandGenerateException(e);
		}
	}

	private static void addComponents(ConstructiveArgument argument, Set<Object> components) {
		if (CollectionUtils.isEmpty(components)) {
			return;
		}
		for (Object component : components) {
			argument.addComponent(component);
		}
	}

	protected abstract ConstructiveArgument getConstructiveArgument(ConstructiveArgumentContext constructiveArgumentContext,
			Class<? extends Command> commandClazz);

}
