/*
 * Builds the PublishServiceParameter for one publish request: a PublishData block plus one
 * PublishService per requested DataServiceParameter. In both overloads each service gets one
 * instance, the caller's published flag and a new UNCHECKED service check info. The first overload
 * also fills file, workspace and MD5 fields and an UNCHECKED item check info from the DataItem.
 * The second leaves the data block empty and tags its check infos as IMAGESERVICE with an empty
 * MD5. Each call builds new objects and keeps no state between calls.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.BizDataCrypto;
import com.torrerio.services.providers.WorkspaceConnectionInfo;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class DataPublisherParamCreator {
	/**
	 * Every service built here gets this instance count; neither overload lets the caller choose
	 * another.
	 */
	private static final int DEFAULT_INSTANCE_COUNT = 1;

	/**
	 * Maps dataItem and dataServiceParams into a request, and copies published unchanged onto each
	 * service. An empty list yields a parameter with data but no services; a null list throws
	 * NullPointerException at the loop.
	 */
	public PublishServiceParameter create(DataItem dataItem, List<DataServiceParameter> dataServiceParams, boolean published) {
		PublishServiceParameter param = new PublishServiceParameter();
		PublishData publishData = new PublishData();
		publishData.storageId = dataItem.storageId;
		publishData.fileName = dataItem.fileName;
		publishData.dataType = dataItem.type;
		publishData.coordType = dataItem.coordType;
		// Encoding and the x/y field names come only from metadata; without metadata these stay
		// unset.
		if (dataItem.dataMetaInfo != null) {
			publishData.fileEncoding = dataItem.dataMetaInfo.getFileEncoding();
			publishData.xField = dataItem.dataMetaInfo.getxField();
			publishData.yField = dataItem.dataMetaInfo.getyField();
		}
		// The lambda below can't assign a local variable, so this holder carries the built
		// connection info out of it.
		AtomicReference<WorkspaceConnectionInfo> targetInfo = new AtomicReference<>();
		// Only DB_WORKSPACE items whose metadata holds connection info get a workspacePath; for
		// other items it stays unset.
		ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(dataItem.type))
				.ifTrue(() -> Optional.ofNullable(dataItem.dataMetaInfo)
						.flatMap(d -> Optional.ofNullable(d.getDbWorkspaceConnectionInfo()))
						.ifPresent(i -> {
							targetInfo.set(new WorkspaceConnectionInfo(i));
							// 解密工作空间的DB信息,然后传给引擎
							targetInfo.get().username = BizDataCrypto.decrypt(targetInfo.get().username);
							targetInfo.get().password = BizDataCrypto.decrypt(targetInfo.get().password);
							// For ORACLE the database is folded into the server string before
							// toStandardString builds the path. For example, server "host:1521"
							// with database "orcl" becomes "host:1521/orcl", and database becomes
							// empty.
							ActionOnCondition.of("ORACLE".equals(i.type)).ifTrue(()->{
								targetInfo.get().server = targetInfo.get().server + "/" + targetInfo.get().database;
								targetInfo.get().database = "";
							});
							publishData.workspacePath = targetInfo.get().toStandardString();
						}));

		publishData.md5 = dataItem.MD5;

		// The item check info starts UNCHECKED and mirrors the data's MD5 and type.
		DataItemCheckInfo dataCheckInfo = new DataItemCheckInfo();
		dataCheckInfo.checkStatus = DataCheckStatus.UNCHECKED;
		dataCheckInfo.MD5 = dataItem.MD5;
		dataCheckInfo.dataType = dataItem.type;
		publishData.dataCheckInfo = dataCheckInfo;
		publishData.dataId = dataItem.id;
		param.data = publishData;
		for (DataServiceParameter dataServiceParameter : dataServiceParams) {
			PublishService publishService = new PublishService();
			publishService.serviceType = dataServiceParameter.serviceType;
			publishService.serviceId = dataServiceParameter.serviceID;
			publishService.instanceCount = DEFAULT_INSTANCE_COUNT;
			publishService.published = published;
			publishService.registerServiceType = dataServiceParameter.registerServiceType;
			publishService.registerMapNames = dataServiceParameter.registerMapNames;
			DataItemServiceCheckInfo checkInfo = new DataItemServiceCheckInfo();
			checkInfo.MD5 = dataItem.MD5;
			checkInfo.dataType = dataItem.type;
			checkInfo.serviceType = dataServiceParameter.serviceType;
			checkInfo.checkStatus = DataCheckStatus.UNCHECKED;
			publishService.serviceCheckInfo = checkInfo;
			// An empty or null serviceSetting leaves setting at its default instead of copying an
			// empty string.
			if (StringUtils.isNotEmpty(dataServiceParameter.serviceSetting)) {
				publishService.setting = dataServiceParameter.serviceSetting;
			}
			param.services.add(publishService);
		}
		return param;
	}

	/**
	 * Builds a request with no source data item, so PublishData has no fields set. Each service
	 * check info uses an empty MD5 and the IMAGESERVICE type because there is no item to take them
	 * from.
	 */
	public PublishServiceParameter create(List<DataServiceParameter> dataServiceParams, boolean published) {
		PublishServiceParameter param = new PublishServiceParameter();
		PublishData publishData = new PublishData();
		param.data = publishData;
		for (DataServiceParameter dataServiceParameter : dataServiceParams) {
			PublishService publishService = new PublishService();
			publishService.serviceType = dataServiceParameter.serviceType;
			publishService.serviceId = dataServiceParameter.serviceID;
			publishService.instanceCount = DEFAULT_INSTANCE_COUNT;
			publishService.published = published;
			publishService.registerServiceType = dataServiceParameter.registerServiceType;
			publishService.registerMapNames = dataServiceParameter.registerMapNames;
			DataItemServiceCheckInfo checkInfo = new DataItemServiceCheckInfo();
			checkInfo.MD5 = "";
			checkInfo.dataType = DataItem.DataItemType.IMAGESERVICE;
			checkInfo.serviceType = dataServiceParameter.serviceType;
			checkInfo.checkStatus = DataCheckStatus.UNCHECKED;
			publishService.serviceCheckInfo = checkInfo;
			if (StringUtils.isNotEmpty(dataServiceParameter.serviceSetting)) {
				publishService.setting = dataServiceParameter.serviceSetting;
			}
			param.services.add(publishService);
		}
		return param;
	}
}
