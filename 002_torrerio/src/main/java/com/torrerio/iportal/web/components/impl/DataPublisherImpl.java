/*
 * Publishes, republishes, unpublishes and disengages a data item's services on a monitored service
 * node, then records the resulting service addresses as entries in the portal's service catalog.
 * Each operation picks a node from the item's first service node or its last pushed node; publish
 * and detection fall back to any hosted node. It then builds a PublishServiceParameter through the
 * param creator and gets an argument context from the factory. A command executor is built from a
 * configured setting, wrapped with a PublishCommandListener and run. The listener then registers,
 * updates, unregisters or re-statuses each service, depending on whether the run completed or
 * failed. The status handler must be injected before setDataItemComponent, which forwards the
 * component to it.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.iportal.imagex.commontypes.OrthoFactoryPreparedServiceInfo;
import com.torrerio.iportal.imagex.commontypes.PreparedServiceInfo;
import com.torrerio.iportal.search.ResourceConverter;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.search.commontypes.UpdateResourceEntity;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.CommandExecutorResult;
import com.torrerio.iportal.web.commontypes.Constant;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.PrePublishServiceParameter;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.commontypes.PublisherStatus;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DynamicDataStore;
import com.torrerio.iportal.web.components.RelationshipStoreAware;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.impl.publish.ConstructiveArgumentContextFactory;
import com.torrerio.iportal.web.components.impl.publish.DataPublisherConstructiveArgumentContext;
import com.torrerio.iportal.web.components.impl.publish.PublisherCommandExecutorConfiguration;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContext;
import com.torrerio.iportal.web.utils.commandset.executor.CommandExecutorBuilder;
import com.torrerio.iportal.web.utils.commandset.executor.CommandExecutorBuilderSetting;
import com.torrerio.iportal.web.utils.commandset.executor.DefaultCommandExecutorBuilder;
import com.torrerio.iportal.web.utils.datapublishment.DataServiceTypeConfiguration;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iportal.web.utils.datapublishment.PublishCommandListener;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ModulesConfig;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.metadata.smmd2007.DataExt;
import com.torrerio.services.metadata.smmd2007.DataIdInfo;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.DistInfo;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.GeoEle;
import com.torrerio.services.metadata.smmd2007.IdCitation;
import com.torrerio.services.metadata.smmd2007.MdCoRefSys;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.metadata.smmd2007.OnLineSrc;
import com.torrerio.services.metadata.smmd2007.RefSysInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasourceContent;
import com.torrerio.services.rest.commontypes.DatasourcesContent;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration2.CombinedConfiguration;
import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.configuration2.SystemConfiguration;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * {@code DataPublisherImpl} provides data-related services such as publishing,
 * modification, unpublishing, and authorization.
 */
public class DataPublisherImpl extends SychronizedDataPublisher implements RelationshipStoreAware {
	
	/**
	 * Node id of the node record that doPublish assembles for database-type items, whose address
	 * comes from the JDBC data server setting rather than from the monitor node list.
	 */
	public static final String JDBC_DATA_SERVER = "jdbc-data-server";
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<>(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(DataPublisherImpl.class, typedResourceManager);
	/**
	 * Singleton source of monitor nodes and tile sources; every node and tile source lookup in
	 * this class goes through it.
	 */
	private final MonitorNodesInfoUtils monitorNodesInfoUtils = MonitorNodesInfoUtils.getInstance();
	private DataItemComponent dataItemComponent;
	private ServiceInfoComponent serviceInfoComponent;
	/**
	 * Latest executor wrapper per data-item id. Publish, detection, workspace-info and republish
	 * calls put theirs here, replacing any earlier wrapper for the same item, so
	 * searchServicesStatus can read its progress. Unpublish, database publish, coordinate changes
	 * and prepared-service publishes do not store their wrappers.
	 */
	private ConcurrentHashMap<Integer, DataPublisherCommandExecutorWrapper> commandExecutorWrappers = new ConcurrentHashMap<>();
	private PublisherCommandExecutorConfiguration publisherCommandExecutorConfig;
	private ConstructiveArgumentContextFactory constructiveArgumentContextFactory;
	private DataPublisherParamCreator dataPublisherParamCreator;
	private DataPublisherStatusHandler dataPublisherStatusHandler;
	private static final String UTF8_ENCODING = "utf-8";
	private static final String TOKEN_PARAM = "token";
	/**
	 * Message of the bad-request HttpException thrown when no node can host the data.
	 */
	private static final String NO_HOSTED_SERVER_MESSAGE = "no hosted server";

	private DynamicDataStore dynamicDataStore;
	private CloudNodeSelector cloudNodeSelector;

	/**
	 * ThreadPoolSize must stay declared above executorService. Field initializers run in text
	 * order, so moving it below would pass 0 to newFixedThreadPool, which throws
	 * IllegalArgumentException.
	 */
	private int ThreadPoolSize = 10;
	private ExecutorService executorService = Executors.newFixedThreadPool(ThreadPoolSize);

	/**
	 * Merges environment variables and JVM system properties, so CLOUD_NATIVE can be given either
	 * way; the default is false when neither defines it.
	 */
	CombinedConfiguration combinedConfiguration = createConfiguration();
	boolean cloudNativeEnabled = combinedConfiguration.getBoolean("CLOUD_NATIVE", false);

	/**
	 * Trailing separator stripped from base URLs before ".json" or a sub-path is appended to them.
	 */
	private static final String PATH_SEPARATOR = "/";
	/**
	 * Sets up the data item components.
	 *
	 * @param dataComponent the data component.
	 */
	@Override
	public void setDataItemComponent(DataItemComponent dataComponent) {
		this.dataItemComponent = dataComponent;
		// Forwards the component to the status handler, so setDataPublisherStatusHandler must be
		// called first; with no handler set, this line throws NullPointerException.
		this.dataPublisherStatusHandler.setDataItemComponent(dataComponent);
	}

	/**
	 * Returns the data item component.
	 *
	 * @return the data item component.
	 */
	public DataItemComponent getDataItemComponent() {
		return dataItemComponent;
	}

	/**
	 * Sets up the service information component.
	 *
	 * @param serviceInfoComponent the service information component.
	 */
	@Override
	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}

	/**
	 * Detects the data types that can be published.
	 *
	 * @param data the data item.
	 * @return true after the detection has been executed.
	 */
	@Override
	public boolean detectTypesCanBePublished(DataItem data) {
		return doDetectTypesCanBePublished(data);
	}

	/**
	 * Get the workspace information
	 *
	 * @param data the data item.
	 * @param queryString query parameter.
	 * @return workspace information.
	 */
	@Override
	public List<Object> getWorkspaceInfo(DataItem data, String queryString) {
		return doGetWorkspaceInfo(data, queryString);
	}

	/**
	 * Sets up the data publisher status handler.
	 *
	 * @param dataPublisherStatusHandler the data publisher status handler.
	 */

	public void setDataPublisherStatusHandler(DataPublisherStatusHandler dataPublisherStatusHandler) {
		this.dataPublisherStatusHandler = dataPublisherStatusHandler;
	}

	/**
	 * Returns the data publisher status handler.
	 *
	 * @return the data publisher status handler.
	 */
	public DataPublisherStatusHandler getDataPublisherStatusHandler() {
		return this.dataPublisherStatusHandler;
	}

	/**
	 * Sets up the data publisher parameter creator
	 * 
	 * @param dataPublisherParamCreator the data publisher parameter creator
	 */
	public void setDataPublisherParamCreator(DataPublisherParamCreator dataPublisherParamCreator) {
		this.dataPublisherParamCreator = dataPublisherParamCreator;
	}

	/**
	 * Sets up the data publisher command executor configuration
	 * 　
	 * @param publisherConfig data publisher command executor configuration
	 */
	public void setPublisherCommandExecutorConfig(PublisherCommandExecutorConfiguration publisherConfig) {
		this.publisherCommandExecutorConfig = publisherConfig;
	}

	/**
	 * Sets up the constructive argument context factory
	 *
	 * @param argContextFactory constructive argument context factory
	 */
	public void setConstructiveArgumentContextFactory(ConstructiveArgumentContextFactory argContextFactory) {
		this.constructiveArgumentContextFactory = argContextFactory;
	}

	/**
	 * Returns dynamic data store
	 *
	 * @return dynamic data store
	 */
	@Override
	public DynamicDataStore getDynamicDataStore() {
		return dynamicDataStore;
	}

	/**
	 * Sets dynamic data store
	 *
	 * @param dynamicDataStore dynamic data store
	 */
	public void setDynamicDataStore(DynamicDataStore dynamicDataStore) {
		this.dynamicDataStore = dynamicDataStore;
	}

	/**
	 * Sets cloud node selector
	 *
	 * @param cloudNodeSelector cloud node selector
	 */
	public void setCloudNodeSelector(CloudNodeSelector cloudNodeSelector) {
		this.cloudNodeSelector = cloudNodeSelector;
	}

	/**
	 * Returns false only for an empty parameter list. Otherwise it throws when no node is found,
	 * returns the result of the database path, or returns true once the general publish wrapper
	 * has run with the wait flag set. Database-type items target the JDBC data server node record;
	 * all other items use getAvailableNodeInfo, which falls back to any hosted node.
	 */
	@Override
	public boolean doPublish(DataItem data, List<DataServiceParameter> dataServiceParameters) {
		if (CollectionUtils.isEmpty(dataServiceParameters)) {
			return false;
		}
		MonitorNodeInfo nodeInfo;
		// Database-type items are not placed on a monitored node, so a node record is assembled
		// here from the configured JDBC server address.
		if (dataItemComponent.isDBDataItemType(data.type)) {
			nodeInfo = new MonitorNodeInfo();
			nodeInfo.id = JDBC_DATA_SERVER;
			nodeInfo.address = getJdbcDataServerAddress();
		} else {
			nodeInfo = getAvailableNodeInfo(getServiceNodeId(data));
		}
		// Only the non-database branch can leave this null; getJdbcDataServerAddress throws
		// instead of returning nothing.
		if (nodeInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, NO_HOSTED_SERVER_MESSAGE);
		}
		// The start is recorded before any commands are built; the listener later reports success
		// or failure through the same handler.
		dataPublisherStatusHandler.handlePublishStarted(data, dataServiceParameters, nodeInfo);
		// Passes false here and in detection and workspace info; the republish, unpublish and
		// coordinate paths pass true.
		PublishServiceParameter publishParameter = dataPublisherParamCreator.create(data, dataServiceParameters, false);
		// Set after creation here and in detection, workspace info, republish and prepared-service
		// publish; the unpublish and coordinate paths keep the parameter as the creator returned
		// it.
		publishParameter.cloudNodeSelector = this.cloudNodeSelector;

		// Must run after the parameter exists and before the argument context is built, since it
		// attaches a component config to each REST map service in publishParameter.
		assignTileCacheConfig(publishParameter);

