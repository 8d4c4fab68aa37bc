/*
 * Base for commands that publish services from a ServiceCommandArgument. The constructor unpacks
 * the publish data, the service list, the server root and token, and builds the URL managers that
 * subclasses use for remote calls. The other helpers create or update per-service check info,
 * translate connection failures into check statuses, and decide whether a requested service must
 * be published from binary storage. Check info is created lazily on the PublishService entries and
 * then mutated in place, so later calls see the same instances.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckMsgType;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishData;
import com.torrerio.iportal.web.commontypes.PublishService;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.components.impl.DataStatusChecker;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.commandset.command.Command;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.UrlManager;
import com.torrerio.server.config.MonitorNodeInfo;

import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ServiceCommandBase implements Command {

	protected ServiceCommandArgument arg;
	
	protected PublishServiceParameter publishServiceParam;
	protected PublishData publishData;
	
	protected List<PublishService> services;
	
	protected String serverRoot;
	protected String serverToken;
	
	protected UrlManager urlManager;
	protected CloudUrlManager cloudUrlManager;
	
	/**
	 * publishServiceParam must be non-null, since its data and services are read at once.
	 * cloudUrlManager is built only for cloud-native nodes and stays null otherwise.
	 */
	public ServiceCommandBase(ServiceCommandArgument arg) {
		this.arg = arg;
		this.publishServiceParam = arg.getPublishServiceParameter();
		this.publishData = publishServiceParam.data;
		this.services = publishServiceParam.services;
		this.serverRoot = arg.getServerRoot();
		this.serverToken = arg.getServerToken();
		this.urlManager = new UrlManager(serverRoot, serverToken);
		if (arg.getServerSupportCloudNative()) {
			MonitorNodeInfo monitorNodeInfo = arg.getMonitorNodeInfo();
			this.cloudUrlManager = new CloudUrlManager(monitorNodeInfo);
		}

	}
	
	/**
	 * Returns the check info of the first service whose type matches. On first use it creates that
	 * info with SUCCESS status plus the data's MD5 and type, and stores it on the service. It
	 * returns null when no service has this type.
	 */
	protected DataItemServiceCheckInfo initServiceCheckInfoByServicType(DataServiceType serviceType){
		DataItemServiceCheckInfo info = null;
		for (PublishService service : services) {
			if (serviceType == service.serviceType) {
				if (service.serviceCheckInfo == null) {
					info = new DataItemServiceCheckInfo();
					info.MD5 = publishData.md5;
					info.serviceType = serviceType;
					info.dataType = publishData.dataType;
					info.checkStatus = DataCheckStatus.SUCCESS;
					service.serviceCheckInfo = info;
				}else {
					info = service.serviceCheckInfo;
				}
				break;
			}
		}
		return info;
	}

	/**
	 * Delegates to DataStatusChecker, with FAILED and FATALERROR as the statuses that count as
	 * failure.
	 */
	protected boolean isCheckStatusFailed(DataItemServiceCheckInfo serviceCheckInfo){
		return DataStatusChecker.isServiceCheckStatusExpected(
				publishData.dataCheckInfo, serviceCheckInfo, 
				Lists.newArrayList(DataCheckStatus.FAILED,DataCheckStatus.FATALERROR));
	}

	/**
	 * 若iServer请求返回连接失败的状态码，需对数据检查信息进行封装。
	 * @param serviceCheckInfo 发布服务更新所需的数据检查信息
	 * @param responseInfo 从iServer返回的结果信息
	 * @return 被异常状态码封装后的数据检查信息
	 */
	protected DataItemServiceCheckInfo wrapCheckInfoWithAbnormalStatusCode(
			DataItemServiceCheckInfo serviceCheckInfo, RemoteIserverResponseInfo responseInfo){
		// A refused connection becomes UNCHECKED with the invalid-server message, and a reset
		// becomes FATALERROR with the connecting-failed message. Any other code leaves the info
		// untouched.
		if(responseInfo.getStatusCode() == RemoteIserverResponseInfo
				.ConnectionFailedStatusCode.CONNECTION_REFUSED.getCode()){
			serviceCheckInfo.checkStatus = DataCheckStatus.UNCHECKED;
			serviceCheckInfo.checkMsg = DataItemServiceCheckMsgType
					.SERVICE_CHECK_FAILED_WITH_INVALID_ISERVER.name();
		}else if(responseInfo.getStatusCode() == RemoteIserverResponseInfo
				.ConnectionFailedStatusCode.CONNECTION_RESET.getCode()){
			serviceCheckInfo.checkStatus = DataCheckStatus.FATALERROR;
			serviceCheckInfo.checkMsg = DataItemServiceCheckMsgType
					.SERVICE_CHECK_FAILED_WITH_CONNECTING_FAILED.name();
		}
		return serviceCheckInfo;
	}

	/**
	 * A null info or a null status makes this a no-op; a null message keeps the existing one.
	 */
	protected void updateCheckInfo(DataItemServiceCheckInfo checkInfo, DataCheckStatus newCheckStatus, String newCheckMsg) {
		if (null == checkInfo || null == newCheckStatus) {
			return;
		}
		checkInfo.checkStatus = newCheckStatus;
		if (null != newCheckMsg) {
			checkInfo.checkMsg = newCheckMsg;
		}
	}

	/**
	 * Blank input yields null. Otherwise the decoded bytes become a String in the platform default
	 * charset; Base64.getDecoder throws IllegalArgumentException on malformed input.
	 */
	protected String decodeBase64(String encodeStr){
		String decoded = null;
		if(StringUtils.isBlank(encodeStr)){
			return decoded;
		}
		byte[] bytes = Base64.getDecoder().decode(encodeStr);
		decoded = new String(bytes);
		return decoded;
	}

	/**
	 * True if any requested service needs binary storage. The guard reads services through arg,
	 * but the stream walks the services field captured in the constructor.
	 */
	protected boolean needPublishServiceUsingBinaryStorage() {
		if (this.arg == null || this.arg.getPublishServiceParameter() == null
				|| this.arg.getPublishServiceParameter().services == null) {
			return false;
		}
		DataItem.DataItemType dataType = this.arg.getPublishServiceParameter().data.dataType;
		boolean isSuperMapOl = false;
		IportalSettingManager settingManager = IportalSettingManager
				.getInstance();
		if (settingManager != null) {
			isSuperMapOl = SupermapOnlineUtil.isSuperMapOL(settingManager.getIportalSetting());
		}
		// The lambda needs an effectively final value, and isSuperMapOl is reassigned above, hence
		// this copy.
		final boolean isOl = isSuperMapOl;
		return services.stream().anyMatch(
				e -> isUseBinaryStorage(e, dataType, isOl));
	}

	/**
	 * The same test for a single service. It returns false when arg or its service list is
	 * missing, even if the service itself would qualify.
	 */
	protected boolean needPublishServiceUsingBinaryStorage(PublishService service) {
		if (this.arg == null || this.arg.getPublishServiceParameter() == null
				|| this.arg.getPublishServiceParameter().services == null) {
			return false;
		}
		DataItem.DataItemType dataType = this.arg.getPublishServiceParameter().data.dataType;
		boolean isSuperMapOl = false;
		IportalSettingManager settingManager = IportalSettingManager
				.getInstance();
		if (settingManager != null) {
			isSuperMapOl = SupermapOnlineUtil.isSuperMapOL(settingManager.getIportalSetting());
		}
		return isUseBinaryStorage(service, dataType, isSuperMapOl);
	}

	/**
	 * True for any of the ten listed service types whatever the data type, or for WORKSPACE data
	 * when isOl is set. Example: a WFS200 service on UDB data gives true, while a service type
	 * outside the list on WORKSPACE data gives true only when isOl is set.
	 */
	protected boolean isUseBinaryStorage(PublishService service, DataItem.DataItemType dataType,
			boolean isOl) {

		return DataServiceType.RESTREALSPACE.equals(service.serviceType) ||
				DataServiceType.WMS111.equals(service.serviceType) ||
				DataServiceType.WMS130.equals(service.serviceType) ||
				DataServiceType.WMTS100.equals(service.serviceType) ||
				DataServiceType.WMTSCHINA.equals(service.serviceType) ||
				DataServiceType.WFS100.equals(service.serviceType) ||
				DataServiceType.WFS200.equals(service.serviceType) ||
				DataServiceType.RESTJSR_VECTORTILE.equals(service.serviceType) ||
				DataServiceType.RESTTRANSPORTATIONANALYST.equals(service.serviceType) ||
				DataServiceType.REST_NETWORKANALYST3D.equals(service.serviceType) ||
				(isOl && DataItem.DataItemType.WORKSPACE.equals(dataType));
	}

}
