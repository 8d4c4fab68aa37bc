/*
 * Timer task that probes each registered service's address and flips its stored offline flag when
 * reachability changes. With the no-arg constructor each run reloads the non-batch services from
 * the service component; with the other constructor it works on a fixed list and a BatchTaskRate
 * counter. run() builds a probe URL for each kind of service: data-item services get a monitor
 * token and referer suffix, and WMTS services get a GetCapabilities request. checkServiceStatus
 * and updateOfflineStatus then ask CheckUrlTask whether that URL answers and write any changed
 * flag through ServiceInfoComponent. When a rate is present, it counts each probed service as a
 * success or a failure.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * 服务的离线监测
 *
 */
public class CheckServiceOfflineTask extends TimerTask {
	
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = locLoggerFactory.getLocLogger(CheckServiceOfflineTask.class);
	
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLogger operationLogger = LogUtil.getOperationLocLogger(CheckServiceOfflineTask.class,operationResourceManager);
	
	private CheckUrlTask urlChecker = new CheckUrlTask();
	/**
	 * These bean lookups run when the object is constructed, so the database context must already
	 * be built before an instance of this task is created.
	 */
	private IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	private ApplicationContext applicationContext = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	private ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent) applicationContext.getBean("serviceInfoComponent");
	protected IportalSettingManager settingManager = applicationContext.getBean(IportalSettingManager.class);
	/**
	 * Package-private setters replace the checker and component created at construction; a
	 * replacement made before run() is used by that run.
	 */
	void setUrlChecker(CheckUrlTask urlChecker) {
		this.urlChecker = urlChecker;
	}
	
	void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}

	private List<ServiceInfo> serviceInfos;
	private BatchTaskRate rate;
	
	/**
	 * True only for the no-arg constructor; then serviceInfos is overwritten from the component at
	 * the start of every run and rate stays null.
	 */
	private boolean loadFromComponent;
	
	public CheckServiceOfflineTask() {
		super();
		loadFromComponent = true;
	}
	
	public CheckServiceOfflineTask(List<ServiceInfo> serviceInfos, BatchTaskRate rate) {
		super();
		this.serviceInfos = serviceInfos;
		this.rate = rate;
	}

	@Override
	public void run() {
		if (loadFromComponent) {
			serviceInfos = serviceInfoComponent.getServiceInfosByIsBatch(false);
		}
		if (CollectionUtils.isEmpty(serviceInfos)) {
			return;
		}
		operationLogger.info(operationResourceManager.getMessage(IPortalResource.CHECKSERVICEOFFLINETASK_EXECUTE));
		// Per-run cache from a data-item link page to the manager token found for it, so a link
		// page repeated in one run reuses the token instead of searching monitor nodes again.
		Map<String,String> afterMonitorNode = new HashMap<String, String>();
		for (ServiceInfo info : serviceInfos) {
			final PlaceholderUtils placeholderUtils = new PlaceholderUtils();
			// Replaces the directory-services placeholder inside the ServiceInfo object itself,
			// before any URL is read from it.
			placeholderUtils.replaceServiceInfoPlaceholder(info, "${iportalDirectoryServicesRootUrl}", LocalServicesRegister.getInstance().getLocalDirectoryServicesURL());
			if(info.isDataItemService){
				String monitorReferer = "&monitorReferer=http://monitor.example:8090/@_proxy";
				String linkPage = info.getLinkPage();
				// 检测服务前先判断afterMonitorNode中是否已有该数据项服务对应管家代理的token
				if(StringUtils.isEmpty(afterMonitorNode.get(info.linkPage))){// 不同的数据源对应不同管家代理的token
					// 数据项的地址先转成MonitorNodeInfo得到token，之后直接使用已缓存的token，不再查找管家
					try {
						IportalSetting iportalSetting = settingManager.getIportalSetting();
						// Links under the built-in JDBC data server's root URL get only the
						// referer suffix and no token; if the settings or any config level is
						// null, the link takes the monitor-node path instead.
						if(iportalSetting!=null&&iportalSetting.modulesConfig
								!=null&&iportalSetting.modulesConfig.jdbcDataServerConfig!=null&&
								info.linkPage.startsWith(iportalSetting.modulesConfig.jdbcDataServerConfig.serverRootUrl)){
							//内置数据服务设置
							if(linkPage.contains("?")){
								linkPage = linkPage+monitorReferer;
							}else {
								linkPage = linkPage+"?_t=1"+monitorReferer;// 无查询参数时先补一个参数，再追加monitorReferer
							}
						}else {
						URL url = new URL(info.linkPage);
						String[] pathParts = StringUtils.split(url.getPath(),'/');
						MonitorNodeInfo monitorNode = pathParts.length == 0 ? null : MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoByAddress(
								url.getProtocol()+"://"+url.getHost()+":"+(UrlTool.getUrlPort(url))+"/"+pathParts[0]);
						// When no monitor node matches, the link is probed unchanged, with neither
						// token nor referer, and nothing is cached.
						if(monitorNode!=null){
						afterMonitorNode.put(info.linkPage,monitorNode.managerToken);
						if(linkPage.contains("?")){
							linkPage = linkPage+"&token="+afterMonitorNode.get(info.linkPage)+monitorReferer;
						}else{
							linkPage = linkPage+"?token="+afterMonitorNode.get(info.linkPage)+monitorReferer;
						}
						}
						}
					} catch (MalformedURLException e) {
						// A malformed link is only logged at debug level; the unmodified link is
						// still probed below.
						logger.debug("url is malformed:" + e.getMessage(), e);
					}
				}else{
					// Cache hit: reuses the token stored for this link page earlier in the same
					// run.
					if(linkPage.contains("?")){
						linkPage = linkPage+"&token="+afterMonitorNode.get(info.linkPage)+monitorReferer;
					}else{
						linkPage = linkPage+"?token="+afterMonitorNode.get(info.linkPage)+monitorReferer;
					}
				}
				if (SourceType.WMTS == info.type) {
					// The WMTS parameters go before the referer suffix because CheckUrlTask takes
					// the text after '&monitorReferer=' as the Referer header value.
					if (linkPage.contains(monitorReferer)) {
						linkPage = StringUtils.substringBeforeLast(linkPage, monitorReferer) + "&request=GetCapabilities&service=WMTS" + monitorReferer;
					} else if (linkPage.contains("?")) {
						linkPage = linkPage + "&request=GetCapabilities&service=WMTS";
					} else {
						linkPage = linkPage + "?request=GetCapabilities&service=WMTS";
					}
				}
				// The continue keeps data-item services out of the generic WMTS and OTHERS
				// branches below.
				checkServiceStatus(linkPage, info.getId(), info.getOffline());
				continue;
			}
			if (SourceType.WMTS == info.type) {
				String linkPage = info.linkPage;
				// The probe keeps only the token, tk and key parameters of the original query; for
				// example .../wmts?layer=a&tk=K becomes
				// .../wmts?request=GetCapabilities&service=WMTS&tk=K.
				String baseUrl = StringUtils.substringBefore(linkPage, "?");
				String [] paramNamesString = {"token","tk","key"};
				String url= baseUrl+"?request=GetCapabilities&service=WMTS";
				for (int i = 0;i<paramNamesString.length;i++) {
					String paramValue = UrlTool.getParamValueFromUrl(linkPage, paramNamesString[i]);
					if (paramValue != null) {
						url = url + "&" + paramNamesString[i] + "=" + paramValue;
					}
				}
				checkServiceStatus(url, info.getId(), info.getOffline());
			} else {
				if (info.type == SourceType.OTHERS) {
					// 第三方服务作专门处理
					final boolean disableOnlineDetection = info.disableOnlineDetection;
					if (!disableOnlineDetection) { // 如果设置了禁用监测，则跳过检测
						String onlineDetectionUrl = info.onlineDetectionUrl;
						if (StringUtils.isNotEmpty(onlineDetectionUrl)) {
							// 如果有自定义url，直接检测
							checkServiceStatus(onlineDetectionUrl, info.getId(), info.getOffline());
							continue;
						} else {
							checkServiceStatus(info.getLinkPage(), info.getId(), info.getOffline());
							continue;
						}
					}else{
						// 跳过离线检测，直接增加计数
						if (rate != null) {
							rate.addSuccessCount();
						}
						continue;
					}
					}
				// Every other source type is probed at its link page as it is.
				checkServiceStatus(info.getLinkPage(), info.getId(), info.getOffline());
			}
		}
	}
	
	@Override
	public boolean cancel() {
		return super.cancel();
	}
	
	void checkServiceStatus(String linkPage,Integer serviceId, boolean oldOffline){
		// A blank link or a missing id returns before probing, so neither the stored flag nor the
		// rate counter changes.
		if(StringUtils.isBlank(linkPage) || serviceId == null) {
			return ;
		}
		
		updateOfflineStatus(linkPage, serviceId, oldOffline);
	}

	private void updateOfflineStatus(String linkPage, Integer id, boolean oldOffline) {
		// Starts true, so a service whose status did not change counts as a success; only the
		// return value of a database update can turn it false.
		AtomicBoolean updateResult = new AtomicBoolean(true);
		final boolean isUrlActive = urlChecker.isUrlActive(linkPage);
		// Only a change is written: offline and reachable clears the flag, online and unreachable
		// sets it, and the other two combinations touch no row.
		ActionOnCondition.of(oldOffline && isUrlActive).ifTrue(() -> {
			// 离线状态改为在线
			updateResult.set(serviceInfoComponent.updateOfflineById(id, false));
		});
		ActionOnCondition.of(!oldOffline && !isUrlActive).ifTrue(() -> {
			// 在线状态改为离线
			updateResult.set(serviceInfoComponent.updateOfflineById(id, true));
		});
		
		Optional.ofNullable(rate).ifPresent(rate -> {
			ActionOnCondition.of(updateResult.get()).ifTrue(rate ::addSuccessCount).orElse(rate ::addFailedCount);
		});
		
	}
	
}
