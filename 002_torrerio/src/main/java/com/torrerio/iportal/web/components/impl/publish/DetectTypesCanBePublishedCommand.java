/*
 * Works out which kinds of service a workspace can be published as, and leaves the answer in
 * DetectTypesCanBePublishedHelper under publishData.storageId for a later step to fetch. excute
 * takes one of three paths. When publishData has a relationship id, it builds a fixed capability
 * set. A standalone server validates the workspace file in one call. A cloud-native server first
 * validates the data source and then maps the returned service type list onto capability flags.
 * Remote calls go through RemoteIserverMessenger, and a failure reported by the server is stored
 * as a MethodResult beside the capability set.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.JsonUtil;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.executor.Input;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.services.components.commontypes.NetworkAnalyst3DPublishCapability;
import com.torrerio.services.components.commontypes.TADefaultPublishCapability;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystResult;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class DetectTypesCanBePublishedCommand extends ServiceCommandBase {

	private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(DetectTypesCanBePublishedCommand.class,
			resourceManager);
	private final RemoteIserverMessenger remoteIserverMessenger;

	/**
	 * Filled from the command input named toPublishedFilePath; it is the workspace location sent
	 * as the validation value on both the standalone and the cloud path.
	 */
	@Input("toPublishedFilePath")
	public String publishFilePath;

	public DetectTypesCanBePublishedCommand(ServiceCommandArgument arg) {
		super(arg);
		remoteIserverMessenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	/**
	 * 检测工作空间数据所支持的服务发布类型，结果存入DetectTypesCanBePublishedHelper。
	 * 
	 */
	@Override
	public void excute() {
		// Only workspace and database workspace items are checked; for any other type nothing is
		// stored, so DetectTypesCanBePublishedHelper.get later returns its empty default for this
		// storageId.
		if (!Arrays.asList(DataItem.DataItemType.WORKSPACE, DataItem.DataItemType.DB_WORKSPACE)
				.contains(publishData.dataType)) {
			return;
		}
		ValidateResult validateResult = null;
		if (StringUtils.isNotBlank(publishData.tileStorageId)) {
		} else if (StringUtils.isNotBlank(publishData.relationshipId) && !needPublishServiceUsingBinaryStorage()) {
			DetectTypesCanBePublishedHelper.put(publishData.storageId, buildRelationshipCapability(), null);
		} else {
			if (!arg.getServerSupportCloudNative()) {
				validateWorkspace();
			} else {
				detectCloudCapabilities();
			}
		}
	}

	/**
	 * cloud 返回支持的服务类型列表（如 map-rest、data-rest、spatialAnalysis-restjsr、3D-rest、transportNetworkAnalyst-rest），
	 * 转换后作为DetectTypesCanBePublishedHelper.put()的validateResult参数值。
	 */
	private void detectCloudCapabilities() {

		// 校验数据
		String urlCloud = cloudUrlManager.getDatasourceValidateUrl();
		// The data source must be reported valid before the type list is requested; a missing or
		// non-JSON reply ends the method with nothing stored.
		ValidateInfo validateInfo = new ValidateInfo();
		validateInfo.type = DataItem.DataItemType.WORKSPACE.name();
		validateInfo.value = publishFilePath;
		RemoteIserverResponseInfo isValidInfo = this.remoteIserverMessenger.execute(urlCloud, validateInfo, "POST");
		if (isValidInfo != null && JsonUtil.isJsonString(isValidInfo.getResponseEntity())) {
			JSONObject json = JSON.parseObject(isValidInfo.getResponseEntity());
			if (json.getBooleanValue("isSucceed")) {

				// 检测支持的服务类型
				String url = cloudUrlManager.getSupportedServiceTypesUrl(publishFilePath);
				RemoteIserverResponseInfo responseInfo = this.remoteIserverMessenger.execute(url, null, "GET");
				ValidateResult validateResult = new ValidateResult();
				try {
					if (responseInfo != null && responseInfo.isStatusOK()
							&& StringUtils.isNotBlank(responseInfo.getResponseEntity())) {
						// The body is read as an array of objects each holding a type string; for
						// example [{"type":"map-rest"},{"type":"data-rest"}] sets only the map and
						// data flags and leaves the rest as the new ValidateResult has them.
						JSONArray arr = JSON.parseArray(responseInfo.getResponseEntity());
						List<String> typesRes = new ArrayList<String>();
						for (int i = 0; i < arr.size(); i++) {
							typesRes.add(arr.getJSONObject(i).getString("type"));
						}
						if (typesRes.contains("map-rest")) {
							validateResult.hasMapPublishCapability = true;
						}
						if (typesRes.contains("data-rest")) {
							validateResult.hasDataPublishCapability = true;
						}
						if (typesRes.contains("3D-rest")) {
							validateResult.hasRealspaceCapability = true;
						}
						if (typesRes.contains("spatialAnalysis-restjsr")) {
							validateResult.hasSpatialAnalystCapability = true;
						}
						// The analyst capabilities are nested objects, created only when their
						// type is listed.
						if (typesRes.contains("networkAnalyst3D-rest")) {
							validateResult.networkAnalyst3DPublishCapability = new NetworkAnalyst3DPublishCapability();
							validateResult.networkAnalyst3DPublishCapability.hasNetworkDataset3D = true;
						}
						if (typesRes.contains("transportNetworkAnalyst-rest")) {
							validateResult.taDefaultPublishCapability = new TADefaultPublishCapability();
							validateResult.taDefaultPublishCapability.support = true;
						}
						if (typesRes.contains("trafficTransferAnalyst-restjsr")) {
							validateResult.trafficTransferAnalystResult = new TrafficTransferAnalystResult();
							validateResult.trafficTransferAnalystResult.isSupport = true;
						}
						// Stored only after an OK reply with a non-blank body; otherwise, or when
						// parsing throws JSONException (logged), nothing is stored for this
						// storageId.
						DetectTypesCanBePublishedHelper.put(publishData.storageId, validateResult, null);
					}
				} catch (JSONException exception) {
					logger.warn(exception.getMessage(), exception);
				}
			} else {
				// A failed validation becomes a 400 HttpError carrying the server's msg, stored
				// with no capability set so the caller can report the reason.
				MethodResult methodResult = new MethodResult();
				methodResult.setError(new HttpError(400, json.getString("msg")));
				DetectTypesCanBePublishedHelper.put(publishData.storageId, null, methodResult);
			}

		}

	}

	/**
	 * Gives map, data and spatial analysis capability, never 3D or network analysis. On a
	 * cloud-native server the three flags are set with no remote call. Otherwise they are set only
	 * if the validation URL answers OK to a DATASTOREDATA check of the relationship store address
	 * followed by /datas/ and the id.
	 */
	private ValidateResult buildRelationshipCapability() {
		ValidateResult validateResult = new ValidateResult();
		if (arg.getServerSupportCloudNative()) {
			validateResult.hasMapPublishCapability = true;
			validateResult.hasDataPublishCapability = true;
			validateResult.hasSpatialAnalystCapability = true;
			return validateResult;
		}
		String url = urlManager.getValidationUrl();
		ValidateInfo info = new ValidateInfo();
		info.type = "DATASTOREDATA";
		String relationShipId = publishData.relationshipId;
		if (StringUtils.isBlank(relationShipId)) {
			// For example a storageId of relationship_abc yields abc; replace removes every
			// occurrence of the prefix, not only a leading one.
			relationShipId = publishData.storageId.replace("relationship_", "");// 无relationshipId时从storageId中取。
		}
		info.value = StorageManager.getInstance().getRSUrl() + "/datas/" + relationShipId;
		RemoteIserverResponseInfo allValids = remoteIserverMessenger.execute(url, info, "POST");
		try {
			if (allValids != null && allValids.isStatusOK()) {
				validateResult.hasMapPublishCapability = true;
				validateResult.hasDataPublishCapability = true;
				validateResult.hasSpatialAnalystCapability = true;
			}
		} catch (JSONException exception) {
			logger.warn(exception.getMessage(), exception);
			validateResult = new ValidateResult();
		}
		return validateResult;
	}

	/**
	 * 校验工作空间数据，结果存入DetectTypesCanBePublishedHelper。
	 */
	private void validateWorkspace() {
		String url = urlManager.getValidationUrl();
		ValidateInfo info = new ValidateInfo();
		info.type = DataItem.DataItemType.WORKSPACE.name();
		info.value = publishFilePath;
		// Outcomes: OK gives a parsed capability set, 400 with a JSON body gives the server's own
		// MethodResult, and any other reply, or none, stores null for both.
		RemoteIserverResponseInfo allValids = remoteIserverMessenger.execute(url, info, "POST");
		ValidateResult validateResult = null;
		MethodResult originalCheckPublishabilityResult = null;
		try {
			if (allValids != null) {
				if (allValids.isStatusOK()) {
					JSONObject json = JSON.parseObject(allValids.getResponseEntity());
					// The body is parsed twice, as a raw object to see which keys were sent and as
					// ValidateResult for their values.
					validateResult = JSON.parseObject(allValids.getResponseEntity(), ValidateResult.class);
					// A capability the server leaves out counts as available; one it reports as
					// false stays false.
					if (!json.containsKey("hasMapPublishCapability")) {
						validateResult.hasMapPublishCapability = true;
					}
					if (!json.containsKey("hasDataPublishCapability")) {
						validateResult.hasDataPublishCapability = true;
					}
					if (!json.containsKey("hasRealspaceCapability")) {
						validateResult.hasRealspaceCapability = true;
					}
					//如果没有web数据源，则可以发布地图服务。
					validateResult.hasMapPublishCapability = validateResult.hasMapPublishCapability
							|| !validateResult.hasWebDatasources;
					// Spatial analysis is marked available on every successful validation,
					// whatever the server reports.
					validateResult.hasSpatialAnalystCapability = true;
				} else if (allValids.getStatusCode() == Status.CLIENT_ERROR_BAD_REQUEST.getCode()) {
					if (JsonUtil.isJsonString(allValids.getResponseEntity())) {
						originalCheckPublishabilityResult = JSON.parseObject(allValids.getResponseEntity(),
								MethodResult.class);
					}
				}
			}
		} catch (JSONException exception) {
			// A malformed body is logged and replaced by a fresh ValidateResult, so an entry is
			// still stored for the storageId.
			logger.warn(exception.getMessage(), exception);
			validateResult = new ValidateResult();
		}
		// put ignores a blank storageId, so such results are dropped.
		DetectTypesCanBePublishedHelper.put(publishData.storageId, validateResult, originalCheckPublishabilityResult);
	}

	@Override
	public void undo() {
	}

}
