/*
 * Ends the publishing run if any service was not published or its check failed, by throwing
 * ExecuteFailedException with a localized message; undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.services.util.ResourceManager;

/**
 * 该类用于在服务发布过程中验证服务状态，如果发现服务状态未通过检查，即将发布过程退出。
 */
@Constructure(constructiveClass = ServiceCommandArgument.class)
public class VerifyServiceStatusCommand extends ServiceCommandBase {
	private static final ResourceManager messageResources = new ResourceManager(PublisherResource.class);

	/**
	 * @param arg
	 *            构造器参数
	 */
	public VerifyServiceStatusCommand(ServiceCommandArgument arg) {
		super(arg);
	}

	@Override
	public void excute() {
		for (PublishService service : this.services) {
			// The first offending service stops the loop. An empty services list passes without
			// error.
			if (!service.published || isCheckStatusFailed(service.serviceCheckInfo)) {
				throw new ExecuteFailedException(
						messageResources.getMessage(PublisherResource.PUBLISHER_REVERT_INVALID_SERVICE));
			}
		}
	}

	@Override
	public void undo() {
	}

}
