package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * What a worker process is started with. The master writes each field tagged with OptionKeyStr as
 * "-name value" on the worker's command line, and the worker reads them back into the same fields;
 * so those fields are Strings. jvmParam and workerOutFilePath stay on the master's side.
 */
public class WorkerStartParam implements Serializable {
	private static final long serialVersionUID = 1L;

	@OptionKeyStr(str = "workerId")
	public String workerId;

	@OptionKeyStr(str = "applicationXMLLocation")
	public String applicationXMLLocation;

	@OptionKeyStr(str = "iserverHome")
	public String iserverHome;

	@OptionKeyStr(str = "contextPath")
	public String contextPath;

	@OptionKeyStr(str = "baseUri")
	public String baseUri;

	@OptionKeyStr(str = "port")
	public String port;

	@OptionKeyStr(str = "remotePort")
	public String remotePort;

	@OptionKeyStr(str = "localIp")
	public String localIp;

	public JavaVMParam jvmParam;

	public String workerOutFilePath;

	public WorkerStartParam() {
	}

	/**
	 * Copies every field; the JVM parameters are copied too, not shared.
	 */
	public WorkerStartParam(WorkerStartParam other) {
		this.workerId = other.workerId;
		this.applicationXMLLocation = other.applicationXMLLocation;
		this.iserverHome = other.iserverHome;
		this.contextPath = other.contextPath;
		this.baseUri = other.baseUri;
		this.port = other.port;
		this.remotePort = other.remotePort;
		this.localIp = other.localIp;
		this.jvmParam = other.jvmParam == null ? null : new JavaVMParam(other.jvmParam);
		this.workerOutFilePath = other.workerOutFilePath;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
