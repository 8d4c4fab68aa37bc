/*
 * Turns the first service of a publish request into a companion REST data service over the same
 * data source, and publishes it on the server. excute derives the new service from that first
 * entry. createRestData parses the data source out of the setting JSON and builds a UGC data
 * provider plus a DataImpl component on the rest interface. A strategy chosen by the cloud-native
 * flag then sends both settings out. Afterwards the request holds only the new service, and a
 * failed publish is logged and leaves published false instead of throwing.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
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
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.providers.FilteredDatasourceInfo;
import com.torrerio.services.providers.UGCDataProvider;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class PublishImageXBaseRestDataCommand extends ServiceCommandBase{

	private final static ResourceManager resourceManager=new ResourceManager(PublisherResource.class);
	
	private final static LocLogger logger=LogUtil.getLocLogger(PublishImageXBaseRestDataCommand.class, resourceManager);
	
	/**
	 * Used by both publish strategies to send settings or instance payloads to the server.
	 */
	private final RemoteIserverMessenger messenger;

	public PublishImageXBaseRestDataCommand(ServiceCommandArgument arg) {
		super(arg);
		messenger=arg.getComponent(RemoteIserverMessenger.class);
	}

	/**
	 * Requires publishServiceParam.services to hold at least one entry, since get(0) throws on an
	 * empty list, and that entry needs a serviceCheckInfo for the MD5 copy.
	 */
	@Override
	public void excute() throws ExecuteFailedException {
		PublishService service = publishServiceParam.services.get(0);
		// The REST service gets its own id by suffixing the source id, for example "img" becomes
		// "img-data", and that id is used as both the provider and the component name.
		String serviceId = service.serviceId + "-data";
		PublishService restService = new PublishService();
		restService.serviceType = DataServiceType.RESTDATA;
		restService.serviceId = serviceId;
		restService.published = false;
		restService.setting = service.setting;
		// Publishing runs before the check info is attached; if it fails, published stays false
		// and excute still returns normally.
		createRestData(restService, serviceId);
		DataItemServiceCheckInfo servicesCheckInfo = new DataItemServiceCheckInfo();
		servicesCheckInfo.checkStatus = DataCheckStatus.UNCHECKED;
		servicesCheckInfo.serviceType = DataServiceType.RESTDATA;
        servicesCheckInfo.dataType = DataItem.DataItemType.IMAGESERVICE;
        // The MD5 is carried over from the source service, while the status is reset to UNCHECKED
        // for the new REST data entry.
        servicesCheckInfo.MD5 = service.serviceCheckInfo.MD5;
		restService.serviceCheckInfo = servicesCheckInfo;
		// The shared request list is rewritten in place, so any step reading it after this command
		// sees only the REST data service.
		publishServiceParam.services.clear();
		publishServiceParam.services.add(restService);
	}
	
	@Override
	public void undo() {
		
	}
	
	/**
	 * restService.setting must be a JSON object whose dataSource field is itself JSON for
	 * DatasourceConnectionInfo; parseObject on a setting without that field leaves dataSource
	 * null.
	 */
	protected void createRestData(PublishService restService, String serviceId) {
       
        String dataSource = JSON.parseObject(restService.setting).getString("dataSource");
        DatasourceConnectionInfo datasourceConnectionInfo = JSON.parseObject(dataSource, DatasourceConnectionInfo.class);
        // connect is set before the copy below is taken, so the provider's connection info carries
        // it too.
        datasourceConnectionInfo.connect = Boolean.TRUE;
        
        //provider setting
        UGCDataProviderSetting ugcDatatProviderSetting = new UGCDataProviderSetting();
        FilteredDatasourceInfo filteredDSInfo = new FilteredDatasourceInfo();
        filteredDSInfo.includedDatasetNames = Lists.newArrayList();
        filteredDSInfo.connInfo = datasourceConnectionInfo.copy();
        FilteredDatasourceInfo []filteredDatasourceInfos=new FilteredDatasourceInfo[]{filteredDSInfo};
        
        // Exactly one filtered data source goes into the provider, with an empty dataset-name
        // list.
        ugcDatatProviderSetting.setDatasourceInfos(Arrays.asList(filteredDatasourceInfos));
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.config = ugcDatatProviderSetting;
        providerSetting.type = UGCDataProvider.class.getName();
        providerSetting.name = serviceId;

        //component setting
        ComponentSetting componentSetting = new ComponentSetting();
        // The component points at the provider through its name, which is why the provider must
        // exist on the server before the component is posted.
        componentSetting.providers = providerSetting.name;
        componentSetting.type = DataImpl.class.getName();
        componentSetting.interfaceNames = "rest";
        componentSetting.name = serviceId;
        
        selectStrategy().execute(restService, providerSetting, componentSetting);
        
    }
	
	/**
	 * Both helpers POST a settings object to a URL from the inherited urlManager and return the
	 * response as is; the caller checks its status.
	 */
	private RemoteIserverResponseInfo postProviderSetting(final ProviderSetting providerSetting) {
        String providerManagerUrl = urlManager.getProvidersManagerUrl();
        return messenger.execute(providerManagerUrl, providerSetting, "POST");
    }
    
    private RemoteIserverResponseInfo postComponentSetting(final ComponentSetting componentSetting) {
        String componentManagerUrl = urlManager.getComponentManagerUrl();
        return messenger.execute(componentManagerUrl, componentSetting, "POST");
    }
    
	  public interface PublishServiceStrategy{
	        void execute(PublishService service, ProviderSetting providerSetting, ComponentSetting componentSetting);
	    }

	    /**
	     * Posts the provider first and the component only when the provider succeeded, and marks
	     * the service published only after both return OK. A failure is logged with the server's
	     * response and leaves the flag false.
	     */
	    public class DefaultPSStrategy implements PublishServiceStrategy{
	        @Override
	        public void execute(PublishService service, ProviderSetting providerSetting, ComponentSetting componentSetting) {
	            RemoteIserverResponseInfo providerResponse = postProviderSetting(providerSetting);
	            if (!providerResponse.isStatusOK()) {
	                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_PROVIDER_FAILED) + ".response from iserver:" + providerResponse.getResponseEntity());
	                return;
	            }
	            RemoteIserverResponseInfo componentResponse = postComponentSetting(componentSetting);
	            if (!componentResponse.isStatusOK()) {
	                logger.warn(resourceManager.getMessage(PublisherResource.PUBLISHER_CREATE_COMPONENT_FAILED) + ".response from iserver:" + componentResponse.getResponseEntity());
	                return;
	            }
	            service.published = true;
	        }
	    }

	    /**
	     * Does nothing when the request has no cloudNodeSelector. Otherwise it configures the
	     * selector, asks it for a node by service type, and sends both settings as one instance
	     * XML to that node.
	     */
	    public class CloudPSStrategy implements PublishServiceStrategy {
	        @Override
	        public void execute(PublishService service, ProviderSetting providerSetting, ComponentSetting componentSetting) {
	            if(null == publishServiceParam.cloudNodeSelector){
	                return;
	            }

	            publishServiceParam.cloudNodeSelector.setCloudUrlManager(cloudUrlManager);
	            publishServiceParam.cloudNodeSelector.setIportalCloudNodeSelectStrategies(MonitorNodesInfoUtils.getInstance().getCloudNodeSelectStrategies());
	            String nodeName = publishServiceParam.cloudNodeSelector.selectNode(service.serviceType.toString());

	            if(StringUtils.isBlank(nodeName)){
	                logger.warn("fetch micro service node failed. serviceid is {}",service.serviceId);
	                return ;
	            }

	            CloudInstanceXmlTool cloudInstanceXmlTool = new CloudInstanceXmlTool();
	            String serviceXml = cloudInstanceXmlTool.buildInstanceXml(providerSetting, componentSetting);
	            String instanceCreateUrl = cloudUrlManager.getInstanceCreateUrl();
	            JSONObject core = new JSONObject();
	            core.put("serviceXml", serviceXml);
	            JSONArray nodes = new JSONArray();
	            nodes.add(nodeName);
	            core.put("nodeNames", nodes);
	            core.put("isCreateNode", false);
	            // The body is JSON such as {"serviceXml": "...", "nodeNames": ["node1"],
	            // "isCreateNode": false}, which targets one existing node.
	            RemoteIserverResponseInfo remoteIserverResponseInfo = messenger.execute(instanceCreateUrl, JSON.toJSONString(core), "POST");
	            if (!remoteIserverResponseInfo.isStatusOK()) {
	                logger.warn("publish service failed. serviceid is {}", service.serviceId);
	                return;
	            }
	            service.published = true;
	        }
	    }

	    /**
	     * A new strategy instance is built per call; it is an inner class, so it reads this
	     * command's messenger, url managers and request.
	     */
	    private PublishServiceStrategy selectStrategy(){
	        if(arg.getServerSupportCloudNative()){
	            return new CloudPSStrategy();
	        }
	        return new DefaultPSStrategy();
	    }
	    
}
