/*
 * Requests an education license in two rounds of HTTP POSTs: it first asks the configured server
 * for license-server addresses, then posts this machine's product id, version, MAC and host name
 * as JSON to each address in turn. Problems come back in the returned result's message, not as
 * exceptions; HttpRequest reports a broken connection as the CONNECT_EDU_FAILED text compared
 * here.
 */
package com.torrerio.edu;

import com.google.gson.Gson;
import com.torrerio.edu.util.HttpRequest;
import com.torrerio.edu.util.SystemInfo;

import java.util.List;

/**
 * 高校版申请函数
 */
public class EduLicenseService {

	/**
	 * 高校版申请服务器列表url
	 */
	private final String urlEduServerIp = "/edu/api/v1/external/eduServer";

	/**
	 * 高校版许可文件申请url
	 */
	private final String urlEnd = "/edu/api/v1/external/licenseFile";

	/**
	 * json转换工具
	 */
	private Gson gson = new Gson();

	/**
	 * 发送网络请求服务类
	 */
	private HttpRequest httpRequest = new HttpRequest();

	/**
	 * 设置网络请求服务类
	 * @param httpRequest 网络请求服务类
	 */
	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
}

	/**
	 * 申请高校版许可
	 *
	 * @param param 申请许可参数
	 * @return 申请结果
	 */
	public EduLicenseResult apply(EduLicenseParam param) {

		EduLicenseResult result = new EduLicenseResult();
		
		SystemInfo systemInfo = SystemInfo.getSystemInfo();

		if (param.getUrl() == null || param.getProductType() == null || param.getVersion() == null) {
			
			if (param.getUrl() == null) {
				
				// 申请地址为空
				result.setMessage(EduResultCode.NO_URL);
			}
			return result;
			
		}else if (systemInfo == null) {

			// 未获取到系统信息
			result.setMessage(EduResultCode.NO_SYSTEMINFO);
			return result;
		}
		
		// An empty body is posted. An empty reply, which covers a non-200 status, ends the call
		// with no message set.
		String ipResult = httpRequest.sendPost(param.getUrl() + urlEduServerIp, "");
		
		if (EduResultCode.CONNECT_EDU_FAILED.equals(ipResult)) {
			
			result.setMessage(EduResultCode.CONNECT_EDU_FAILED);
			return result;
			
		}else if (ipResult == null || ipResult.isEmpty()) {
			
			// 无可用service地址
			return result;
		}

		EduIpsResult resultIps = gson.fromJson(ipResult, EduIpsResult.class);
		List<String> ips = resultIps.getIps();

		if (ips == null || ips.isEmpty()) {
			
			return result;
		}

		EduLicenseInfo info = new EduLicenseInfo();
		// 赋值请求参数
		info.setProductId(param.getProductType().getId());
		info.setVersion(param.getVersion().getName());
		info.setMac(systemInfo.getMac());
		info.setHostName(systemInfo.getName());

		// java对象转json
		String json = gson.toJson(info, EduLicenseInfo.class);

		// Addresses are tried in order. A connection failure records CONNECT_EDU_FAILED and moves
		// on, and the first non-empty reply replaces result and is returned. With [a, b], where a
		// is unreachable and b answers, b's parsed reply is returned; if both fail, result keeps
		// the failure message.
		for (int i = 0; i < ips.size(); i++) {

			String urlRoot = ips.get(i);

			String response = httpRequest.sendPost(urlRoot + urlEnd, json);
			
			if (EduResultCode.CONNECT_EDU_FAILED.equals(response)) {
				
				result.setMessage(EduResultCode.CONNECT_EDU_FAILED);
			}else if (response != null && !response.isEmpty()) {
				
				result = gson.fromJson(response, EduLicenseResult.class);
				return result;
				
			}
		}
		return result;
	}
}
