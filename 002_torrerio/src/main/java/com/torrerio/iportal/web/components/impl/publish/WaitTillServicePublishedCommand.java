/*
 * Waits for each published service to finish starting on the remote server. excute loops over the
 * services until completedServices holds all of them. Unpublished services count as complete at
 * once, and each pending service is polled through a strategy chosen once from cloud-native
 * support. A failed status or a timeout is recorded in the service's serviceCheckInfo as FAILED
 * and the service is marked complete, so this command itself never throws for a failed service.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.commandset.argument.Constructure;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@Constructure(constructiveClass = ServiceCommandArgument.class)
public class WaitTillServicePublishedCommand extends ServiceCommandBase {
	private static ResourceManager iportalResources = new ResourceManager(IPortalResource.class);
	private static final ResourceManager publisherResources = new ResourceManager(PublisherResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(WaitTillServicePublishedCommand.class,
			publisherResources);
	private final RemoteIserverMessenger messenger;
	/**
	 * One deadline of 600000 ms, ten minutes, measured from a single start time shared by all
	 * services.
	 */
	private int maxWaitMilli = 600 * 1000; // ms
	/**
	 * Services that have completed. excute stops once this set holds every service.
	 */
	private Set<PublishService> completedServices = null;

	/**
	 * @param arg
	 *            构造器参数
	 */
	public WaitTillServicePublishedCommand(ServiceCommandArgument arg) {
		super(arg);
		this.messenger = arg.getComponent(RemoteIserverMessenger.class);
	}

	public void setMaxWaitMilli(int maxWaitMilli) {
		this.maxWaitMilli = maxWaitMilli;
	}

	@Override
	public void excute() {
		// Rebuilt on each excute, so a rerun starts with no service counted as complete.
		completedServices = new HashSet<PublishService>();
		long startTime = System.currentTimeMillis();
		WaitServicePublishedStrategy strategy = chooseStrategy();
		// An empty services list skips the loop entirely.
		while (completedServices.size() < this.services.size()) {
			for (PublishService service : services) {
				if (!service.published) {
					completedServices.add(service);
					continue;
				}
				if (completedServices.contains(service)) {
					continue;
				}
				waitForService(service, startTime, strategy);
			}
		}
	}

	/**
	 * A null status (no OK reply) or INITIALIZING keeps the service pending. OK or FAILED marks it
	 * complete, and FAILED also records the failure.
	 */
	private void waitForService(PublishService service, long startTime, WaitServicePublishedStrategy strategy) {
		ServiceStatus status = strategy.getServiceStatus(service);
		if (status != null && status != ServiceStatus.INITIALIZING) {
			if (status.equals(ServiceStatus.FAILED)) {
				service.serviceCheckInfo.checkStatus = DataCheckStatus.FAILED;
				service.serviceCheckInfo.checkMsg = DataItemServiceCheckMsgType.SERVICE_CHECK_FAILED_WITH_PUBLISH_FAILED.name();
			}
			completedServices.add(service);
		}
		// Once more than maxWaitMilli has passed since excute began, the service is logged with
		// the limit in seconds (e.g. 600), marked failed and counted as complete.
		if ((System.currentTimeMillis() - startTime) > maxWaitMilli) {
			logger.error(publisherResources.getMessage(PublisherResource.PUBLISHER_SERVICE_INITIALIZED_FAILED,
					maxWaitMilli / 1000, service.serviceId));
			service.serviceCheckInfo.checkStatus = DataCheckStatus.FAILED;
			service.serviceCheckInfo.checkMsg = DataItemServiceCheckMsgType.SERVICE_CHECK_FAILED_WITH_PUBLISH_FAILED.name();
			completedServices.add(service);
		}
		try {
			// A 500 ms pause follows each poll, so a round over n pending services takes at least
			// n × 500 ms.
			TimeUnit.MILLISECONDS.sleep(500);
		} catch (InterruptedException e) {
			logger.error("waiting publish command is interrupted。" + "serviceId=" + service.serviceId, e);
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void undo() {
	}

	public interface WaitServicePublishedStrategy {
		ServiceStatus getServiceStatus(PublishService service);
	}

	private WaitServicePublishedStrategy chooseStrategy() {
		if (this.arg.getServerSupportCloudNative()) {
			return new CloudWSPStrategy();
		} else {
			return new DefaultWSPStrategy();
		}
	}

	public class DefaultWSPStrategy implements WaitServicePublishedStrategy {

		@Override
		public ServiceStatus getServiceStatus(PublishService service) {
			ServiceStatus status = null;
			String serviceId = service.serviceId;
			String getServiceUrl = urlManager.getServiceManagerUrl(serviceId);
			RemoteIserverResponseInfo response = messenger.execute(getServiceUrl, null, "GET");
			// A non-OK reply leaves status null, which waitForService treats as still pending.
			if (response.isStatusOK()) {
				JSONObject instance = JSON.parseObject(response.getResponseEntity());
				try {
					// Reads the status of the first entry in "instances". A missing field, an empty
					// array or an unknown status is reported as FAILED.
					JSONArray array = JSON.parseArray(instance.get("instances").toString());
					JSONObject instanceJsonObject = JSON.parseObject(array.get(0).toString());
					status = ServiceStatus.valueOf(instanceJsonObject.get("status").toString());
				} catch (NullPointerException | IndexOutOfBoundsException | IllegalArgumentException e) {
					logger.warn(iportalResources.getMessage(IPortalResource.IPORTALSERVICERESOURCE_QUERY_SERVICESTATUS_FAIL_CANNOT_ANALYSIS_RESULT) + response.getResponseEntity(), e);
					status = ServiceStatus.FAILED;
				}
			}
			return status;
		}

	}

	public class CloudWSPStrategy implements WaitServicePublishedStrategy {

		@Override
		public ServiceStatus getServiceStatus(PublishService service) {
			RemoteIserverResponseInfo response = null;
			ServiceStatus status = null;
			String url = null;
			// The instance URL depends on the service type: WMS/WFS use the suffixed form, WMTS100
			// the form without a suffix, WMTSCHINA the same with "wmts-china", three types the
			// restjsr URL, and all others the REST URL.
			switch (service.serviceType) {
			case WMS111:
			case WMS130:
			case WFS100:
			case WFS200:
				url = cloudUrlManager.getInstanceUrlByServiceType(service.serviceId,
						service.serviceType.toString());
				break;
			case WMTS100:
				url = cloudUrlManager.getInstanceUrlByServiceTypeNoSuffix(service.serviceId,
						service.serviceType.toString());
				break;
			case WMTSCHINA:
				url = cloudUrlManager.getInstanceUrlByServiceTypeNoSuffix(service.serviceId, "wmts-china");
				break;
			case RESTSPATIALANALYST:
			case RESTJSR_VECTORTILE:
			case IMAGESERVICE:
				url = cloudUrlManager.getRestjsrInstanceUrl(service.serviceId);
				break;
			default:
				url = cloudUrlManager.getRestInstanceUrl(service.serviceId);
				break;
			}
			response = messenger.execute(url, null, "GET");
			// This strategy never reports FAILED, so a broken cloud service ends only through the
			// timeout.
			if (response.isStatusOK() && StringUtils.isNotBlank(response.getResponseEntity())) {
				status = ServiceStatus.OK;
				return status;
			}
			status = ServiceStatus.INITIALIZING;
			return status;
		}
	}

	/**
	 * Only used inside this class. The default strategy maps the remote "status" text onto these
	 * names with valueOf.
	 */
	private enum ServiceStatus {
		OK, INITIALIZING, FAILED;
	}

}
