/*
 * Checks, before publishing, that a workspace or relationship data source can be validated by the
 * remote server. chooseStrategy picks one of three strategies from the server's cloud-native
 * support, the storage ID prefix, the binary-storage check and the relationship ID, and excute
 * runs it. Both validating strategies post a ValidateInfo to the validation URL through the
 * messenger. On a non-OK reply they set publishData.dataCheckInfo to FAILED with a message key and
 * throw ExecuteFailedException, which stops the command. undo does nothing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckMsgType;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = DataCommandArgument.class)
public class ValidateWorkspaceDataCommand extends DataCommandBase implements DataCommandArgumentCheck {
	private static final ResourceManager messageResources = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(ValidateWorkspaceDataCommand.class,
			messageResources);
	private final RemoteIserverMessenger messenger;

	@Input("toPublishedFilePath")
	public String publishFilePath;

	public ValidateWorkspaceDataCommand(DataCommandArgument arg) {
		super(arg);
		this.messenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	@Override
	public void excute() {
		// A new strategy object is built on every call, so the choice always reflects the current
		// arg and publishData.
		chooseStrategy().execute();
	}

	@Override
	public void undo() {
	}

	public interface ValidateWorkspaceDataStrategy {
		void execute();
	}

	private ValidateWorkspaceDataStrategy chooseStrategy() {
		// Validation happens only on servers without cloud-native support and only for storage IDs
		// not starting with "tile_". Every other case gets the no-op strategy.
		if (!arg.getServerSupportCloudNative() && !(publishData.storageId.startsWith("tile_"))) {
			// The binary-storage check comes first, so a "relationship_" storage that needs binary
			// publishing still goes through the default strategy.
			if (needPublishServiceUsingBinaryStorage(arg)) {
				return new DefaultVWDStrategy();
			} else if (publishData.storageId.startsWith("relationship_")
					|| StringUtils.isNotBlank(publishData.relationshipId)) {
				return new RelationshipVWDStrategy();
			} else {
				return new DefaultVWDStrategy();
			}
		}
		return new DoNothingVWDStrategy();
	}

	public class DefaultVWDStrategy implements ValidateWorkspaceDataStrategy {

		@Override
		public void execute() {
			// Only WORKSPACE and DB_WORKSPACE items are validated. Any other data type returns
			// before the check info is initialised.
			if (!Arrays.asList(DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.DB_WORKSPACE).contains(publishData.dataType))
				return;
			initDataItemCheckInfo();
			String validationUrl = urlManager.getValidationUrl();
			ValidateInfo info = new ValidateInfo();
			// The type sent is WORKSPACE even when the item is a DB_WORKSPACE.
			info.type = DataItem.DataItemType.WORKSPACE.name();
			info.value = publishFilePath;
			RemoteIserverResponseInfo responseInfo = messenger.execute(validationUrl, info, "POST");
			checkResponse(responseInfo);
		}

		private void checkResponse(RemoteIserverResponseInfo info) {
			if (info.isStatusOK()) {
				return;
			}
			// A 400 reply is reported as a workspace connection error. Any other non-OK code is
			// reported as an unknown exception.
			if (info.getStatusCode() == 400) {
				publishData.dataCheckInfo.checkStatus = DataCheckStatus.FAILED;
				publishData.dataCheckInfo.checkMsg = DataItemCheckMsgType.DATA_CHECK_FAILED_WITH_WORKSPACE_CONNECTION_ERROR.name();
			} else {
				publishData.dataCheckInfo.checkStatus = DataCheckStatus.FAILED;
				publishData.dataCheckInfo.checkMsg = DataItemCheckMsgType.UNKNOWN_EXCEPION.name();
			}
			// The reply body is parsed as a MethodResult and recorded under the storage ID before
			// the exception is thrown.
			MethodResult methodResult = JSON.parseObject(info.getResponseEntity(), MethodResult.class);
			DetectTypesCanBePublishedHelper.put(publishData.storageId, null, methodResult);
			throw new ExecuteFailedException("Validate Service failed." + "Http code:" + info.getStatusCode()
					+ ";Response entity:" + info.getResponseEntity());
		}
	}

	public class RelationshipVWDStrategy implements ValidateWorkspaceDataStrategy {

		@Override
		public void execute() {
			// Only plain WORKSPACE items are checked here. DB_WORKSPACE returns at once.
			if (publishData.dataType != DataItem.DataItemType.WORKSPACE)
				return;
			initDataItemCheckInfo();
			String validationUrl = urlManager.getValidationUrl();
			ValidateInfo info = new ValidateInfo();
			info.type = "DATASTOREDATA";
			String rsDataSourceName = publishData.relationshipId;
			// With a blank relationshipId the name comes from the storage ID, e.g.
			// "relationship_abc" gives "abc".
			if (StringUtils.isBlank(rsDataSourceName)) {
				rsDataSourceName = publishData.storageId.replace("relationship_", "");
			}
			// The value becomes the RS URL followed by "/datas/" and the data source name, e.g.
			// ".../datas/abc".
			info.value = StorageManager.getInstance().getRSUrl() + "/datas" + "/" + rsDataSourceName;
			RemoteIserverResponseInfo responseInfo = messenger.execute(validationUrl, info, "POST");
			checkResponse(responseInfo);
		}

		private void checkResponse(RemoteIserverResponseInfo info) {
			if (info.isStatusOK()) {
				return;
			}
			if (info.getStatusCode() == 400) {
				publishData.dataCheckInfo.checkStatus = DataCheckStatus.FAILED;
				publishData.dataCheckInfo.checkMsg = DataItemCheckMsgType.DATA_CHECK_FAILED_WITH_WORKSPACE_CONNECTION_ERROR.name();
			} else {
				publishData.dataCheckInfo.checkStatus = DataCheckStatus.FAILED;
				publishData.dataCheckInfo.checkMsg = DataItemCheckMsgType.UNKNOWN_EXCEPION.name();
			}
			// Unlike the default strategy, the reply body is not parsed or recorded before
			// failing.
			throw new ExecuteFailedException("Validate Service failed." + "Http code:" + info.getStatusCode()
					+ ";Response entity:" + info.getResponseEntity());
		}
	}

	/**
	 * Used for cloud-native servers and "tile_" storages, where no validation request is sent.
	 */
	public class DoNothingVWDStrategy implements ValidateWorkspaceDataStrategy {

		@Override
		public void execute() {
			return;
		}
	}
}
