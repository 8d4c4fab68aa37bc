/*
 * Publishes the first requested service as an image service. excute builds a provider setting and
 * a component setting from the service id and the dataSource part of the setting JSON. It then
 * hands both to a strategy chosen by the cloud-native flag. The standalone strategy registers the
 * provider and then the component, throwing on a non-OK reply. The cloud strategy picks a node and
 * posts both settings as instance XML, returning quietly on failure. Only a complete success sets
 * published on the service.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.imageservice.components.TileStoreConnectInfo;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;
import com.torrerio.iportal.web.utils.datapublishment.CloudInstanceXmlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.ImageConfig;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class PublishImageServiceCommand extends ServiceCommandBase {

	private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(PublishImageServiceCommand.class,
			resourceManager);
	/**
	 * Shared by both strategies, which are inner classes reading it from the enclosing command.
	 */
	private final RemoteIserverMessenger remoteIserverMessenger;

	public PublishImageServiceCommand(ServiceCommandArgument arg) {
		super(arg);
		remoteIserverMessenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	@Override
	public void excute() throws ExecuteFailedException {
		PublishService publishService = this.publishServiceParam.services.get(0);
		// Only the dataSource entry of the setting is used, parsed into the provider's
		// DatasourceConnectionInfo.
		JSONObject json = JSON.parseObject(publishService.setting);
		String dataSourceJson = json.getString("dataSource");

		ImageProviderSetting imagePS = new ImageProviderSetting();
		imagePS.setId(publishService.serviceId);
		imagePS.setDatasourceConnectionInfo(JSON.parseObject(dataSourceJson, DatasourceConnectionInfo.class));
		TileStoreConnectInfo tileStoreServer = new TileStoreConnectInfo();
		tileStoreServer.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
		tileStoreServer.setServer("./output");
		imagePS.setTileStoreConnectInfo(tileStoreServer);
		ProviderSetting providerSetting = new ProviderSetting();
		providerSetting.config = imagePS;
		providerSetting.name = publishService.serviceId;
		providerSetting.type = "com.torrerio.services.providers.UGCImageServiceProvider";
		ComponentSetting componentSetting = new ComponentSetting();
		componentSetting.enabled = true;
		componentSetting.interfaceNames = "restjsr";
		componentSetting.providers = publishService.serviceId;//此处需要和providerSetting中的name、ImageProviderSetting中的Id保持一致。
		componentSetting.type = "com.torrerio.services.components.impl.ImageImpl";
		componentSetting.name = publishService.serviceId;
		ImageConfig imageConf = new ImageConfig();
		imageConf.setEditable(Boolean.TRUE);
		imageConf.setDownloadable(Boolean.TRUE);
		componentSetting.config = imageConf;
		// excute does not check the outcome itself; it relies on the strategy either setting
		// published or throwing.
		PublishServiceStrategy ps = selectPublishStrategy();
		ps.execute(publishService, providerSetting, componentSetting);
	}

	/**
	 * 根据单机还是Cloud发布 执行不同的逻辑.
	 */
	private PublishServiceStrategy selectPublishStrategy() {
		if (arg.getServerSupportCloudNative()) {
			return new CloudPSStrategy();
		} else {
			return new DefaultPSStrategy();
		}
	}

	@Override
	public void undo() {
	}

	/**
	 * An implementation sets publishService.published only when its publishing succeeds.
	 */
	public interface PublishServiceStrategy {
		void execute(PublishService publishService, ProviderSetting providerSetting,
				ComponentSetting componentSetting);
	}

	public class DefaultPSStrategy implements PublishServiceStrategy {

		/**
		 * 取回发布服务的结果。根据结果设置PublishService的published。
		 */
		@Override
		public void execute(PublishService publishService, ProviderSetting providerSetting,
				ComponentSetting componentSetting) {
			String providerUrl = urlManager.getProvidersManagerUrl();
			RemoteIserverResponseInfo providerInfo = remoteIserverMessenger.execute(providerUrl, providerSetting,
					"POST");
			// The component names the provider, so the component request is sent only after the
			// provider request returns OK; a failure logs the server reply and throws, leaving
			// published false.
			if (!providerInfo.isStatusOK()) {
				logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_PROVIDER_FAILED)
						+ ".response from iserver:" + providerInfo.getResponseEntity());
				throw new ExecuteFailedException(resourceManager
						.getMessage(PublisherResource.PUBLISHER_ALL_SERVICES_STATUS_IS_NOT_OK, publishData.storageId));
			}

			String urlComponent = urlManager.getComponentManagerUrl();
			RemoteIserverResponseInfo componentInfo = remoteIserverMessenger.execute(urlComponent, componentSetting,
					"POST");
			if (!componentInfo.isStatusOK()) {
				logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_COMPONENT_FAILED)
						+ ".response from iserver:" + componentInfo.getResponseEntity());
				// Both failures throw the same message keyed by storageId; only the warning log
				// tells which step failed.
				throw new ExecuteFailedException(resourceManager
						.getMessage(PublisherResource.PUBLISHER_ALL_SERVICES_STATUS_IS_NOT_OK, publishData.storageId));
			}

			publishService.published = true;
		}

	}

	/**
	 * Unlike the standalone strategy it never throws: no node selector, no node found or a non-OK
	 * reply each just return with published left false.
	 */
	public class CloudPSStrategy implements PublishServiceStrategy {

		@Override
		public void execute(PublishService publishService, ProviderSetting providerSetting,
				ComponentSetting componentSetting) {
			if (publishServiceParam.cloudNodeSelector == null) {
				return;
			} else {
				// The selector is given the cloud URL manager and the current node selection
				// strategies before selectNode is called with the service type name.
				publishServiceParam.cloudNodeSelector.setCloudUrlManager(cloudUrlManager);
			}
			publishServiceParam.cloudNodeSelector.setIportalCloudNodeSelectStrategies(MonitorNodesInfoUtils.getInstance()
					.getCloudNodeSelectStrategies());
			String nodeName = publishServiceParam.cloudNodeSelector.selectNode(publishService.serviceType.toString());
			if (StringUtils.isBlank(nodeName)) {
				logger.warn("fetch micro service node failed. serviceid is {}", publishService.serviceId);
				return;
			}
			String serviceXml = new CloudInstanceXmlTool().buildInstanceXml(providerSetting, componentSetting);
			String instanceCreateUrl = cloudUrlManager.getInstanceCreateUrl();
			// Body example: {"serviceXml":"<instance
			// xml>","nodeNames":["node1"],"isCreateNode":false}, naming only the one selected node
			// and sent as a JSON string.
			JSONObject responses = new JSONObject();
			responses.put("serviceXml", serviceXml);
			JSONArray arr = new JSONArray();
			arr.add(nodeName);
			responses.put("nodeNames", arr);
			responses.put("isCreateNode", false);
			RemoteIserverResponseInfo info = remoteIserverMessenger.execute(instanceCreateUrl,
					JSON.toJSONString(responses), "POST");
			if (!info.isStatusOK()) {
				logger.warn("publish service failed. serviceid is {}", publishService.serviceId);
				return;
			}
			publishService.published = true;
		}
	}
}