		// Fields are assigned directly rather than through a constructor; onComplete reads the
		// node id, the item id and the service list, so none of the three may be left null.
		IcloudPublishListener listener = new IcloudPublishListener();
		listener.monitorNodeInfo = nodeInfo;
		listener.dataItem = data;
		listener.publishParameter = publishParameter;

		DataPublisherConstructiveArgumentContext argumentContext = constructiveArgumentContextFactory
				.newDataPublisherConstructiveArgumentContext(
						StorageManager.getInstance().getStorageInstance(), publishParameter,
						nodeInfo);
		// The database path uses its own command setting with the wait flag false. It stores no
		// wrapper for progress polling and skips the background data import.
		if (dataItemComponent.isDBDataItemType(data.type)) {
			return publishDbData(argumentContext, listener);
		}

		// An AtomicReference holds the setting because the lambda below may only capture
		// effectively final locals; DB_WORKSPACE items swap in their own command setting.
		AtomicReference<CommandExecutorBuilderSetting> publishCommandExecutorBuilderSetting = new AtomicReference<>(publisherCommandExecutorConfig.getPublishCommandExecutorBuilderSetting());
		ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(data.type))
				.ifTrue(() -> publishCommandExecutorBuilderSetting.set(publisherCommandExecutorConfig.getPublishDBWorkspaceCommandExecutorBuilderSetting()));
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(publishCommandExecutorBuilderSetting.get(), argumentContext, listener);
		// Stored before execution so searchServicesStatus can find the wrapper while execute is
		// still running.
		commandExecutorWrappers.put(data.id, wrapper);

		// Queued before the publish commands start; the import and the publish proceed
		// independently of each other.
		importDataAsync(listener);

		// The result of execute is dropped; doPublish reports true once it returns.
		wrapper.execute(true);
		return true;
	}

	/**
	 * Reads the JDBC data server root from the modules config and drops one trailing slash, so a
	 * root ending in "/" and the same root without it give the same address. Throws a bad-request
	 * HttpException when the config block or value is missing or the value is not a URL.
	 */
	private String getJdbcDataServerAddress() {
		ModulesConfig modulesConfig = IportalSettingManager.getInstance().getIportalSetting().modulesConfig;
		if (modulesConfig == null || modulesConfig.jdbcDataServerConfig == null
				|| StringUtils.isEmpty(modulesConfig.jdbcDataServerConfig.serverRootUrl)
				|| !UrlTool.isUrl(modulesConfig.jdbcDataServerConfig.serverRootUrl)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					typedResourceManager.getMessage(IPortalResource.DATA_JDBC_SERVICE_ADDRESS_ERROR));
		}
		// Only one slash is removed, so a root ending in two slashes keeps one.
		return modulesConfig.jdbcDataServerConfig.serverRootUrl.endsWith("/")
				? modulesConfig.jdbcDataServerConfig.serverRootUrl.substring(0,
						modulesConfig.jdbcDataServerConfig.serverRootUrl.length() - 1)
				: modulesConfig.jdbcDataServerConfig.serverRootUrl;
	}

	/**
	 * Uses the dedicated database-data command setting and returns the executor's result as the
	 * publish result.
	 */
	private boolean publishDbData(ConstructiveArgumentContext argumentContext, IcloudPublishListener listener) {
		CommandExecutorBuilderSetting builderSetting = publisherCommandExecutorConfig.getPublishDBDataCommandExecutorBuilderSetting();
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(builderSetting, argumentContext, listener);
		return wrapper.execute(false);
	}

	/**
	 * Queues an import of the item into the dynamic data store. This happens only when the
	 * online-deployment check passes, the item has no relationship storage id yet, and its type is
	 * not one of the seven workspace or tile-package types listed below.
	 */
	private void importDataAsync(IcloudPublishListener listener) {
		if (!SupermapOnlineUtil.isSuperMapOL()) {
			return;
		}
		// A non-blank relationship storage id means the data is already stored, so no import is
		// queued.
		String storageId = dataItemComponent.getRelationshipStorageId(listener.dataItem.id);

		if (StringUtils.isNotBlank(storageId)) {
			return;
		}
		if (listener.dataItem.type == DataItem.DataItemType.WORKSPACE
				|| listener.dataItem.type == DataItem.DataItemType.SMTILES
				|| listener.dataItem.type == DataItem.DataItemType.SVTILES
				|| listener.dataItem.type == DataItem.DataItemType.MBTILES
				|| listener.dataItem.type == DataItem.DataItemType.TPK
				|| listener.dataItem.type == DataItem.DataItemType.UGCV5
				|| listener.dataItem.type == DataItem.DataItemType.UGCV5_MVT) {
			return;
		}
		// Runs on the shared pool of ten threads and does not wait. Publishing continues whether
		// or not the import finishes; a failed import is logged.
		executorService.submit(() -> {
			try {
				dynamicDataStore.importData(listener.dataItem);
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
		});
	}

	/**
	 * Drops the item's dynamic data store entry when this unpublish covers as many services as the
	 * item has, and only under the online-deployment check. For example, an item with two services
	 * keeps its store when one is unpublished, but loses it when both are passed in one call.
	 */
	private void removeDataStoreIfAllUnpublished(DataItem data, PublishServiceParameter publishParameter) {
		if (!SupermapOnlineUtil.isSuperMapOL()) {
			return;
		}
		List dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(data.id);
		int dataServiceSize = dataServiceInfos.size();
		// Compares counts only, not which service ids are being removed.
		if (publishParameter.services.size() != dataServiceSize) {
			return;
		}
		getDynamicDataStore().remove(data.id);
	}

	/**
	 * Sets the tile cache config on the map services to be published.
	 * 
	 * @param publishParameter the publish parameter.
	 */
	private void assignTileCacheConfig(PublishServiceParameter publishParameter) {
		if (publishParameter.services.isEmpty()) {
			return;
		}
		// One Image tile source is looked up per call and shared by every map service in it; when
		// none exists, services are published without a cache config.
		TileSourceInfo tileSourceInfo = monitorNodesInfoUtils.getAvailableTileSource(TileType.Image);
		if (tileSourceInfo == null) {
			return;
		}
		for (PublishService service : publishParameter.services) {
			if (!service.serviceType.equals(DataServiceType.RESTMAP)) {
				continue;
			}
			MapConfig mapConfig = new MapConfig();
			// Caching is switched on for each map service. A MongoDB tile source is copied per
			// service so each caches into its own database.
			mapConfig.setUseCache(true);
			TileSourceInfo serviceTileSourceInfo = tileSourceInfo;
			if (tileSourceInfo instanceof MongoDBTilesourceInfo) {
				serviceTileSourceInfo = tileSourceInfo.copy();
				((MongoDBTilesourceInfo) serviceTileSourceInfo).database = service.serviceId;
			}
			mapConfig.setTileCacheConfig(serviceTileSourceInfo);
			// Replaces any component config the parameter creator set on this service.
			service.componentConfig = mapConfig;
		}
	}

	/**
	 * 获取数据可以发布的服务类型
	 *
	 * @param data 发布数据
	 * @return 检测执行后返回 true
	 */
	public boolean doDetectTypesCanBePublished(DataItem data) {
		//获取服务节点
		MonitorNodeInfo nodeInfo = getAvailableNodeInfo(getServiceNodeId(data));
		// There is no database-data branch here; every item goes through getAvailableNodeInfo, and
		// only DB_WORKSPACE items switch command settings.
		if (nodeInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, NO_HOSTED_SERVER_MESSAGE);
		}

		//创建发布参数
		PublishServiceParameter serviceParameter = dataPublisherParamCreator.create(data, Lists.newArrayList(), false);
		serviceParameter.cloudNodeSelector = this.cloudNodeSelector;

		// On success the node is saved as the item's last pushed node, which getServiceNodeId
		// returns on later calls while the item still has no services.
		PublishCommandListener listener = new LastPushedNodeListener(data, nodeInfo);
		ConstructiveArgumentContext argumentContext = this.constructiveArgumentContextFactory.newDataPublisherConstructiveArgumentContext(StorageManager.getInstance().getStorageInstance(), serviceParameter, nodeInfo);
		AtomicReference<CommandExecutorBuilderSetting> predicateCommandExecutorBuilderSetting = new AtomicReference<>(publisherCommandExecutorConfig.getDetectTypesCanBePublishedCommandExecutorBuilderSetting());
		ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(data.type))
				.ifTrue(() -> predicateCommandExecutorBuilderSetting.set(publisherCommandExecutorConfig.getDetectTypesCanBePublishedOfDbWorkspaceCmdExcBuilderSetting()));
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(predicateCommandExecutorBuilderSetting.get(), argumentContext, listener);
		// Stored under the item id, replacing any earlier wrapper for the same item, so progress
		// queries report this run.
		commandExecutorWrappers.put(data.id, wrapper);
		wrapper.execute(false);
		// Returns true whatever execute reports.
		return true;
	}


	/**
	 * Runs the workspace-tool commands against the item's node and returns whatever list they
	 * leave in the pre-publish parameter's result; any other result, including null, yields an
	 * empty list. The query string reaches the commands inside PrePublishServiceParameter.
	 * DB_WORKSPACE items use their own command setting, and a completed run records the node as
	 * last pushed.
	 */
	public List<Object> doGetWorkspaceInfo(DataItem data, String queryString) {
		MonitorNodeInfo nodeInfo = getAvailableNodeInfo(getServiceNodeId(data));
		if (nodeInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, NO_HOSTED_SERVER_MESSAGE);
		}
		PublishServiceParameter serviceParameter = dataPublisherParamCreator.create(data, Lists.newArrayList(), false);
		serviceParameter.cloudNodeSelector = this.cloudNodeSelector;
		PrePublishServiceParameter prePublishServiceParameter = new PrePublishServiceParameter(serviceParameter, queryString);
		PublishCommandListener listener = new LastPushedNodeListener(data, nodeInfo);
		DataPublisherConstructiveArgumentContext argumentContext = constructiveArgumentContextFactory.newDataPublisherConstructiveArgumentContext(
				StorageManager.getInstance().getStorageInstance(), prePublishServiceParameter, nodeInfo);
		AtomicReference<CommandExecutorBuilderSetting> predicateCommandExecutorBuilderSetting = new AtomicReference<>(publisherCommandExecutorConfig.getWorkspaceToolCommandExecutorBuilderSetting());
		ActionOnCondition.of(DataItem.DataItemType.DB_WORKSPACE.equals(data.type))
				.ifTrue(() -> predicateCommandExecutorBuilderSetting.set(publisherCommandExecutorConfig.getWorkspaceToolOfDbWorkspaceCommandExecutorBuilderSetting()));
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(predicateCommandExecutorBuilderSetting.get(), argumentContext, listener);
		commandExecutorWrappers.put(data.id, wrapper);
		wrapper.execute(false);

		List<Object> workspaceInfoList;
		if (prePublishServiceParameter.result instanceof List) {
			// The cast is unchecked; the element types are whatever the commands stored.
			workspaceInfoList = (List<Object>) prePublishServiceParameter.result;
		} else {
			workspaceInfoList = new ArrayList<>();
		}

		return workspaceInfoList;
	}

	/**
	 * 发布正射工厂imageService
	 *
	 * @param dataServiceParameters 服务参数列表
	 * @return 发布成功时返回预备服务信息，否则返回 null
	 */
	@Override
	public OrthoFactoryPreparedServiceInfo imagexPublishImageService(List<DataServiceParameter> dataServiceParameters) {
		return publishImageProcessingService(dataServiceParameters, publisherCommandExecutorConfig.getPublishImageServerCommandExecutorBuilderSetting());
	}

	/**
	 * 发布正射工厂restdata
	 *
	 * @param dataServiceParameters 服务参数列表
	 * @return 发布成功时返回预备服务信息，否则返回 null
	 */
	@Override
	public OrthoFactoryPreparedServiceInfo imagexPublishRestData(List<DataServiceParameter> dataServiceParameters) {
		return publishImageProcessingService(dataServiceParameters, publisherCommandExecutorConfig.getPublishRestDataCommandExecutorBuilderSetting());
	}

	/**
	 * Publishes only the IMAGESERVICE entries of the list, using the given command setting, on the
	 * hosted node from getHostedNodeInfo. Returns null for an empty list, a list with no
	 * IMAGESERVICE entry, or a failed run; otherwise it returns the info the listener filled in
	 * onComplete. Both public image entry points pass through this same filter and differ only in
	 * command setting.
	 */
	private OrthoFactoryPreparedServiceInfo publishImageProcessingService(List<DataServiceParameter> dataServiceParameters, CommandExecutorBuilderSetting builderSetting){
		ImageProcessingPreparedServicePublishListener publishListener =
				new ImageProcessingPreparedServicePublishListener();
		if(CollectionUtils.isEmpty(dataServiceParameters)){
			return null;
		}
		List<DataServiceParameter> imageServiceParameter = dataServiceParameters.stream()
				.filter(dataService -> DataServiceType.IMAGESERVICE.equals(dataService.serviceType))
				.collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(imageServiceParameter)){
			boolean publishServiceSuccessful =
					publishPreparedService(imageServiceParameter, builderSetting, getHostedNodeInfo(), StorageManager.getInstance().getStorageInstance(), publishListener);
			if (!publishServiceSuccessful){
				return null;
			}
			return publishListener.orthofactoryPreparedServiceInfo;
		}else {
			return null;
		}
	}

    /**
	 * 重新发布指定的单个服务(dataServiceInfo)
	 * @param data 被发布的数据
	 * @param dataServiceParameter 被发布的服务以及他的参数
	 * @return always true.
	 */
	@Override
	public boolean rePublish(DataItem data, DataServiceParameter dataServiceParameter, boolean isWait) {
		// The inner rePublish can return false, for a database-type item or when no publishable
		// node exists, but callers of this overload always see true.
		rePublish(data, Lists.newArrayList(dataServiceParameter), isWait, false);
		return true;
	}

    /**
	 * 重新发布指定的服务列表
	 * @param data 被发布的数据
	 * @param dataServiceParameters 被发布的服务以及他的参数列表
	 * @return always true.
	 */
	@Override
	public boolean rePublish(DataItem data, List<DataServiceParameter> dataServiceParameters, boolean isWait) {
		rePublish(data, dataServiceParameters, isWait, false);
		return true;
	}

    /**
     * 更新数据后重新发布服务
     * @param data 被发布的数据
     * @param dataServiceParameter 被发布的服务参数
     * @param isWait true if waiting is needed
     * @return always true.
     */
	@Override
	public boolean rePublishWhenUpdate(DataItem data, DataServiceParameter dataServiceParameter, boolean isWait) {
	    // The final true selects UpdateServiceListener, which refreshes the existing catalog
	    // entries instead of registering new ones.
	    rePublish(data, Lists.newArrayList(dataServiceParameter), isWait, true);
	    return true;
    }

    /**
     * 重新发布服务
     * @param data 被发布的数据
     * @param dataServiceParameters 被发布的服务参数
     * @param isWait true if waiting is needed
     * @param isFromUpdateData true if it is from updating data; false otherwise.
     * @return true if the republishing was started; false otherwise.
     */
	public boolean rePublish(DataItem data, List<DataServiceParameter> dataServiceParameters, boolean isWait, boolean isFromUpdateData) {
		// Database-type items are never republished through this path; false is returned before
		// any status change.
		if(dataItemComponent.isDBDataItemType(data.type)){
			return false;
		}
		// Unlike publish, there is no fallback to another hosted node: the item's recorded node
		// must exist and be publishable.
		MonitorNodeInfo nodeInfo = getPublishableNodeInfo(getServiceNodeId(data));
		if (null == nodeInfo) {
			// 没有可用服务，直接返回
			return false;
		}
		dataPublisherStatusHandler.handleRepublishStarted(data, dataServiceParameters);

		PublishServiceParameter publishParameter = dataPublisherParamCreator.create(data, dataServiceParameters, true);
		// Every flag is cleared first, so a failed run's onFailed acts only on services whose
		// published flag is set again during execution.
		for (PublishService service : publishParameter.services) {
			service.published = false;
		}
		publishParameter.cloudNodeSelector = this.cloudNodeSelector;

		assignTileCacheConfig(publishParameter);

		IcloudPublishListener listener = null;
		if (isFromUpdateData) {
			listener = new UpdateServiceListener();
		} else {
			listener = new IcloudPublishListener();
		}
		listener.monitorNodeInfo = nodeInfo;
		listener.dataItem = data;
		listener.publishParameter = publishParameter;


		DataPublisherConstructiveArgumentContext argumentContext = constructiveArgumentContextFactory
				.newDataPublisherConstructiveArgumentContext(
						StorageManager.getInstance().getStorageInstance(), publishParameter,
						nodeInfo);
		// The general publish command setting is used here for every item type.
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(publisherCommandExecutorConfig.getPublishCommandExecutorBuilderSetting(), argumentContext, listener);

		// Replaces any earlier wrapper for the item, so progress queries report this republish.
		commandExecutorWrappers.put(data.id, wrapper);

		// Same background import as in doPublish, under the same conditions.
		importDataAsync(listener);

		wrapper.execute(isWait);
		return true;
	}

	/**
	 * Unpublishes a given service.
	 *
	 * @param data the data item.
	 * @param dataServiceParam the parameters of the dataset service.
	 * @param isWait True if waiting is needed; False otherwise.
	 * @return True upon success; False otherwise.
	 */
	@Override
	public boolean unPublish(DataItem data, DataServiceParameter dataServiceParam, boolean isWait) {
		// Full unpublish. IcloudUnPublishListener unregisters each released service from the
		// catalog and deletes it from the item.
		PublishServiceParameter unPublishParameter = this.dataPublisherParamCreator
				.create(data, Lists.newArrayList(dataServiceParam), true);

		return doUnPublish(data,
				isWait,
				unPublishParameter,
				new IcloudUnPublishListener(unPublishParameter, data));
	}

	/**
	 * Disengage a given service.
	 *
	 * @param data the data item.
	 * @param param the parameters of the service.
	 * @param isWait True if waiting is needed; False otherwise.
	 * @return True upon success; False otherwise.
	 */
	@Override
	public boolean disengage(DataItem data, DataServiceParameter param, boolean isWait) {
		// Runs the same unpublish commands as unPublish, but DisengageListener only sets released
		// services to DISENGAGED and keeps their records.
		PublishServiceParameter unPublishParameter = this.dataPublisherParamCreator
				.create(data, Lists.newArrayList(param), true);

		return doUnPublish(data,
				isWait,
				unPublishParameter,
				new DisengageListener(unPublishParameter, data));
	}

	/**
	 * Used by updateRemoteData. The silent listener changes nothing for released services, leaving
	 * their records for the republish that follows; services still published after a failure are
	 * logged and set back to PUBLISHED.
	 */
	private boolean unPublishService(DataItem dataItem, DataServiceParameter param, boolean isWait) {
		PublishServiceParameter unPublishParameter = this.dataPublisherParamCreator
				.create(dataItem, Lists.newArrayList(param), true);

		return doUnPublish(dataItem,
				isWait,
				unPublishParameter,
				new SilentUnPublishListener(unPublishParameter, dataItem));
	}

	/**
	 * Performs unpublishing.
	 *
	 * @param data the data item.
	 * @param isWait True if waiting is needed; False otherwise.
	 * @param unPublishParameter the unpublish parameter.
	 * @param listener the listener notified of the result.
	 * @return True upon success; False otherwise.
	 */
	protected boolean doUnPublish(DataItem data, boolean isWait, PublishServiceParameter unPublishParameter,
								  PublishCommandListener listener) {

		// Has three outcomes. With no publishable node, or with a node whose non-blank address
		// does not answer, the services are removed locally and true is returned without running
		// commands. Otherwise the unpublish commands run and their result is returned. A null
		// parameter returns false.
		MonitorNodeInfo nodeInfo = getPublishableNodeInfo(getServiceNodeId(data));
		if (unPublishParameter == null) {
			return false;
		}
		// With no node the command path cannot run, so catalog entries and item services are
		// removed here directly.
		if (null == nodeInfo) {

			unpublishServices(unPublishParameter.services, nodeInfo, data);
			return true;
		}
		// checkUrlActive is called only for a non-blank address; a blank address goes on to the
		// command path.
		if (StringUtils.isNotBlank(nodeInfo.address) && !UrlTool.checkUrlActive(nodeInfo.address, null)
				&& unPublishParameter.services != null) {
			// 如果节点服务不可用，直接删除数据项下对应的服务

			unpublishServices(unPublishParameter.services, nodeInfo, data);
			return true;
		}

		// Runs before the commands, so the dynamic store entry is removed even if the unpublish
		// then fails.
		removeDataStoreIfAllUnpublished(data, unPublishParameter);

		ConstructiveArgumentContext argumentContext = this.constructiveArgumentContextFactory.newDataPublisherConstructiveArgumentContext(StorageManager.getInstance().getStorageInstance(), unPublishParameter, nodeInfo);
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(publisherCommandExecutorConfig.getUnpublishCommandExecutorBuilderSetting(), argumentContext, listener);
		// The listener, not this method, decides what happens to each service record.
		return wrapper.execute(isWait);
	}

	/**
	 * Removes each service both from the portal catalog and from the data item. A warning is
	 * logged only for services the item actually lost; it names the node id when the node is
	 * unknown and the node address when the node is offline.
	 */
	private void unpublishServices(List<PublishService> publishServices, MonitorNodeInfo nodeInfo, DataItem data) {
		for (PublishService service : publishServices) {
			DataServiceInfo info = this.dataItemComponent.getDataServiceInfoByServiceId(service.serviceId);
			unRegisterUserService(info, data.userName);
			if (this.dataItemComponent.deleteServiceByServiceID(service.serviceId)) {
				if (null == nodeInfo) {
					logger.warn(typedResourceManager.getMessage(IPortalResource.DATAPUBLISHER_SERVICEID_UNPUBLISH_ISERVER_DELETED_ONLY_DELETEDATAITEMSERVICE, service.serviceId, getServiceNodeId(data)));
				} else {
					logger.warn(typedResourceManager.getMessage(IPortalResource.DATAPUBLISHER_SERVICEID_UNPUBLISH_ISERVER_OFFLINE_ONLY_DELETEDATAITEMSERVICE, service.serviceId, nodeInfo.address));
				}
			}
		}
	}

	/**
	 * Modifies the coordinate system type.
	 *
	 * @param data the data item.
	 * @param dataServiceParameter the new dataset service parameter.
	 * @return True if successful; False otherwise.
	 */
	@Override
	public boolean modifyCoordType(DataItem data, DataServiceParameter dataServiceParameter) {
		// Needs the item's recorded node, with no fallback. Runs the coordinate commands with no
		// listener and the wait flag false, and returns their result.
		MonitorNodeInfo nodeInfo = getPublishableNodeInfo(getServiceNodeId(data));

		if (null == nodeInfo) {
			// 没有可用服务，直接返回
			return false;
		}

		PublishServiceParameter publishParameter = dataPublisherParamCreator.create(data,
				Lists.newArrayList(dataServiceParameter), true);

		ConstructiveArgumentContext argumentContext = this.constructiveArgumentContextFactory
				.newDataPublisherConstructiveArgumentContext(StorageManager.getInstance().getStorageInstance(),
						publishParameter, nodeInfo);
		return createCommandExecutorWrapper(publisherCommandExecutorConfig.getModifyCoordTypeCommandExecutorBuilderSetting(), argumentContext, null).execute(false);
	}

	/**
	 * Updates remote data.
	 *
	 * @param data the data item.
	 * @return True if successful; False otherwise.
	 */
	@Override
	public boolean updateRemoteData(DataItem data) {
		// Replaces the services of an item whose remote data changed. Every current service is
		// unpublished silently. On failure, when no service type is supported, or for tabular data
		// missing its analysis fields, all services are dropped; otherwise the dynamic store is
		// updated and each service is republished with UpdateServiceListener. Only the first
		// service's node is checked for availability.
		if (data == null || data.storageId == null || CollectionUtils.isEmpty(data.dataItemServices)) {
			return false;
		}
		DataServiceInfo serviceInfo = data.dataItemServices.get(0);
		MonitorNodeInfo nodeInfo = getPublishableNodeInfo(serviceInfo.serviceNode);
		if (null == nodeInfo) {
			// 没有可用服务，直接返回
			return false;
		}

		// Each parameter copies id, type and setting from a stored service info, so the republish
		// recreates the same services.
		List<DataServiceParameter> dataServiceParameters = Lists.newArrayList();
		for (DataServiceInfo dataServiceInfo : data.dataItemServices) {
			DataServiceParameter dataServiceParameter = new DataServiceParameter();
			dataServiceParameter.serviceID = dataServiceInfo.serviceID;
			dataServiceParameter.serviceType = dataServiceInfo.serviceType;
			dataServiceParameter.serviceSetting = dataServiceInfo.serviceSetting;
			dataServiceParameters.add(dataServiceParameter);
		}
		Storage rsStorage = StorageManager.getInstance().getRSStorageInstance();
		// Supported service types depend on whether a valid RS storage exists, so the flag goes
		// both to the status handler and to the type lookup below.
		boolean hasRsStorage = rsStorage != null && rsStorage.isValid();
		dataPublisherStatusHandler.handleUpdateRemoteDataStarted(data, dataServiceParameters, hasRsStorage);

		boolean unPublishResult = true;
		for (DataServiceParameter servicePara : dataServiceParameters) {
			// &= does not short-circuit, so every service is unpublished even after one fails; a
			// single false makes the whole result false.
			unPublishResult &= unPublishService(data, servicePara, false);
		}
		// On cancel, the catalog registrations of all current services are removed and false is
		// returned.
		if (!unPublishResult || CollectionUtils
				.isEmpty(DataServiceTypeConfiguration.getSupportedServiceTypes(data.type, hasRsStorage))) {
			// 当取消发布操作失败或数据暂时无可发布的服务时，取消更新操作
			dataPublisherStatusHandler.handleUpdateRemoteDataCancelled(data, dataServiceParameters, hasRsStorage);
			unRegisterDataItemServices(data);
			return false;
		}

		// && binds tighter than ||, so this reads as CSV missing x, y or separator, or EXCEL
		// missing x, y or field types; a null meta info counts as missing.
		if (data.type == DataItem.DataItemType.CSV && (data.dataMetaInfo == null
				|| StringUtils.isEmpty(data.dataMetaInfo.getxIndex())
				|| StringUtils.isEmpty(data.dataMetaInfo.getyIndex())
				|| StringUtils.isEmpty(data.dataMetaInfo.getSeparator()))
				|| data.type == DataItem.DataItemType.EXCEL && (data.dataMetaInfo == null
				|| StringUtils.isEmpty(data.dataMetaInfo.getxIndex())
				|| StringUtils.isEmpty(data.dataMetaInfo.getyIndex())
				|| ArrayUtils.isEmpty(data.dataMetaInfo.getFieldTypes()))) {
			// 更新数据并不包括表格分析，直接删除
			for (DataServiceInfo serviceInfo1 : data.dataItemServices) {
				// Such items are left with no services and the status DOES_NOT_INVOLVE, and their
				// dynamic store entry is dropped.
				this.dataItemComponent.deleteServiceByServiceID(serviceInfo1.serviceID);
			}
			this.dataItemComponent.updateServiceStatus(data.id, DataItem.ServiceStatus.DOES_NOT_INVOLVE);
			unRegisterDataItemServices(data);
			getDynamicDataStore().remove(data.id);
			return true;
		}

		// A separate list holding the same parameters is built; each entry is then republished one
		// by one with the wait flag false.
		List<DataServiceParameter> publishServiceParameters = Lists.newArrayList();
		for (DataServiceParameter dataServiceParameter : dataServiceParameters) {
			publishServiceParameters.add(dataServiceParameter);
		}
		// The store is updated before any republish is started.
		getDynamicDataStore().update(data);
		for (DataServiceParameter dataServiceParameter : publishServiceParameters) {
			// Each service gets its own rePublish call, and each call replaces the item's entry in
			// commandExecutorWrappers, so progress reflects only the last one.
			rePublishWhenUpdate(data, dataServiceParameter, false);
		}
		return true;
	}

	/**
	 * Unregisters every service the item still lists; an item with no services does nothing.
	 */
	private void unRegisterDataItemServices(DataItem data) {
		if (CollectionUtils.isNotEmpty(data.dataItemServices)) {
			for (DataServiceInfo serInfo : data.dataItemServices) {
				// 数据（全部）下架成功后清除之前的服务的注册信息
				unRegisterUserService(serInfo, data.userName);
			}
		}
	}

	/**
	 * Searches for service status.
	 *
	 * @param data the data item.
	 * @param dataServiceParam the dataset service parameter.
	 * @return the status of the publisher.
	 */
	@Override
	public PublisherStatus searchServicesStatus(DataItem data, DataServiceParameter dataServiceParam) {
		// Reports the progress of the latest stored wrapper for the item and ignores
		// dataServiceParam; null means no wrapper was stored for the item. Progress is current
		// over total as a truncated percentage: 3 of 4 steps gives 75, and 2 of 3 gives 66.
		DataPublisherCommandExecutorWrapper commandExecutorWrapper = commandExecutorWrappers.get(data.id);
		if (commandExecutorWrapper == null) {
			return null;
		}

		PublisherStatus publisherStatus = new PublisherStatus();
		publisherStatus.exist = true;
		publisherStatus.progress = (int) (commandExecutorWrapper.getProgress().current / (double) commandExecutorWrapper
				.getProgress().total * 100);
		return publisherStatus;
	}

	/**
	 * Returns the node ID for computing the service.
	 *
	 * @param data the data item.
	 * @return the node ID.
	 */
	private String getServiceNodeId(DataItem data) {
		// The first service's node takes precedence over lastPushedNodeId; an item with no
		// services falls back to the node that its last detection, workspace query or publish
		// reached.
		if (CollectionUtils.isNotEmpty(data.dataItemServices)) {
			return data.dataItemServices.get(0).serviceNode;
		}
		return data.lastPushedNodeId;
	}

	/**
	 * Returns the publishable node with the given ID, or else any available hosted node.
	 *
	 * @param serviceNodeId the service node ID.
	 * @return the monitor node's information, or null if none is available.
	 */
	private MonitorNodeInfo getAvailableNodeInfo(String serviceNodeId) {
		MonitorNodeInfo monitorNodeInfo = null;
		if (StringUtils.isNotBlank(serviceNodeId)) {
			monitorNodeInfo = getPublishableNodeInfo(serviceNodeId);
		}
		if (monitorNodeInfo == null) {
			monitorNodeInfo = withManagerToken(monitorNodesInfoUtils.getAvailableHostedMonitorNodeInfo());
		}
		if (monitorNodeInfo == null) {
			logger.info(IPortalResource.DATAPUBLISHER_NO_AVAILABLE_HOSTEDNODE_FOUND);
		}
		return monitorNodeInfo;
	}

	/**
	 * A node of the monitor settings names its manager account rather than a token. As the GIS site's
	 * authentication does (MonitorNodeInfoComponentImpl), a copy of the node gets a token fetched with that
	 * account when it has none, so the commands and listeners that read managerToken reach the node.
	 */
	private MonitorNodeInfo withManagerToken(MonitorNodeInfo nodeInfo) {
		// Cloud-native nodes, nodes that already have a token, and nodes without a manager account
		// are returned unchanged.
		if (nodeInfo != null && !nodeInfo.supportCloudNative && StringUtils.isEmpty(nodeInfo.managerToken)
				&& StringUtils.isNotEmpty(nodeInfo.managerAccount)) {
			nodeInfo = new MonitorNodeInfo(nodeInfo);
			nodeInfo.managerToken = MonitorManagerUtils.getToken(MonitorManagerUtils.trimLastSlash(nodeInfo.address),
					nodeInfo.managerAccount, nodeInfo.managerPassword, null);
		}
		return nodeInfo;
	}

	/**
	 * Returns the monitor node's information for computing the service.
	 *
	 * @param serviceNodeId the service node ID.
	 * @return the monitor node's information.
	 */
	private MonitorNodeInfo getPublishableNodeInfo(String serviceNodeId) {
		// Returns null, logging why, for an empty id, an unknown id or a node marked not
		// publishable; only a publishable node gets a token attached.
		if (StringUtils.isEmpty(serviceNodeId)) {
			logger.info(typedResourceManager.getMessage(IPortalResource.DATAPUBLISHER_NODEID_EMPTY));
			return null;
		}
		MonitorNodeInfo nodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(serviceNodeId);
		if (nodeInfo == null) {
			logger.info(typedResourceManager.getMessage(IPortalResource.DATAPUBLISHER_NO_AVAILABLE_HOSTEDNODE_FOUND_BYID,
					serviceNodeId));
			return null;
		} else if (!nodeInfo.servicePublishable) {
			logger.info(typedResourceManager.getMessage(IPortalResource.DATAPUBLISHER_HOSTEDNODE_FOUND_BYID_NOT_PUBLISHABLE,
					serviceNodeId));
			return null;
		}
		return withManagerToken(nodeInfo);
	}

	/**
	 * 注册服务到iportal. 注册失败暂不处理
	 *
	 * @param data the data item.
	 * @param dataServiceInfo the dataset service information.
	 * @param nodeInfo the monitor node information after publishing.
	 * @param registerServiceType register service type.
	 * @param registerMapNames register map names.
	 */
	public void registerUserService(DataItem data, DataServiceInfo dataServiceInfo, MonitorNodeInfo nodeInfo, DataServiceParameter.RegisterServiceType
			registerServiceType, List<String> registerMapNames) {
		// Cloud-native nodes register with an empty token; other nodes use the node's manager
		// token, which withManagerToken may have fetched.
		String authToken = "";
		if (!nodeInfo.supportCloudNative) {
			authToken = nodeInfo.managerToken;
		}
		// The whole service is registered first; single-map entries follow only for REST map
		// services that ask for REST_SINGLEMAP.
		registerDataService(data, dataServiceInfo, authToken, null);
		if (DataServiceType.RESTMAP.equals(dataServiceInfo.serviceType) && registerServiceType != null
				&& DataServiceParameter.RegisterServiceType.REST_SINGLEMAP.equals(registerServiceType)) {
			registerMapServices(data, dataServiceInfo, registerMapNames, authToken);
		}
	}

	/**
	 * 注册服务到iportal. 注册失败暂不处理, 处理单个地图服务。
	 *
	 */
	private void registerMapServices(DataItem data, DataServiceInfo dataServiceInfo,
									 List<String> registerMapNames, String authToken) {
		if (!DataServiceType.RESTMAP.equals(dataServiceInfo.serviceType)) {
			return;
		}
		// The token goes straight into the query string of the map list request; it is empty for
		// cloud-native nodes.
		String mapServicesUrl = dataServiceInfo.address + "/maps.json?token=" + authToken;
		try {
			List<ChildResourceInfo> childResourceInfos = JsonConverter.parseJsonToList(UrlTool
					.getResourceByUrl(mapServicesUrl, null, null, true), ChildResourceInfo.class);
			List<String> allMapNames = new ArrayList<>();
			for (ChildResourceInfo info : childResourceInfos) {
				// Names from the server and names from the caller are both URL-decoded before
				// comparison, so an encoded name and a plain name match.
				allMapNames.add(URLDecoder.decode(info.name, UTF8_ENCODING));
			}
			List<String> needRegisterMapNames = new ArrayList<>();
			// An empty or null request list registers every map. Otherwise only the requested
			// names that exist on the server are registered, in request order.
			if (CollectionUtils.isEmpty(registerMapNames)) {
				needRegisterMapNames = new ArrayList<>(allMapNames);
			} else {
				for (String mapName : registerMapNames) {
					String decodeName = URLDecoder.decode(mapName, UTF8_ENCODING);
					if (allMapNames.contains(decodeName)) {
						needRegisterMapNames.add(decodeName);
					}
				}
			}
			if (CollectionUtils.isNotEmpty(needRegisterMapNames)) {
				for (String mapName : needRegisterMapNames) {
					// Joining a one-element array yields the name itself, which becomes the
					// map-name suffix.
					registerDataService(data, dataServiceInfo, authToken, StringUtils.join(new String[]{mapName}));
				}
			}
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		} catch (JSONException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * Builds a catalog entry for one published service, or for one of its maps when mapName is
	 * set, and probes the address through a service analyzer. The entry is added for the item's
	 * owner unless that owner already has one with the same link page. Analyzer errors and
	 * malformed URLs are logged, and nothing is added.
	 */
	private void registerDataService(DataItem data, DataServiceInfo dataServiceInfo,
									 String authToken, String mapName) {
		ServiceInfo serviceInfo = new ServiceInfo();
		Metadata metadata = new Metadata();
		metadata.setDistInfo(new DistInfo());
		metadata.getDistInfo().setOnLineSrc(new OnLineSrc());

		String serviceId = dataServiceInfo.serviceID;
		metadata.getDistInfo().getOnLineSrc().setLinkage(dataServiceInfo.address);

		// The metadata file id is the decimal string of the service id's hashCode, so it can be
		// negative and two ids can share it.
		metadata.setMdFileID(Integer.toString(serviceId.hashCode()));
		serviceInfo.setMetadata(metadata);

		// WMS, WMTS and WFS types map to their own source type; everything else counts as REST
		// until the analyzer refines it below.
		if (dataServiceInfo.serviceType == DataServiceType.WMS111 || dataServiceInfo.serviceType == DataServiceType.WMS130) {
			serviceInfo.setType(SourceType.WMS);
		} else if (dataServiceInfo.serviceType == DataServiceType.WMTS100 || dataServiceInfo.serviceType == DataServiceType.WMTSCHINA) {
			serviceInfo.setType(SourceType.WMTS);
		} else if (dataServiceInfo.serviceType == DataServiceType.WFS100 || dataServiceInfo.serviceType == DataServiceType.WFS200) {
			serviceInfo.setType(SourceType.WFS);
		} else {
			serviceInfo.setType(SourceType.SUPERMAP_REST);
		}
		String resTitle = dataServiceInfo.serviceID;
		// Image services take their stored service name as title, falling back to the id when the
		// name is blank.
		if (DataServiceType.IMAGESERVICE.equals(dataServiceInfo.serviceType)) {
			DataServiceInfo serviceInfoFromDB = dataItemComponent.getDataServiceInfoByServiceId(dataServiceInfo
					.serviceID);
			resTitle = StringUtils.firstNonBlank(serviceInfoFromDB.serviceName, dataServiceInfo.serviceID);
		}
		// For example, service id s1 with map World gives the title s1_World and the link page
		// address/maps/World.
		if (StringUtils.isNotBlank(mapName)) {
			resTitle += "_" + mapName;
		}
		serviceInfo.setResTitle(resTitle);
		metadata.setDataIdInfo(new DataIdInfo());
		metadata.getDataIdInfo().setDataIdent(new DataIdent());
		metadata.getDataIdInfo().getDataIdent().setIdCitation(new IdCitation());
		metadata.getDataIdInfo().getDataIdent().getIdCitation().setResTitle(resTitle);

		serviceInfo.setDescription(
				resourceManager.getMessage(IPortalResource.DATAPUBLISHER_AUTOMATIC_REGISTER_DATA_SERVICE));
		metadata.getDataIdInfo().getDataIdent().setIdAbs(serviceInfo.getDescription());

		List<String> tags = new ArrayList<>();
		tags.add(Constant.DATA_SERVICE_TAG);
		serviceInfo.setTags(tags);

		serviceInfo.isDataItemService = true;

		String linkPage = dataServiceInfo.address;
		if (StringUtils.isNotBlank(mapName)) {
			linkPage += "/maps/" + mapName;
		}
		IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		IportalServiceProxy serviceProxy = iportalSetting.serviceProxy;
		// With the service proxy enabled, the probe URL carries the token; the stored link page is
		// reset to the token-free form further down.
		boolean needAuth = serviceProxy != null && serviceProxy.enable;
		String url = linkPage;
		if (needAuth) {
			url += "?token=" + authToken;
		}
		serviceInfo.setLinkPage(url);
		IPortalRestServiceInfoAnalyzer analyzer = null;
		ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
		serviceInfoAnalyzer.setIsDataItemService(true);

		try {
			// Nothing is registered when the analyzer rejects the URL.
			if (serviceInfoAnalyzer.isLegal(url, null)) {
				if (serviceInfoAnalyzer instanceof IPortalRestServiceInfoAnalyzer) {
					analyzer = (IPortalRestServiceInfoAnalyzer) serviceInfoAnalyzer;
					serviceInfo.setType(analyzer.getRestSourceType());
					serviceInfo.setMapInfos(analyzer.parseMapInfos());
					// Each metadata filler returns early for a source type other than its own, so
					// at most one of them fetches anything.
					fillMapMetadata(serviceInfo, authToken);
					fillDataSourceMetadata(serviceInfo, authToken);
					serviceInfo.setScenes(analyzer.parseServiceScenes());
				}
				serviceInfo.setUserName(data.userName);
				// The duplicate check uses the token-free link page and the owner name; a repeat
				// registration logs a warning and stops.
				if (serviceInfoComponent.isRegistered(linkPage, serviceInfo.userName)) {
					String errorInfo = String
							.format("%s has already register service %s.", serviceInfo.userName, linkPage);
					logger.warn(errorInfo);
					return;
				}
				serviceInfo.setEnable(true);
				serviceInfo.authorizeSetting = IportalPermissionUtils
						.addDefaultPermission(serviceInfo.authorizeSetting, data.userName);
				serviceInfo.setCreateTime(System.currentTimeMillis());
				serviceInfo.setUpdateTime(System.currentTimeMillis());
				// Replaced by the token-free link page before placeholders are applied and the
				// entry is stored.
				serviceInfo.setLinkPage(linkPage);
				PlaceholderUtils placeholderUtils = new PlaceholderUtils();
				String directoryServicesRootUrl = LocalServicesRegister.getInstance()
						.getLocalDirectoryServicesURL();
				String replacePlaceholderStr = "${iportalDirectoryServicesRootUrl}";
				placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo, directoryServicesRootUrl,
						replacePlaceholderStr);
				// Only entries whose link page was not turned into the local directory placeholder
				// get a proxied URL and have the token stripped.
				if (needAuth && !serviceInfo.linkPage.startsWith(replacePlaceholderStr)) {
					serviceInfo.proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(linkPage);
					placeholderUtils.removeTokenFromServiceInfo(serviceInfo);
				}
				// Database items get a fixed tag list that replaces the data-service tag set
				// above.
				if (dataItemComponent.isDBDataItemType(data.type)) {
					serviceInfo.tags = Lists.newArrayList("SYSTEM_TAG_JDBC_DATA");
				}
				serviceInfoComponent.addServiceInfo(serviceInfo);
				// For database items, the catalog id becomes the item's service id and the service
				// is marked PUBLISHED, so the stored serviceID changes only after addServiceInfo
				// returns.
				if (dataItemComponent.isDBDataItemType(data.type)) {
					dataServiceInfo.serviceID = String.valueOf(serviceInfo.id);
					dataItemComponent.updateServiceIdAndStatus(data.id, dataServiceInfo.serviceType.name(), dataServiceInfo.serviceID, DataItem.ServiceStatus.PUBLISHED);
				}
			}
		} catch (ServiceRegisterException e) {
			logger.warn(e.getMessage(), e);
		} catch (MalformedURLException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * Fills the bounding box and reference system from the first map's JSON. For example, a map
	 * URL ending in /maps/World/ with a query becomes .../maps/World.json plus the token
	 * parameter. A read failure is logged at debug level and leaves the metadata as it was.
	 */
	private static void fillMapMetadata(ServiceInfo serviceInfo, String authToken) {
		if (serviceInfo == null) {
			return;
		}
		if (!SourceType.MAP.equals(serviceInfo.type)) {
			return;
		}
		if (CollectionUtils.isEmpty(serviceInfo.mapInfos)) {
			return;
		}
		if (StringUtils.isBlank(authToken)) {
			return;
		}

		String baseUrl = serviceInfo.mapInfos.get(0).mapUrl;
		baseUrl = StringUtils.substringBefore(baseUrl, "?");
		baseUrl = StringUtils.removeEnd(baseUrl, PATH_SEPARATOR);
		String url = baseUrl + ".json";
		url = UrlTool.addOrUpdateUrlParam(url, TOKEN_PARAM, authToken);
		try {
			String jsonContent = UrlTool.getResourceByUrl(url, null, null, true);
			MapContent mapContent = LayerAnalyzerUtils.parseJsonContent(jsonContent, MapContent.class);
			if (mapContent != null) {
				if (mapContent.bounds != null) {
					// The nested metadata nodes are created fresh, replacing any data extent set
					// earlier.
					serviceInfo.metadata.getDataIdInfo().getDataIdent().setDataExt(new DataExt());
					serviceInfo.metadata.getDataIdInfo().getDataIdent().getDataExt().setGeoEle(new GeoEle());
					serviceInfo.metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle()
							.setGeoBndBox(new GeoBndBox());
					GeoBndBox geoBndBox = serviceInfo.metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle()
							.getGeoBndBox();
					// The top, bottom, left and right of the bounds become the north, south, west
					// and east limits.
					geoBndBox.setNorthBL(mapContent.bounds.getTop());
					geoBndBox.setSouthBL(mapContent.bounds.getBottom());
					geoBndBox.setWestBL(mapContent.bounds.getLeft());
					geoBndBox.setEastBL(mapContent.bounds.getRight());
				}
				if (mapContent.prjCoordSys != null) {
					serviceInfo.metadata.setRefSysInfo(new RefSysInfo());
					// The EPSG code is stored as its decimal string; the projection name is added
					// only when a projection type is present.
					serviceInfo.metadata.getRefSysInfo().setRefSysID(String.valueOf(mapContent.prjCoordSys.epsgCode));
					if (mapContent.prjCoordSys.projection != null && mapContent.prjCoordSys.projection.type != null) {
						serviceInfo.metadata.getRefSysInfo().setMdCoRefSys(new MdCoRefSys());
						serviceInfo.metadata.getRefSysInfo().getMdCoRefSys()
								.setProjection(mapContent.prjCoordSys.projection.type.name());
					}
				}
			}
		} catch (IOException e) {
			logger.debug(e.getMessage());
		}
	}

	/**
	 * Reads the reference system of the first datasource only. It lists datasources at
	 * linkPage/data/datasources.json, then fetches the first child URI plus .json. The query part
	 * is cut first because the link page may still carry the proxy token at this point.
	 */
	private static void fillDataSourceMetadata(
			ServiceInfo serviceInfo, String authToken) {
		if (serviceInfo == null) {
			return;
		}
		if (!SourceType.DATA.equals(serviceInfo.type)) {
			return;
		}
		if (StringUtils.isBlank(authToken)) {
			return;
		}

		String baseUrl = serviceInfo.linkPage;
		baseUrl = StringUtils.substringBefore(baseUrl, "?");
		baseUrl = StringUtils.removeEnd(baseUrl, PATH_SEPARATOR);
		String url1 = baseUrl + "/data/datasources.json";
		url1 = UrlTool.addOrUpdateUrlParam(url1, TOKEN_PARAM, authToken);
		try {
			String jsonContent1 = UrlTool.getResourceByUrl(url1, null, null, true);
			DatasourcesContent datasourcesContent = LayerAnalyzerUtils.parseJsonContent(jsonContent1, DatasourcesContent.class);
			if (datasourcesContent != null && CollectionUtils.isNotEmpty(datasourcesContent.childUriList)) {
				// Child URIs are used as returned, with only .json and the token added.
				String url2 = datasourcesContent.childUriList.get(0) + ".json";
				url2 = UrlTool.addOrUpdateUrlParam(url2, TOKEN_PARAM, authToken);
				String jsonContent2 = UrlTool.getResourceByUrl(url2, null, null, true);
				DatasourceContent datasourceContent = LayerAnalyzerUtils.parseJsonContent(jsonContent2, DatasourceContent.class);
				if (datasourceContent != null && datasourceContent.datasourceInfo != null
						&& datasourceContent.datasourceInfo.prjCoordSys != null) {
					PrjCoordSys prjCoordSys = datasourceContent.datasourceInfo.prjCoordSys;
					serviceInfo.metadata.setRefSysInfo(new RefSysInfo());
					serviceInfo.metadata.getRefSysInfo().setRefSysID(String.valueOf(prjCoordSys.epsgCode));
					if (prjCoordSys.projection != null && prjCoordSys.projection.type != null) {
						serviceInfo.metadata.getRefSysInfo().setMdCoRefSys(new MdCoRefSys());
						serviceInfo.metadata.getRefSysInfo().getMdCoRefSys()
								.setProjection(prjCoordSys.projection.type.name());
					}
				}
			}
		} catch (IOException e) {
			logger.debug(e.getMessage());
		}
	}

	/**
	 * 从iportal取消注册。 取消注册失败暂不处理, 已注册互不影响暂不处理。
	 *
	 * @param dataService 数据服务信息
	 * @param userName 用户名
	 */
	public void unRegisterUserService(DataServiceInfo dataService, String userName) {
		// Deletes every catalog entry of this user that a search for the service address returns,
		// acting as that user.
		Page<ServiceInfo> page = queryServiceByLinkpage(dataService, userName);

		User user = new User();
		user.name = userName;
		for (ServiceInfo info : page.content) {
			// 删除服务
			serviceInfoComponent.deleteServiceInfo(info.id, user);
		}
	}

	/**
	 * Limits the search to the user's own data-item services, with the address as the keyword on
	 * the link page field. The page size is Integer.MAX_VALUE so that all matches come back in one
	 * page.
	 */
	public Page<ServiceInfo> queryServiceByLinkpage(DataServiceInfo dataService, String userName) {
		ServiceSearchParameter parameter = new ServiceSearchParameter();
		User user = new User();
		user.name = userName;
		parameter.currentUser = user;
		parameter.userNames = new String[]{userName};
		parameter.isDataItemService = true;
		parameter.filterFields = new ServiceSearchParameter.FilterField[]{ServiceSearchParameter.FilterField.LINKPAGE};
		parameter.keywords = new String[]{dataService.address};
		parameter.pageSize = Integer.MAX_VALUE;
		return serviceInfoComponent.getServiceInfosByUser(parameter);
	}

	/**
	 * 数据下架监听器.
	 */
	private abstract static class UnPublishResultListener implements PublishCommandListener {

		/**
		 * The service list of this parameter drives both callbacks; subclasses decide what release
		 * and retain mean for a service.
		 */
		final PublishServiceParameter publishParameter;
		final DataItem dataItem;

		public UnPublishResultListener(PublishServiceParameter publishParameter, DataItem dataItem) {
			this.publishParameter = publishParameter;
			this.dataItem = dataItem;
		}

		@Override
		public void onComplete(CommandExecutorResult responseInfo) {
			// A completed run releases every service in the parameter.
			for (PublishService service : publishParameter.services) {
				onServiceReleased(service.serviceId);
			}

		}

		/**
		 * 服务取消发布成功，释放掉服务资源。对应三个操作：彻底下架，更新下架，离线下架。
		 *
		 * @param serviceId 服务 ID
		 */
		abstract void onServiceReleased(String serviceId);

		/**
		 * 服务取消发布失败，需要保持原有服务状态。对应三个操作：彻底下架，更新下架，离线下架。
		 *
		 * @param serviceId 服务 ID
		 */
		abstract void onServiceRetained(String serviceId);

		@Override
		public void onFailed(CommandExecutorResult responseInfo) {
			for (PublishService service : publishParameter.services) {
				String serviceId = service.serviceId;
				// On failure, a service still flagged published is kept and one no longer flagged
				// is released, so a partial unpublish is recorded per service.
				if (service.published) {
					onServiceRetained(serviceId);
				} else {
					onServiceReleased(serviceId);
				}
			}
		}
	}

	/**
	 * 离线下线结果监听器，离线下线时把服务状态设为已离线。
	 */
	private class DisengageListener extends UnPublishResultListener {

		public DisengageListener(PublishServiceParameter publishParameter, DataItem dataItem) {
			super(publishParameter, dataItem);
		}

		@Override
		void onServiceReleased(String serviceId) {
			// 离线下架。不删除服务，但是会把服务的状态设置为已离线
			dataItemComponent.updateServiceStatusByServiceID(serviceId, DataItem.ServiceStatus.DISENGAGED);
		}

		@Override
		void onServiceRetained(String serviceId) {
			// 设为已经发布，不删除服务。
			dataItemComponent.updateServiceStatusByServiceID(serviceId, DataItem.ServiceStatus.PUBLISHED);
		}

	}

	/**
	 * 发布监听器实现。
	 */
	protected class IcloudPublishListener implements PublishCommandListener {

		/**
		 * Assigned by the caller after construction; all three must be set before the executor
		 * calls back.
		 */
		public DataItem dataItem;
		public PublishServiceParameter publishParameter;
		public MonitorNodeInfo monitorNodeInfo;

		@Override
		public void onComplete(CommandExecutorResult responseInfo) {
			// A completed run registers every service and records the node as the item's last
			// pushed node; a failed run registers only the services flagged published and leaves
			// the last pushed node unchanged.
			for (PublishService service : publishParameter.services) {
				// 注册服务
				registerService(service);
			}

			dataPublisherStatusHandler.handlePublishSuccessed(publishParameter);
			dataItemComponent.updateLastPushedNodeId(dataItem.id, monitorNodeInfo.id);
		}

		@Override
		public void onFailed(CommandExecutorResult responseInfo) {
			for (PublishService service : publishParameter.services) {
				if (service.published) {
					// 注册服务
					registerService(service);
				}
			}

			dataPublisherStatusHandler.handlePublishFailed(publishParameter);
		}

		/**
		 * Builds the service address from the node address. For example, service s1 of type
		 * RESTMAP on a non-cloud node gives address/services/s1/rest, and a cloud-native node
		 * inserts an extra path segment before /services. WMS, WMTS100 and WFS types append the
		 * lower-cased type name. IMAGESERVICE, spatial analyst and vector tile services end in
		 * /restjsr, and WMTSCHINA ends in /wmts-china.
		 */
		protected DataServiceInfo constructDataServiceInfo(PublishService service) {
			String serviceId = service.serviceId;
			DataServiceInfo dataServiceInfo = new DataServiceInfo();
			dataServiceInfo.serviceID = serviceId;

			dataServiceInfo.serviceType = service.serviceType;

			if (monitorNodeInfo.supportCloudNative) {
				dataServiceInfo.address = monitorNodeInfo.address + "/iserver/services/";
			} else {
				dataServiceInfo.address = monitorNodeInfo.address + "/services/";
			}
			dataServiceInfo.address += serviceId;
			switch (service.serviceType) {
				case IMAGESERVICE:
					dataServiceInfo.address += "/restjsr";
					break;
				case WMS111:
				case WMS130:
				case WMTS100:
				case WFS100:
				case WFS200:
					dataServiceInfo.address += "/"
							+ service.serviceType.toString().toLowerCase();
					break;
				case RESTSPATIALANALYST:
				case RESTJSR_VECTORTILE:
					dataServiceInfo.address += "/restjsr";
					break;
				case WMTSCHINA:
					dataServiceInfo.address += "/wmts-china";
					break;
				default:
					dataServiceInfo.address += "/rest";
					break;
			}
			return dataServiceInfo;
		}

		protected void registerService(PublishService service) {
			DataServiceInfo dataServiceInfo = constructDataServiceInfo(service);
			// Calls the outer class, so registration takes its token from this listener's node.
			DataPublisherImpl.this.registerUserService(dataItem, dataServiceInfo, monitorNodeInfo, service.registerServiceType, service.registerMapNames);
		}

	}

	/**
	 * 更新数据后重新发布的监听器，更新已注册服务的信息而不是重新注册。
	 */
	private class UpdateServiceListener extends IcloudPublishListener {

		/**
		 * Unlike the base class, a completed run does not update the last pushed node; existing
		 * catalog entries are refreshed in place.
		 */
		@Override
		public void onComplete(CommandExecutorResult responseInfo) {
			for (PublishService service : publishParameter.services) {
				updateRegisteredServices(service);
			}
			dataPublisherStatusHandler.handlePublishSuccessed(publishParameter);
		}

		@Override
		public void onFailed(CommandExecutorResult responseInfo) {
			for (PublishService service : publishParameter.services) {
				if (service.published) {
					updateRegisteredServices(service);
				}
			}
			dataPublisherStatusHandler.handlePublishFailed(publishParameter);
		}

		/**
		 * Finds catalog entries by the rebuilt address and refreshes each one. An entry whose link
		 * page contains /rest/maps/ is a single-map entry and keeps its map name; for example, a
		 * link ending /rest/maps/World refreshes map World.
		 */
		private void updateRegisteredServices(PublishService service) {
			DataServiceInfo dataServiceInfo = constructDataServiceInfo(service);
			Page<ServiceInfo> page = queryServiceByLinkpage(dataServiceInfo, dataItem.userName);
			if (page == null || CollectionUtils.isEmpty(page.content)) {
				return;
			}
			for (ServiceInfo registeredInfo : page.content) {
				ServiceInfo updatedInfo;
				if (!registeredInfo.linkPage.contains("/rest/maps/")) {
					updatedInfo = createUpdatedServiceInfo(dataServiceInfo, null, registeredInfo);
				} else {
					updatedInfo = createUpdatedServiceInfo(dataServiceInfo,
							StringUtils.substringAfter(registeredInfo.linkPage, "/rest/maps/"), registeredInfo);
				}
				// Starts at SUCCESSFUL. Only when auditing is on and the entry was already
				// SUCCESSFUL can it drop to UNCHECKED, which happens when a check is required and
				// the updated info fails the check rules.
				CheckStatus checkStatus = CheckStatus.SUCCESSFUL;
				if (IportalResourceCheckUtil.getResourceAuditSetting(ResourceEntity.ResourceType.SERVICE).enableAudit
						&& CheckStatus.SUCCESSFUL.equals(registeredInfo.checkStatus)) {
					checkStatus = IportalResourceCheckUtil.isResourceNeedCheck(ResourceEntity.ResourceType.SERVICE)
							&& !IportalResourceCheckUtil.passServiceCheckRules(updatedInfo, registeredInfo)
							? CheckStatus.UNCHECKED : CheckStatus.SUCCESSFUL;
				}
				updatedInfo.checkStatus = checkStatus;
				if (DataServiceType.IMAGESERVICE.equals(dataServiceInfo.serviceType)) {
					// Image services take their title from the stored service name rather than
					// from the registered entry.
					updatedInfo.resTitle = dataItemComponent.getDataServiceInfoByServiceId(service.serviceId).serviceName;
				}
				// Info, map infos and scenes are written separately; then the search index
				// receives the check status, bounding box and EPSG code.
				serviceInfoComponent.updateServiceInfo(updatedInfo);
				serviceInfoComponent.updateMapInfos(registeredInfo.id, updatedInfo.mapInfos);
				serviceInfoComponent.updateServiceSceneInfos(registeredInfo.id, updatedInfo.scenes);
				UpdateResourceEntity.ItemField[] fields = new UpdateResourceEntity.ItemField[]{
						UpdateResourceEntity.ItemField.CHECK_STATUS,
						UpdateResourceEntity.ItemField.BOUNDINGBOX,
						UpdateResourceEntity.ItemField.EPSGCODE};
				ResourceESMessenger.getInstance().updateResourceItem(ResourceConverter.toItem(updatedInfo), fields);
			}
		}

		/**
		 * Rebuilds metadata for an existing entry, keeping its id, title and description, and
		 * re-probes the address as registerDataService does. Analyzer errors are logged, and the
		 * entry keeps whatever was filled in before them.
		 */
		private ServiceInfo createUpdatedServiceInfo(DataServiceInfo dataServiceInfo, String mapName,
				ServiceInfo registeredInfo) {
			ServiceInfo serviceInfo = new ServiceInfo();
			serviceInfo.setId(registeredInfo.id);
			Metadata metadata = new Metadata();
			metadata.setDistInfo(new DistInfo());
			metadata.getDistInfo().setOnLineSrc(new OnLineSrc());

			String serviceId = dataServiceInfo.serviceID;
			metadata.getDistInfo().getOnLineSrc().setLinkage(dataServiceInfo.address);

			metadata.setMdFileID(Integer.toString(serviceId.hashCode()));
			serviceInfo.setMetadata(metadata);

			if (dataServiceInfo.serviceType == DataServiceType.WMS111 || dataServiceInfo.serviceType == DataServiceType.WMS130) {
				serviceInfo.setType(SourceType.WMS);
			} else if (dataServiceInfo.serviceType == DataServiceType.WMTS100 || dataServiceInfo.serviceType == DataServiceType.WMTSCHINA) {
				serviceInfo.setType(SourceType.WMTS);
			} else if (dataServiceInfo.serviceType == DataServiceType.WFS100 || dataServiceInfo.serviceType == DataServiceType.WFS200) {
				serviceInfo.setType(SourceType.WFS);
			} else {
				serviceInfo.setType(SourceType.SUPERMAP_REST);
			}
			metadata.setDataIdInfo(new DataIdInfo());
			metadata.getDataIdInfo().setDataIdent(new DataIdent());
			metadata.getDataIdInfo().getDataIdent().setIdCitation(new IdCitation());
			metadata.getDataIdInfo().getDataIdent().getIdCitation().setResTitle(registeredInfo.resTitle);
			metadata.getDataIdInfo().getDataIdent().setIdAbs(registeredInfo.description);

			serviceInfo.isDataItemService = true;

			String linkPage = dataServiceInfo.address;
			if (StringUtils.isNotBlank(mapName)) {
				linkPage += "/maps/" + mapName;
			}
			serviceInfo.setResTitle(registeredInfo.resTitle);
			IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
			boolean needAuth = iportalSetting != null && iportalSetting.serviceProxy != null
					&& iportalSetting.serviceProxy.enable;
			String url = linkPage;
			String authToken = "";
			// Cloud-native nodes use an empty token, matching registerUserService.
			if (!monitorNodeInfo.supportCloudNative) {
				authToken = monitorNodeInfo.managerToken;
			}
			if (needAuth) {
				url += "?token=" + authToken;
			}
			serviceInfo.setLinkPage(url);
			ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
			serviceInfoAnalyzer.setIsDataItemService(true);
			try {
				if (serviceInfoAnalyzer.isLegal(url, null) && serviceInfoAnalyzer instanceof IPortalRestServiceInfoAnalyzer) {
					IPortalRestServiceInfoAnalyzer analyzer = (IPortalRestServiceInfoAnalyzer) serviceInfoAnalyzer;
					serviceInfo.setType(analyzer.getRestSourceType());
					serviceInfo.setMapInfos(analyzer.parseMapInfos());
					fillMapMetadata(serviceInfo, authToken);
					fillDataSourceMetadata(serviceInfo, authToken);
					serviceInfo.setScenes(analyzer.parseServiceScenes());
				}
			} catch (ServiceRegisterException e) {
				logger.warn(e.getMessage(), e);
			}
			// 链接、标题和类型不参与更新
			serviceInfo.setLinkPage(null);
			serviceInfo.setResTitle(null);
			serviceInfo.setType(null);
			return serviceInfo;
		}
	}

	/**
	 * 检测或查询成功后记录数据最近推送到的节点。
	 */
	private class LastPushedNodeListener implements PublishCommandListener {

		public DataItem dataItem;
		public MonitorNodeInfo monitorNodeInfo;

		public LastPushedNodeListener(DataItem dataItem, MonitorNodeInfo monitorNodeInfo) {
			this.dataItem = dataItem;
			this.monitorNodeInfo = monitorNodeInfo;
		}

		@Override
		public void onComplete(CommandExecutorResult result) {
			dataItemComponent.updateLastPushedNodeId(dataItem.id, monitorNodeInfo.id);
		}

		/**
		 * Failures leave the last pushed node unchanged.
		 */
		@Override
		public void onFailed(CommandExecutorResult result) {
		}
	}

	/**
	 * Listener for prepared image-processing publishes. publishPreparedService sets its node and
	 * parameter; on a completed run it registers each service in the catalog and fills
	 * orthofactoryPreparedServiceInfo, which publishImageProcessingService returns.
	 */
	public class ImageProcessingPreparedServicePublishListener implements PublishCommandListener {

		public PublishServiceParameter publishParameter;
		public MonitorNodeInfo monitorNodeInfo;
		/**
		 * Starts as an empty object; the caller returns null on failure instead of reading it.
		 */
		public OrthoFactoryPreparedServiceInfo orthofactoryPreparedServiceInfo = new OrthoFactoryPreparedServiceInfo();

		@Override
		public void onComplete(CommandExecutorResult responseInfo) {
			// 注册服务
			for (PublishService service : publishParameter.services) {
				ServiceInfo info = registerService(service);
				PreparedServiceInfo preparedServiceInfo = new PreparedServiceInfo();
				// registerService returns null when the entry already exists, and the proxy URL is
				// then null.
				preparedServiceInfo.setProxyUrl(info != null ? info.proxiedUrl : null);
				if (service.serviceType == DataServiceType.IMAGESERVICE) {
					// The id is the service id plus a fixed path: s1 becomes
					// s1/restjsr/collections/ for an image service and s1/rest/data/datasources/
					// for rest data.
					preparedServiceInfo.setId(service.serviceId + "/restjsr/collections/");
					orthofactoryPreparedServiceInfo.setImageService(preparedServiceInfo);
				} else if (service.serviceType == DataServiceType.RESTDATA) {
					preparedServiceInfo.setId(service.serviceId + "/rest/data/datasources/");
					orthofactoryPreparedServiceInfo.setRestData(preparedServiceInfo);
				}
			}
		}

		@Override
		public void onFailed(CommandExecutorResult responseInfo) {
			for (PublishService service : publishParameter.services) {
				if (service.published) {
				}
			}
		}

		/**
		 * Shorter than constructDataServiceInfo: image services end in /restjsr and all other
		 * types in /rest.
		 */
		protected String generateAddress(PublishService service) {
			String address;
			String serviceId = service.serviceId;
			if (monitorNodeInfo.supportCloudNative) {
				address = monitorNodeInfo.address + "/iserver/services/";
			} else {
				address = monitorNodeInfo.address + "/services/";
			}
			address += serviceId;
			if (service.serviceType == DataServiceType.IMAGESERVICE) {
				address += "/restjsr";
			} else {
				address += "/rest";
			}
			return address;
		}

		protected ServiceInfo registerService(PublishService service) {
			String authToken = "";
			if (!monitorNodeInfo.supportCloudNative) {
				authToken = monitorNodeInfo.managerToken;
			}
			return registerPreparedService(service, authToken);
		}

		/**
		 * Differs from registerDataService in several ways. There is no legality probe, and the
		 * owner is the current user from ShiroUtil rather than an item owner. Entries are not
		 * data-item services, and a registration error throws HttpException instead of being
		 * logged.
		 */
		private ServiceInfo registerPreparedService(PublishService service, String authToken) {
			String addressUrl = generateAddress(service);
			ServiceInfo serviceInfo = new ServiceInfo();
			Metadata metadata = new Metadata();
			metadata.setDistInfo(new DistInfo());
			metadata.getDistInfo().setOnLineSrc(new OnLineSrc());

			String serviceId = service.serviceId;
			metadata.getDistInfo().getOnLineSrc().setLinkage(addressUrl);

			metadata.setMdFileID(Integer.toString(serviceId.hashCode()));
			serviceInfo.setMetadata(metadata);
			serviceInfo.setType(SourceType.SUPERMAP_REST);
			String resTitle = service.serviceId;
			String userName = ShiroUtil.getCurrentUserName();
			serviceInfo.setResTitle(resTitle);
			metadata.setDataIdInfo(new DataIdInfo());
			metadata.getDataIdInfo().setDataIdent(new DataIdent());
			metadata.getDataIdInfo().getDataIdent().setIdCitation(new IdCitation());
			metadata.getDataIdInfo().getDataIdent().getIdCitation().setResTitle(resTitle);

			serviceInfo.setDescription(
					resourceManager.getMessage(IPortalResource.REGISTER_SERVICE_TO_ORTHOFACTORY));
			metadata.getDataIdInfo().getDataIdent().setIdAbs(serviceInfo.getDescription());

			List<String> tags = new ArrayList<>();
			tags.add("ORTHOFACTORY_PREPARED_SERVICE");
			serviceInfo.setTags(tags);

			serviceInfo.isDataItemService = false; //不是数据项服务

			IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
			IportalServiceProxy serviceProxy = iportalSetting.serviceProxy;
			boolean needAuth = serviceProxy != null && serviceProxy.enable;
			String url = addressUrl;
			if (needAuth) {
				url += "?token=" + authToken;
			}
			serviceInfo.setLinkPage(url);

			ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
			serviceInfoAnalyzer.setIsDataItemService(false);
			try {
				if (serviceInfoAnalyzer instanceof IPortalRestServiceInfoAnalyzer) {
					IPortalRestServiceInfoAnalyzer analyzer = (IPortalRestServiceInfoAnalyzer) serviceInfoAnalyzer;
					serviceInfo.setType(analyzer.getRestSourceType());
					fillDataSourceMetadata(serviceInfo, authToken);
				}
				serviceInfo.setUserName(userName);
				// The duplicate check uses the address and the user; an existing entry yields
				// null, not an error.
				if (serviceInfoComponent.isRegistered(addressUrl, serviceInfo.userName)) {
					String errorInfo = String
							.format("%s has already register service %s.", serviceInfo.userName, addressUrl);
					logger.warn(errorInfo);
					return null;
				}
				serviceInfo.setEnable(true);
				// Default permissions for the user are added to whatever authorize setting the
				// entry already has.
				serviceInfo.authorizeSetting = DataPublisherImpl.this.getAuthorizeSetting(serviceInfo, userName);
				serviceInfo.setCreateTime(System.currentTimeMillis());
				serviceInfo.setUpdateTime(System.currentTimeMillis());
				serviceInfo.setLinkPage(addressUrl);
				PlaceholderUtils placeholderUtils = new PlaceholderUtils();
				String directoryServicesRootUrl = LocalServicesRegister.getInstance()
						.getLocalDirectoryServicesURL();
				String replacePlaceholderStr = "${iportalDirectoryServicesRootUrl}";
				placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo, directoryServicesRootUrl,
						replacePlaceholderStr);
				if (needAuth && !serviceInfo.linkPage.startsWith(replacePlaceholderStr)) {
					serviceInfo.proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(addressUrl);
					placeholderUtils.removeTokenFromServiceInfo(serviceInfo);
				}
				serviceInfoComponent.addServiceInfo(serviceInfo);
			} catch (ServiceRegisterException | MalformedURLException e) {
				throw new HttpException(resourceManager.getMessage(
						IPortalResource.REGISTER_SERVICE_TO_ORTHOFACTORY_FAILED));
			}
			return serviceInfo;
		}
	}


	/**
	 * Adds the user's default permissions to the entry's existing authorize setting and returns
	 * the result; the list passed in is the entry's own field.
	 */
	public List<IportalAuthorizeEntity> getAuthorizeSetting(ServiceInfo service, String userName) {
		// 获取当前用户的授权记录
		List<IportalAuthorizeEntity> parentPermissions = service.authorizeSetting;

		// 在继承授权的基础上设置默认的全部授权
		parentPermissions = IportalPermissionUtils.addDefaultPermission(parentPermissions, userName);
		return parentPermissions;
	}


	/**
	 * Used while remote data is updated. Released services are left untouched so the following
	 * republish can refresh them, while retained ones still get the inherited warning and the
	 * PUBLISHED status.
	 */
	private class SilentUnPublishListener extends IcloudUnPublishListener {

		public SilentUnPublishListener(PublishServiceParameter publishParameter, DataItem dataItem) {
			super(publishParameter, dataItem);
		}

		@Override
		void onServiceReleased(String serviceId) {
			// 不做任何更动，等待更新完毕。
		}

	}

	/**
	 * Full unpublish outcome: a released service is unregistered from the catalog and then deleted
	 * from the item; a retained one is logged and set back to PUBLISHED.
	 */
	protected class IcloudUnPublishListener extends UnPublishResultListener {

		public IcloudUnPublishListener(PublishServiceParameter publishParameter, DataItem dataItem) {
			super(publishParameter, dataItem);
		}

		@Override
		void onServiceReleased(String serviceId) {
			// 下架。取消服务注册，并删除服务
			unRegisterService(serviceId);
			// Unregistering comes first because unRegisterService looks up the item's service
			// record by id, and this delete removes that record.
			dataItemComponent.deleteServiceByServiceID(serviceId);
		}

		@Override
		void onServiceRetained(String serviceId) {
			// 设为已经发布，不删除服务。
			logger.warn("{}{}", resourceManager.getMessage(IPortalResource.DATAPUBLISHER_UNPUBLISH_FAILED), serviceId);
			dataItemComponent.updateServiceStatusByServiceID(serviceId, DataItem.ServiceStatus.PUBLISHED);
		}

		protected void unRegisterService(String serviceID) {
			DataServiceInfo dataServiceInfo = DataPublisherImpl.this.dataItemComponent.getDataServiceInfoByServiceId(serviceID);
			unRegisterUserService(dataServiceInfo, dataItem.userName);
		}

	}


	/**
	 * Environment variables are added first, then system properties.
	 */
	private CombinedConfiguration createConfiguration() {
		CombinedConfiguration config = new CombinedConfiguration();
		config.addConfiguration(new EnvironmentConfiguration());
		config.addConfiguration(new SystemConfiguration());
		return config;
	}

	/**
	 * Returns the hosted node with a manager token attached when needed; may be null.
	 */
	private MonitorNodeInfo getHostedNodeInfo() {
		return withManagerToken(monitorNodesInfoUtils.getAvailableHostedMonitorNodeInfo());
	}

	/**
	 * The listener must be an ImageProcessingPreparedServicePublishListener, or the casts throw
	 * ClassCastException. The parameter is created from the service list alone, without a data
	 * item, and the executor's result is returned boxed.
	 */
	private Boolean publishPreparedService(List<DataServiceParameter> dataServiceParameters, CommandExecutorBuilderSetting builderSetting, MonitorNodeInfo nodeInfo, Storage uploadfileStorage, PublishCommandListener listener){

		PublishServiceParameter publishParameter = dataPublisherParamCreator.create(dataServiceParameters, false);
		publishParameter.cloudNodeSelector = this.cloudNodeSelector;
		((ImageProcessingPreparedServicePublishListener) listener).monitorNodeInfo = nodeInfo;
		((ImageProcessingPreparedServicePublishListener) listener).publishParameter = publishParameter;
		ConstructiveArgumentContext argumentContext = constructiveArgumentContextFactory.newDataPublisherConstructiveArgumentContext(uploadfileStorage, publishParameter, nodeInfo);
		DataPublisherCommandExecutorWrapper wrapper = createCommandExecutorWrapper(builderSetting,argumentContext,listener);

		return wrapper.execute(false);

	}

	/**
	 * Each call builds a fresh executor from the setting and context; the wrapper connects it to
	 * the listener that receives onComplete or onFailed.
	 */
	private DataPublisherCommandExecutorWrapper createCommandExecutorWrapper(CommandExecutorBuilderSetting builderSetting, ConstructiveArgumentContext argumentContext, PublishCommandListener listener) {
		CommandExecutorBuilder builder = new DefaultCommandExecutorBuilder(builderSetting, argumentContext);
		return new DataPublisherCommandExecutorWrapper(builder.getCommandExecutor(), listener);
	}
}
