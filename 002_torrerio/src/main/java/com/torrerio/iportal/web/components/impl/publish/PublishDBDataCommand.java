/*
 * Marks the first requested service as published without any remote call, and undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class PublishDBDataCommand extends ServiceCommandBase {

	public PublishDBDataCommand(ServiceCommandArgument arg) {
		super(arg);
	}

	@Override
	public void excute() throws ExecuteFailedException {
		// Only services.get(0) is flagged; any further services stay unchanged.
		this.publishServiceParam.services.get(0).published = true;
	}

	@Override
	public void undo() {
	}

}
