/*
 * For WORKSPACE and DB_WORKSPACE data, and only when the service parameter is a
 * PrePublishServiceParameter, sends a GET to the workspace tool URL built from the file path and
 * the parameter's query string. The reply is parsed as a list and stored in the parameter's
 * result. A null, non-OK or blank reply, or a JSON error, leaves result as it was. undo does
 * nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSONException;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.PrePublishServiceParameter;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class WorkspaceToolCommand extends ServiceCommandBase {
	private static final ResourceManager messageResources = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(WorkspaceToolCommand.class, messageResources);
	private final RemoteIserverMessenger messenger;

	@Input("toPublishedFilePath")
	public String publishFilePath;

	public WorkspaceToolCommand(ServiceCommandArgument arg) {
		super(arg);
		this.messenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	@Override
	public void excute() {
		if (!Arrays.asList(DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.DB_WORKSPACE).contains(publishData.dataType))
			return;
		if (publishServiceParam instanceof PrePublishServiceParameter) {
			String queryString = ((PrePublishServiceParameter) publishServiceParam).queryString;
			String workspaceToolUrl = urlManager.getWorkspaceToolUrl(publishFilePath, queryString);
			// On cloud-native servers the cloud URL manager's URL replaces the one built just
			// above.
			if (arg.getServerSupportCloudNative()) {
				workspaceToolUrl = cloudUrlManager.getWorkspaceToolUrl(publishFilePath, queryString);
			}
			RemoteIserverResponseInfo responseInfo = messenger.execute(workspaceToolUrl, null, "GET");
			try {
				// The null check guards against the messenger returning no reply before any status
				// is read.
				if (responseInfo != null && responseInfo.isStatusOK()
						&& StringUtils.isNotBlank(responseInfo.getResponseEntity())) {
					((PrePublishServiceParameter) publishServiceParam).result = JsonConverter
							.parseJson(responseInfo.getResponseEntity(), List.class);
				}
			} catch (JSONException e) {
				// Parse errors are only logged at debug level, and the command still completes
				// normally.
				logger.debug(e.getMessage(), e);
			}
		}
	}

	@Override
	public void undo() {
	}

}
