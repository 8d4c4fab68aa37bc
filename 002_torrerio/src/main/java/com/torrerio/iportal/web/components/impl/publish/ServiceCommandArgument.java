/*
 * Carries what a service-publishing command needs: the publish parameters, the target server's
 * root and manager token, and optionally the monitor node that serves the data. When a node is
 * present it supplies the root and token, and it tells ServiceCommandBase whether to build a cloud
 * URL manager.
 */
package com.torrerio.iportal.web.components.impl.publish;

import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentBase;
import com.torrerio.server.config.MonitorNodeInfo;

public class ServiceCommandArgument extends ConstructiveArgumentBase {

	private PublishServiceParameter publishServiceParam;
	
	private String serverRoot;
	private String serverToken;
	private MonitorNodeInfo monitorNodeInfo;

	/**
	 * Leaves monitorNodeInfo null, so getServerSupportCloudNative reports false.
	 */
	@Deprecated
	public ServiceCommandArgument(PublishServiceParameter publishServiceParam,
														String serverRoot,
														String serverToken
														) {
		this.publishServiceParam = publishServiceParam;
		this.serverRoot = serverRoot;
		this.serverToken = serverToken;
	}

	/**
	 * monitorNodeInfo must be non-null, because address and managerToken are read straight from
	 * it; the field itself holds a new MonitorNodeInfo built from it.
	 */
	public ServiceCommandArgument(PublishServiceParameter publishServiceParam,
			MonitorNodeInfo monitorNodeInfo) {
		this.publishServiceParam = publishServiceParam;
		this.monitorNodeInfo = new MonitorNodeInfo(monitorNodeInfo);
		this.serverRoot = monitorNodeInfo.address;
		this.serverToken = monitorNodeInfo.managerToken;
	}

	/**
	 * Builds a new PublishServiceParameter and, when a node is present, a new MonitorNodeInfo
	 * through their copy constructors; the root and token strings are reused.
	 */
	public ServiceCommandArgument(ServiceCommandArgument arg) {
		super(arg);
		this.publishServiceParam = new PublishServiceParameter(
				arg.publishServiceParam);
		if (arg.monitorNodeInfo != null) {
			this.monitorNodeInfo = new MonitorNodeInfo(arg.monitorNodeInfo);
		}
		this.serverRoot = arg.serverRoot;
		this.serverToken = arg.serverToken;
	}

	public PublishServiceParameter getPublishServiceParameter() {
		return publishServiceParam;
	}
	
	public void setPublishServiceParameter(PublishServiceParameter publishParam) {
		this.publishServiceParam = publishParam;
	}
	
	public String getServerRoot() {
		return serverRoot;
	}
	
	public void setServerRoot(String serverRoot) {
		this.serverRoot = serverRoot;
	}

	public String getServerToken() {
		return serverToken;
	}
	

	public void setServerToken(String serverToken) {
		this.serverToken = serverToken;
	}

	/**
	 * @return 对应数据节点信息
	 */
	public MonitorNodeInfo getMonitorNodeInfo() {
		return monitorNodeInfo;
	}

	/**
	 * 数据节点是否支持云原生
	 */
	public boolean getServerSupportCloudNative() {
		// False whenever no node is attached, for example after the deprecated constructor.
		return this.monitorNodeInfo != null ? this.monitorNodeInfo.supportCloudNative : false;
	}
}
