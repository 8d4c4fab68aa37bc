/*
 * Looks up the relationship store id and tile store id of the data being published and writes them
 * onto publishData, where later commands use them to choose how to check and publish. The lookup
 * is skipped when every service is published through binary storage or when the DynamicDataStore
 * reports itself invalid.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DynamicDataStoreType;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.components.DataCommandArgumentCheck;
import com.torrerio.iportal.web.components.DynamicDataStore;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = DataCommandArgument.class)
public class FindDynamicDataStoreIdCommand extends DataCommandBase implements DataCommandArgumentCheck {

	private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(PublishServiceCommand.class,
			resourceManager);
	private DynamicDataStore dynamicDataStore;

	public FindDynamicDataStoreIdCommand(DataCommandArgument arg) {
		super(arg);
		this.dynamicDataStore = arg.getComponent(DynamicDataStore.class);
	}

	@Override
	public void excute() {
		PublishData data = publishData;
		//所有服务都使用二进制存储发布时无需查找
		if (allNeedPublishServiceUsingBinaryStorage(arg)) {
			return;
		}
		Map<DynamicDataStoreType, String> fetchedStoreIds = findDataStoreIds(data.dataId, data.dataType);
		// A null map leaves both ids unchanged; a map without one of the keys sets that id to
		// null.
		if (fetchedStoreIds != null) {
			this.publishData.relationshipId = fetchedStoreIds.get(DynamicDataStoreType.RELATIONSHIP_STORE);
			this.publishData.tileStorageId = fetchedStoreIds.get(DynamicDataStoreType.TILE_STORE);
		}
	}

	@Override
	public void undo() {

	}

	private Map<DynamicDataStoreType, String> findDataStoreIds(int dataId, DataItem.DataItemType dataType) {
		if (!dynamicDataStore.isValid()) {
			return null;
		}
		try {
			// A TimeoutException from find aborts the command with ExecuteFailedException. An
			// interrupt only returns null, after restoring the thread's interrupt flag so code
			// further up can still see it.
			Map<DynamicDataStoreType, String> result = dynamicDataStore.find(dataId, dataType, 180);
			return result;

		} catch (InterruptedException e) {
			logger.warn(e.getMessage(), e);
			Thread.currentThread().interrupt();
			return null;
		} catch (TimeoutException e) {
			logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_NOT_FOUND_VALID_DATA));
			throw new ExecuteFailedException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces the store taken from the argument at construction.
	 */
	public void setDynamicDataStore(DynamicDataStore dynamicDataStore) {
		this.dynamicDataStore = dynamicDataStore;
	}

}
