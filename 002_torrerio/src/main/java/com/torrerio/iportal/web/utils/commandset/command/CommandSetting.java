/*
 * Serializable pairing of a generator setting with the decorators for the generated command.
 */
package com.torrerio.iportal.web.utils.commandset.command;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CommandSetting implements Serializable {

	private static final long serialVersionUID = -6715763739129371234L;

	private CommandGeneratorSetting generatorSetting;

	/**
	 * The list is transient, so it is null after deserialization; the getter then returns an empty
	 * list.
	 */
	private transient List<CommandDecorator> decorators = Collections.emptyList();

	public CommandSetting() {
	}

	public CommandGeneratorSetting getGeneratorSetting() {
		return generatorSetting;
	}

	public void setGeneratorSetting(CommandGeneratorSetting generatorSetting) {
		this.generatorSetting = generatorSetting;
	}

	public List<CommandDecorator> getDecorators() {
		return decorators == null ? Collections.<CommandDecorator>emptyList() : Collections.unmodifiableList(decorators);
	}

	public void setDecorators(List<CommandDecorator> decorators) {
		// A null list throws NullPointerException from Collections.unmodifiableList.
		this.decorators = Collections.unmodifiableList(decorators);
	}

}
