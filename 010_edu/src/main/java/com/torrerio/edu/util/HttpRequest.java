/*
 * Posts a UTF-8 JSON body through a new SSLClient on each call and turns every outcome into a
 * string: the body of a 200 reply, an empty string for any other status, or the CONNECT_EDU_FAILED
 * text when an exception occurs.
 */
package com.torrerio.edu.util;

import com.torrerio.edu.EduResultCode;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 访问服务类
 */
public class HttpRequest {

	/**
	 * 链接最大等待时间
	 */
	private int connectTimeout = 2000;

	/**
	 * 日志
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpRequest.class);

	/**
	 * 发起post请求
	 * @param url 服务地址
	 * @param request 请求内容
	 * @return 返回结果
	 */
	public String sendPost(String url, String request) {

		String result = "";

		HttpPost httpPost = new HttpPost(url);

		StringEntity entity = new StringEntity(request, "utf-8");
		entity.setContentType("application/json");
		httpPost.setEntity(entity);

		// The 2000 ms connectTimeout limits both the wait for a connection and the connect step.
		RequestConfig cofig = RequestConfig.custom()
				.setConnectionRequestTimeout(connectTimeout)
				.setConnectTimeout(connectTimeout)
				.build();
		httpPost.setConfig(cofig);

		SSLClient httpClient = null;

		try {

			httpClient = new SSLClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}

		}catch (Exception e) {
			// Callers detect failure by comparing against this exact text; the URL is logged to
			// show which server failed.
			result = EduResultCode.CONNECT_EDU_FAILED;
			
			LOGGER.error(e.getMessage() + " " + url);
		}finally {
			// The client is closed on success and on failure, and the null check covers a
			// constructor that throws.
			if (httpClient != null) {

				httpClient.close();
			}
		}

		return result;

	}

}
