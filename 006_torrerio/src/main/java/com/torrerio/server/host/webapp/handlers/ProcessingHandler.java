/*
 * Builds the distributed-analysis processing server from the server Config stored in the servlet
 * context, then routes requests to its processing service. init reads the settings, the Spark
 * cluster manager and the webapp host and port, and creates the server. It starts and publishes
 * the server only when the meta capabilities include DistributeAnalysis. handle passes each
 * request to the server's processing service, update pushes port or protocol changes into the
 * server's host info and the fields, and destroy disposes the server.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DefaultProcessingServer;
import com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.util.LicenseRequirement;
import com.torrerio.services.util.ServletContextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 分布式分析模块的处理Handler
 */
@LicenseRequirement("SPATIAL_PROCESSING")
public class ProcessingHandler extends AbstractHandler {
	/**
	 * Defaults used when the Config has no WebappHostInfo; applyHostInfos overwrites them before
	 * init builds the host info.
	 */
	private String protocol = "http";//默认是http
	private int port = 8090;
	//调度服务和计算服务
	private DistributeAnalystServer processingServer;

	@Override
	public void init(FilterConfig filterConfig) {
		Object configTmp = filterConfig.getServletContext().getAttribute("com.torrerio.serverconfig");
		// A missing attribute, or one of another type, gives a null config, which then yields a
		// null setting, a null writer and unchanged host defaults.
		Config config = configTmp instanceof Config ? (Config) configTmp : null;
		DistributeAnalysisSetting setting = config != null ? config.getProcessingSetting() : null;
		SparkServerManager clusterDeployer = getSparkServerManager(filterConfig);
		ConfigWriter configWriter = getConfigWriter(config);
		// Must run before the WebappHostInfo below is built, so the server gets the configured
		// port and protocol.
		this.applyHostInfos(config);
		WebappHostInfo hostInfo = new WebappHostInfo(protocol, port);
		processingServer = new DefaultProcessingServer(configWriter, hostInfo, setting, clusterDeployer);
		MetaInfoContainer metaInfoContainer = (MetaInfoContainer) ServletContextUtils.getAttribute(filterConfig.getServletContext(), "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer");
		//判断是否能够启用分布式分析模块
		if (metaInfoContainer.getMetaCapabilities().contains(MetaInfoContainer.MetaCapability.DistributeAnalysis)) {
			// Starting, publishing under two context keys and registering for Spark setting
			// updates all happen only with this capability. Otherwise the server exists but is not
			// started.
			processingServer.start();
			//要将对象置于ServletContext中
			filterConfig.getServletContext().setAttribute("com.torrerio.server.host.webapp.handlers.distributeanalyst.DistributeAnalystServer", processingServer);
			HandlerTools.installAttrToServletContext(processingServer, filterConfig.getServletContext(), "processingserver");
			if (null != clusterDeployer) {
				clusterDeployer.addSparkSettingUpdateListener(processingServer);
			}
		}
	}

	private SparkServerManager getSparkServerManager(FilterConfig filterConfig) {
		Object clusterDeployerTmp = filterConfig.getServletContext()
				.getAttribute("com.torrerio.services.cluster.api.SparkServerManager");
		return clusterDeployerTmp instanceof SparkServerManager ? (SparkServerManager)clusterDeployerTmp : null;
	}

	/**
	 * Later WebappHostInfo entries override earlier ones. The port is always taken, but the
	 * protocol switches only when the scheme is "https", so a later "http" entry never turns an
	 * earlier https back to http.
	 */
	private void applyHostInfos(Config config) {
		if (config == null) {
			return;
		}
		List<HostInfo> hostInfos = config.getHostInfos();
		if (hostInfos != null && !hostInfos.isEmpty()) {
			for (HostInfo info : hostInfos) {
				if (info instanceof WebappHostInfo) {
					this.port = ((WebappHostInfo) info).port;
					if (((WebappHostInfo) info).protocolScheme.equals("https")) {
						this.protocol = ((WebappHostInfo) info).protocolScheme;
					}
				}
			}
		}
	}
	protected ConfigWriter getConfigWriter(Config serverConfig) {
		return serverConfig != null ? serverConfig.getWriter() : null;
	}
	@Override
	public void handle(HttpServletRequest request,
	                   HttpServletResponse response) throws ServletException, IOException {
		boolean isFinish = false;
		// The service returns whether it served the request; only then is the request flagged as
		// handled.
		if (!isFinish && processingServer != null && processingServer.getProcessingService() != null) {
			isFinish = processingServer.getProcessingService().service(request, response);
		}
		if (isFinish) {
			setHandleFinished(request);
		}
	}

	@Override
	public void update(Map changedGlobalProperties) {
		if (processingServer != null) {
			// Values arrive as strings. A port key with a value sets needChangePort, while an
			// empty protocol string counts as no change.
			String portStr = (String) changedGlobalProperties.get("com.torrerio.server.host.webapp.port");
			String protocolStr = (String) changedGlobalProperties.get("com.torrerio.server.host.webapp.protocol");
			boolean needChangePort = portStr != null;
			boolean needChangeProtoco = !StringUtils.isEmpty(protocolStr);
			//修改过程：修改hostInfo对象，通知其他模块修改hostInfo对象，记录下修改后的信息
			// 关于需要注意的情况，比如修改了其中一个，之前一个也没有改；修改了其中的一个，值没有变；两个都修改，但是都没有变
			if (!needChangePort && !needChangeProtoco) {
				super.update(changedGlobalProperties);
				return;
			}
			// Missing values fall back to the current fields. Example: current http:8090 and a
			// change of only port "8090" give 8090 and http, equal to the current values, so
			// nothing is pushed to the server.
			int newPort = needChangePort ? Integer.valueOf(portStr) : this.port;
			String newProtocol = needChangeProtoco ? protocolStr : this.protocol;
			if (newPort == this.port && newProtocol.equals(this.protocol)) {
				super.update(changedGlobalProperties);
				return;
			}
			// The server is updated before the fields, so the fields keep their old values if
			// updateHostInfo throws.
			WebappHostInfo hostInfo = new WebappHostInfo(newProtocol, newPort);
			this.processingServer.updateHostInfo(hostInfo);
			this.protocol = newProtocol;
			this.port = newPort;
		}
		// The changes also reach the base class on the path where no server exists.
		super.update(changedGlobalProperties);

	}

	@Override
	public void destroy() {
		super.destroy();
		// The field is cleared after disposal, so a second destroy skips disposal.
		if (processingServer != null) {
			processingServer.dispose();
			processingServer = null;
		}
	}
}
