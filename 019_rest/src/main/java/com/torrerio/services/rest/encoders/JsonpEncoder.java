/*
 * Wraps JSON output in a JSONP callback call of the form name(content,status). On the Restlet
 * path, setCallBack and setStatus store the callback name and status code per thread.
 * toRepresentation captures both into a JsonpRepresentation, which builds the text only when its
 * stream is read. On the JAX-RS path the callback comes from the request's callback query
 * parameter, and JsonEncoder's normalization is reused. toFormatedString is overridden so that
 * both paths share buildJsonpText.
 */
package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StreamRepresentation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * JSONP资源的编码器。该编码器负责将java对象编码为JSONP编码的Representation。
 * <p>
 * 该编码器的上级编码器为{@link JsonEncoder}，因此{@link JsonEncoder}支持编码的数据类型，该编码器也支持。
 */
@Provider
@Produces("application/jsonp")
public class JsonpEncoder extends JsonEncoder implements MessageBodyWriter<Object>{
	/**
	 * Kept per thread so that concurrent requests on one shared encoder don't see each other's
	 * callback name. It must be set before toRepresentation, because buildJsonpText rejects a null
	 * name.
	 */
	private ThreadLocal<String> callBack = new ThreadLocal<>();
	/**
	 * 国际化资源管理器。
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	/**
	 * 日志记录器工厂。
	 */
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	/**
	 * 日志记录器。
	 */
	private static LocLogger logger = loggerFactory.getLocLogger(JsonpEncoder.class);

	private static ResourceManager resourceManager = new ResourceManager("resource/rest");
	private HttpServletRequest request;

	/**
	 * Per-thread status code, appended as the second JSONP argument; an unset value reads as 0.
	 */
	private ThreadLocal<Integer> threadStatusCode = new ThreadLocal<>();
	public static final String defaultCallBack = "callBack"; // 回调函数名无效时使用的默认值

	/**
	 * 构造方法。
	 */
	public JsonpEncoder() {
	}

