/*
 * Sends one HTTP request to a remote server and reports the result through an optional listener.
 * execute moves a "jwt" query parameter out of the URL into a Bearer authorization header, or sets
 * a fixed Referer header when there is none. It then builds the request with createHttpUriRequest
 * and runs it with a connect timeout taken from the portal settings. The status and UTF-8 body are
 * captured into a RemoteIserverResponseInfo, failures are logged, and onComplete notifies the
 * listener. executeAsync does the same work on a new thread.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.RemoteIServerListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

public class RemoteIserverMessenger  {
	/**
	 * This fixed Referer is sent on every request whose URL carries no jwt.
	 */
	private static final String proxyUrl = "http://www.referer-host.example:8090/@_proxy";
	private final static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(DataPublisherImpl.class, resourceManager);

	/**
	 * 发送请求，如果请求成功，调用 listenrt.onRemoteServiceCompleted，否则调用
	 * listener.onRemoteServiceFailed()
	 *
	 * @param remoteIserverUrl
	 * @param requestContent
	 * @param httpMethod
	 * @param listener
	 */
	public void executeAsync(String remoteIserverUrl, Object requestContent, String httpMethod, RemoteIServerListener listener) {
		// Each call starts its own thread and returns at once; the result reaches the caller only
		// through the listener.
		new AsyncExecuteThread(remoteIserverUrl,requestContent,httpMethod,listener).start();
	}

   public RemoteIserverResponseInfo execute(String remoteIserverUrl, Object requestContent, String httpMethod){
	  // Runs without a listener, so the returned info is the only result.
	  return   execute(remoteIserverUrl,requestContent,httpMethod,null);
   }


	public RemoteIserverResponseInfo execute(String remoteIserverUrl, Object requestContent, String httpMethod, RemoteIServerListener listener) {
		// When a jwt is present, the whole query string is swapped textually for the version
		// without the jwt parameter. StringUtils.replace changes every place that text occurs in
		// the URL.
		String jwt = UrlTool.getParamValueFromUrl(remoteIserverUrl, "jwt");
		String finalUrl = remoteIserverUrl;
		try {
			if (StringUtils.isNotBlank(jwt)) {
				URL url = new URL(remoteIserverUrl);
				String queryString = url.getQuery();
				String updateQueryString = UrlTool.removeQueryStringParam(queryString, "jwt");
				finalUrl = StringUtils.replace(remoteIserverUrl, queryString, updateQueryString);
			}
		} catch (MalformedURLException e1) {
			logger.warn(e1.getMessage(),e1);
		}
		HttpUriRequest msg = createHttpUriRequest(finalUrl, requestContent, httpMethod);
		if (StringUtils.isBlank(jwt)) {
			msg.setHeader("Referer", proxyUrl);
		} else {
			msg.setHeader("authorization", "Bearer " + jwt);
		}
		// 10000 is used as the timeout when no setting manager instance exists.
		int time = 10000;
		if (IportalSettingManager.getInstance() != null) {
			time = IportalSettingManager.getInstance().getInnerRequestConfigHostedServerConnectTimeout();
		}
		HttpClient httpClient = UrlTool.getHttpClient(time);
		HttpResponse response = null;
		RemoteIserverResponseInfo iserverResponseInfo = new RemoteIserverResponseInfo();
		try {
			response = httpClient.execute(msg);
			iserverResponseInfo.setStatusCode(response.getStatusLine().getStatusCode());
			HttpEntity responseEntity = response.getEntity();
			// A response without an entity leaves the stored body null.
			iserverResponseInfo.setResponseEntity(responseEntity == null ? null : EntityUtils.toString(responseEntity, StandardCharsets.UTF_8));
			// the url without the jwt parameter is logged
			logRequestFailure(iserverResponseInfo, finalUrl, requestContent, httpMethod);
		} catch (ClientProtocolException e) {
			// A protocol error leaves the status code unset in the returned info.
			logger.warn(e.getMessage(),e);
		} catch (IOException e) {
			logger.warn(e.getMessage(),e);
			// Only I/O errors whose message contains "Connection reset" or "Connection refused"
			// get a dedicated status code; other I/O errors leave it unset.
			if (StringUtils.contains(e.getMessage(), "Connection reset")) {
				iserverResponseInfo.setStatusCode(RemoteIserverResponseInfo.ConnectionFailedStatusCode.CONNECTION_RESET.getCode());
			} else if (StringUtils.contains(e.getMessage(), "Connection refused")) {
				iserverResponseInfo.setStatusCode(RemoteIserverResponseInfo.ConnectionFailedStatusCode.CONNECTION_REFUSED.getCode());
			}
		} finally {
			// The client and response are closed even when execution throws.
			HttpClientUtils.closeQuietly(httpClient);
			HttpClientUtils.closeQuietly(response);
		}

		// The listener is called on the thread running execute, which is the worker thread for
		// executeAsync.
		onComplete(iserverResponseInfo, listener);
		return iserverResponseInfo;
	}

	private void logRequestFailure(RemoteIserverResponseInfo responseInfo, String requestUrl, Object requestEntity, String method) {
		// Nothing is logged for responses that isStatusOK accepts.
		if (!responseInfo.isStatusOK()) {
			logger.info("Request url is {}. HttpMethod is {}. Response is {}", requestUrl, method, responseInfo.getResponseEntity());
			// The body is logged only for POST or PUT with non-HttpEntity content. Strings are
			// logged as given, and other objects are serialized to JSON.
			if (!(requestEntity instanceof HttpEntity) && ("POST".equals(method) || "PUT".equals(method))) {
				String entity = null;
				if (requestEntity instanceof String) {
					entity = StringUtils.join(requestEntity);
				} else {
					entity = JSON.toJSONString(requestEntity);
				}
				logger.info("Request entity is {}.", entity);
			}
		}
	}

	/**
	 * 构造{@link org.apache.http.client.methods.HttpUriRequest}
	 *
	 * @param uri
	 * @param requestContent
	 * @param httpMethod
	 * @return
	 */
	public static HttpUriRequest createHttpUriRequest(String uri, Object requestContent, String httpMethod) {
		HttpUriRequest msg = null;
		// The URL is encoded with UTF-8 before any request object is built.
		uri = Tool.encodeURLWithUTF8(uri);
		// Method matching is case-sensitive: POST and PUT carry a body, DELETE has none, and
		// anything else, including null or "post", becomes GET.
		if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
			HttpEntityEnclosingRequestBase post = null;
			if ("POST".equals(httpMethod)) {
				post = new HttpPost(uri);
			} else {
				post = new HttpPut(uri);
			}
			HttpEntity httpEntity;
			// An HttpEntity is sent unchanged. A String is sent as JSON text, and any other object
			// is serialized with fastjson, both with a JSON content type.
			if (requestContent instanceof HttpEntity) {
				httpEntity = (HttpEntity) requestContent;
			} else {
				EntityBuilder entityBuilder = null;
				if (requestContent instanceof String) {
					entityBuilder = EntityBuilder.create().setText((String) requestContent).setContentType(ContentType.APPLICATION_JSON);
				} else {
					entityBuilder = EntityBuilder.create().setText(JSON.toJSONString(requestContent)).setContentType(ContentType.APPLICATION_JSON);
				}
				httpEntity = entityBuilder.build();
			}
			post.setEntity(httpEntity);
			msg = (HttpUriRequest) post;
		} else if ("DELETE".equals(httpMethod)) {
			msg = (HttpUriRequest) new HttpDelete(uri);
		} else {
			msg = (HttpUriRequest) new HttpGet(uri);
		}
		return msg;
	}

	protected void onComplete(RemoteIserverResponseInfo iserverResponseInfo, RemoteIServerListener listener) {
		// Without a listener the response is only returned, not reported.
		if (null == listener) {
			return;
		}

		if (iserverResponseInfo.isStatusOK()) {
			listener.onRemoteServiceCompleted(iserverResponseInfo);
		} else {
			// If the failure callback or the JSON serialization throws, the listener gets a second
			// failure call with null.
			try {
				listener.onRemoteServiceFailed(iserverResponseInfo);
				String response = JSON.toJSONString(iserverResponseInfo);
				logger.warn("Remote iserver messager connect failed: {}", response);
			} catch (Exception e) {
				listener.onRemoteServiceFailed(null);
				logger.warn(e.getMessage(), e);
			}
		}

	}

  /**
   * Runs the enclosing messenger's execute, so results flow to the listener exactly as in the
   * synchronous call.
   */
  class AsyncExecuteThread extends Thread {
	  private RemoteIserverMessenger messenger;
	  private String remoteIserverUrl;
	  private Object requestEntity;
	  private String method;
	  private RemoteIServerListener listener;
	  public AsyncExecuteThread(String remoteIserverUrl,Object requestEntity, String method, RemoteIServerListener listener) {
		  messenger = RemoteIserverMessenger.this;
		  this.requestEntity = requestEntity;
		  this.listener = listener;
		  this.remoteIserverUrl = remoteIserverUrl;
		  this.method = method;
	  }

	  @Override
	  public void run() {
		  messenger.execute(remoteIserverUrl,requestEntity,method,listener);
	  }
  }

}
