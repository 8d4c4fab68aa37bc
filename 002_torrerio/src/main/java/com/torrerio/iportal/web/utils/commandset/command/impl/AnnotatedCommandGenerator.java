/*
 * Chooses a command's constructive argument from the Constructure annotation on the command class.
 */
package com.torrerio.iportal.web.utils.commandset.command.impl;

import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgument;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContext;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.command.AbstractClassedCommandGenerator;
import com.torrerio.iportal.web.utils.commandset.command.Command;

/**
 * 
 * 与{@link Constructure}配合使用
 *
 */
public class AnnotatedCommandGenerator extends AbstractClassedCommandGenerator {

	public AnnotatedCommandGenerator(ClassedCommandGeneratorSetting generatorSetting) {
		super(generatorSetting);
	}

	@Override
	protected ConstructiveArgument getConstructiveArgument(ConstructiveArgumentContext constructiveArgumentContext,
			Class<? extends Command> commandClazz) {
		// Constructure is not marked @Inherited, so an annotation placed only on a superclass is
		// not seen. Without an annotation, the generator uses the no-argument constructor.
		Constructure annotation = commandClazz.getAnnotation(Constructure.class);
		if (annotation == null) {
			return null;
		}
		// The default constructiveClass is ConstructiveArgument itself. If the context returns
		// null, generate also falls back to the no-argument constructor.
		return constructiveArgumentContext.getConstructiveArgument(annotation.constructiveClass());
	}

}