	/**
	 * The request is kept for getCallBackForRequest, which the JAX-RS path reaches through
	 * toFormatedString.
	 */
	public JsonpEncoder( @Context HttpServletRequest request) {
		this.request = request;
	}

	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
		supportedMediaTypes.add(new MediaType("application/jsonp"));
		return supportedMediaTypes;
	}

	/**
	 * 获取当前线程的回调函数名
	 * 
	 * @return 回调函数名
	 */
	public String getCallBack() {
		return callBack.get() ;
	}

	/**
	 * 设置当前线程的回调函数名
	 * 
	 * @param callBack
	 *            回调函数名
	 */
	public void setCallBack(String callBack) {
		this.callBack.set(callBack);
	}

	/**
	 * 判断回调函数名是否有效
	 * 
	 * @param callBack
	 *            回调函数名
	 * @return 有效返回 true
	 */
	public static boolean isCallBackValid(String callBack) {
		// Accepts a dotted name such as app.handlers_1, or a name followed by one bracketed key
		// with optional quotes, such as cb['done']. A name with any other character, such as a
		// parenthesis or a space, is rejected.
		return callBack != null && (callBack.matches("^[0-9a-zA-Z_.]+$") || callBack.matches("^[0-9a-zA-Z_.]+\\[['\"]*[0-9a-zA-Z_.]+['\"]*\\]$"));
	}

	/**
	 * 把java对象编码为Representation对象的方法。
	 * 
	 * @param mediaType
	 *            输出媒体类型。
	 * @param resourceObj
	 *            输出的java对象。
	 * @return 编码得到的Reprsentation对象。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object resourceObj) {
		JsonpRepresentation representation = null;
		if (resourceObj != null && isEncodeAllow(mediaType)) {
			Object formatedObj = toFormatedObject(resourceObj);
			if(null != formatedObj) {
				// The callback and status are read from the thread locals now, while the request
				// thread is current, because the text is built later when the stream is read.
				representation = new JsonpRepresentation(formatedObj, callBack.get(), getThreadStatusCode(), mediaType);
			}
		}
		return representation;
	}

	public static class JsonpRepresentation extends StreamRepresentation {
		private Object innerValue;

		private String callBack;

		private int statusCode;

		public JsonpRepresentation(Object innerValue, String callBack, int statusCode, MediaType mediaType) {
			super(mediaType);
			this.innerValue = innerValue;
			this.callBack = callBack;
			this.statusCode = statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		public InputStream getStream() throws IOException {
			// The text is rebuilt on each call, so a status changed through setStatusCode after
			// construction appears in the output.
			String jsonPText = buildJsonpText(callBack,innerValue,statusCode);
			if (jsonPText == null) {
				return null;
			}
			// Encodes with the representation's character set, or with UTF-8 when none is set.
			Charset charset = this.getCharacterSet() == null ? Charset.forName("UTF-8") : this.getCharacterSet().toCharset();
			InputStream result = new ByteArrayInputStream(jsonPText.getBytes(charset));
			return result;
		}

		public void write(OutputStream outputStream) throws IOException {
			IOUtils.copy(getStream(), outputStream);
		}

	}

	/**
	 * 生成 JSONP 文本，格式为 callBack(内容,状态码)。回调函数名无效时输出错误信息。
	 * 
	 * @param callBack
	 *            回调函数名，不能为 null
	 * @param jsonp
	 *            输出内容
	 * @param statusCode
	 *            状态码
	 * @return JSONP 文本
	 */
	private static String buildJsonpText(String callBack, Object jsonp,int statusCode) {
		String jsonPText = null;
		if (callBack == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("JsonpEncoder.getJsonpText.argument.callBack.null"));
		}
		// An invalid name does not fail the request. The content is replaced by a failed
		// MethodResult carrying a 400 error, and the callback name falls back to defaultCallBack.
		if(!isCallBackValid(callBack)){
			MethodResult scrollResult = new MethodResult();
			HttpError httpError = new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), resourceManager.getMessage("JsonpEncoder.callbackInvalid"));
			scrollResult.setSucceed(false);
			scrollResult.setError(httpError);
			jsonp = JsonConverter.toJson(scrollResult);
			callBack = defaultCallBack;
		}
		if (jsonp instanceof JSONArray) {
			jsonPText = ((JSONArray) jsonp).toString();
		}

		if (jsonPText == null) {
			if (jsonp instanceof JSONObject) {
				jsonPText = ((JSONObject) jsonp).toString();
			} else if (jsonp instanceof String) {
				String temp = (String) jsonp;
				// A string that already starts with a call to the callback is treated as wrapped and
				// returned unchanged.
				if(temp.startsWith(callBack + "(")){
					// Such a string is returned without the status argument appended below.
					return temp;
				}
				jsonPText = jsonp.toString();
				// A string that looks like a JSON object or array is emitted raw. Any other string
				// is quoted as a JSON string literal, so hello becomes "hello".
				if((jsonPText.startsWith("{") && jsonPText.endsWith("}"))|| (jsonPText.startsWith("[") && jsonPText.endsWith("]"))){
				} else {
					jsonPText = JSONObject.quote(jsonPText);
				}
			} else {
				jsonPText = jsonp.toString();
			}
		}

		if (jsonPText!= null) {
			// For example, callback cb, content {"a":1} and status 200 give cb({"a":1},200).
			jsonPText = callBack + "(" + jsonPText + ","+statusCode +")";
		}
		return jsonPText;
	}

	@Override
	protected String toFormatedString(Object resultObj) {
		// Uses the callback from the request query, not the thread-local one, together with the
		// thread's status code.
		return buildJsonpText(getCallBackForRequest(request), resultObj, getThreadStatusCode());
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
		if(new javax.ws.rs.core.MediaType("application", "jsonp").equals(mediaType)){
			return true;
		}
		return false;
	}
	
	protected String getCallBackForRequest(HttpServletRequest request) {
		// A missing parameter defaults to callback. A value that is present but invalid is caught
		// later by buildJsonpText.
		String param = HttpUtil.getURLParameters(request.getQueryString()).get("callback");
		if(null == param){
			param = "callback";
		}
		return param;
	}

	public void setStatus(int code) {
		this.threadStatusCode.set(code);
		
	}

	private int getThreadStatusCode() {
		Integer code = threadStatusCode.get();
		return code == null ? 0 : code;
	}
	
	@Override
	public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
					throws IOException, WebApplicationException {
		if (t instanceof String) {
			// Strings go through JsonEncoder.writeTo, which parses them and then calls the
			// overridden toFormatedString, so they are still wrapped as JSONP and written
			// directly.
			super.writeTo(t, type, genericType, annotations, mediaType, httpHeaders, entityStream);
		} else {
			// Other entities are rendered to JSONP text and returned as a 200 response whose
			// entity is that text, carried by the thrown exception.
			String responseText = toFormatedString(toFormatedObject(t));
			Response.ResponseBuilder res = Response.ok();
			res.entity(responseText);
			// throw javax.ws.rs.WebApplicationException会中断当前的操作
			throw new WebApplicationException(res.build());
		}
	}

}
