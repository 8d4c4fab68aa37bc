/*
 * Encodes Java objects as JSON along two paths. Restlet callers use toRepresentation, which gives
 * a JsonRepresentation or a UTF-8 StringRepresentation. JAX-RS uses the MessageBodyWriter methods,
 * which write text straight to the entity stream. Both paths first normalize the input with
 * toFormatedObject, which parses JSON strings and hands everything else to JsonConverter.
 * Subclasses change the output through the protected hooks toFormatedObject, toFormatedString and
 * isindent.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.rest.util.JsonConverter;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.CharacterSet;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * JSON类型资源的编码器。该编码器负责将java bean相关的java对象编码为JSON编码的Representation。
 * <p>
 * 该编码器支持编码JSONArray、JSONObject或者java bean以及java bean集合类。
 * 
 */
@Provider
@Produces("application/json")
public class JsonEncoder extends Encoder implements MessageBodyWriter<Object> {
	private JsonConverter converter = new JsonConverter();

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Accepts only a media type equal to application/json, whatever the entity's Java type.
		if (MediaType.APPLICATION_JSON_TYPE.equals(mediaType)) {
			return true;
		}
		return false;
	}

	@Override
	public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// -1 tells the JAX-RS runtime that the length is not known in advance.
		return -1;
	}

	@Override
	public void writeTo(Object object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
					throws IOException, WebApplicationException {
		if (object == null) {
			return;
		}
		String str = "";
		// An OpenAPI document is pretty-printed by the Swagger Json helper. It skips both the
		// normalization and the Content-Type header set below.
		if (object instanceof OpenAPI) {
			str = Json.pretty(object);
		} else {
			object = toFormatedObject(object);
			if (object == null) {
				return;
			}
			// Overwrites any earlier Content-Type with the negotiated type plus charset=UTF-8,
			// which matches the writer's encoding below.
			httpHeaders.putSingle("Content-Type", mediaType.toString() + ";charset=UTF-8");
			str = toFormatedString(object);
		}
		Writer writer = new BufferedWriter(new OutputStreamWriter(entityStream, "utf-8"));
		if (str != null) {
			writer.write(str, 0, str.length());
		}
		// The writer is only flushed, not closed, so the entity stream itself is left open.
		writer.flush();
	}

	/**
	 * 构造方法。
	 */
	public JsonEncoder() {
	}

	@Override
	protected List<org.restlet.data.MediaType> createSupportedMediaTypes() {
		List<org.restlet.data.MediaType> supportedMediaTypes = new ArrayList<org.restlet.data.MediaType>();
		supportedMediaTypes.add(org.restlet.data.MediaType.APPLICATION_JSON);
		return supportedMediaTypes;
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
	public Representation toRepresentation(org.restlet.data.MediaType mediaType, Object resourceObj) {
		Representation representation = null;
		// A null input, or a media type refused by isEncodeAllow, leaves the result null.
		if (resourceObj != null && isEncodeAllow(mediaType)) {
			Object formatedObj = toFormatedObject(resourceObj);
			if (formatedObj != null) {
				if (formatedObj instanceof JSONArray) {
					JSONArray jsonObj = (JSONArray) formatedObj;
					representation = new JsonRepresentation(jsonObj);
				} else if (formatedObj instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) formatedObj;
					representation = new JsonRepresentation(jsonObj);
				} else if (formatedObj.getClass().isPrimitive() || formatedObj instanceof String) {
					String responseText = formatedObj.toString();
					representation = new StringRepresentation(responseText);
					representation.setCharacterSet(CharacterSet.UTF_8);
				} else if (JsonConverter.isEncapsulation(resourceObj.getClass())) {
					representation = new StringRepresentation(resourceObj.toString());
					representation.setCharacterSet(CharacterSet.UTF_8);
				}
				// The requested media type replaces the default type of whichever representation
				// was built.
				if (representation != null) {
					representation.setMediaType(mediaType);
				}
			}
		}
		return representation;
	}

	/**
	 * 格式化输出的对象，单独出来，以供子类JsonpEncoder进行格式化。
	 * 
	 * @param resourceObj
	 *            输出的java对象,可以是JSON字符串，JSONObject，JSONArray或其他java对象。
	 * @return 格式化后的对象
	 */
	protected Object toFormatedObject(Object resourceObj) {
		// The counter i records failed parses of a string. For {"a":1} the object parse succeeds
		// and i stays 0. For [1] the object parse fails (i=1), then the array parse succeeds and
		// resets i to 0. For abc both parses fail, i reaches 2 and the string goes to
		// JsonConverter. Non-string inputs also reach JsonConverter, because jsonObject stays
		// null.
		if (!(resourceObj instanceof JSONArray) && !(resourceObj instanceof JSONObject)) {
			int i = 0;
			Object jsonObject = null;
			if (resourceObj instanceof String) {
				try {
					jsonObject = new JSONObject((String) resourceObj);
				} catch (JSONException e) {
					i++;
				}
				try {
					if (jsonObject == null) {
						jsonObject = new JSONArray((String) resourceObj);
						i = 0;
					}

				} catch (JSONException e) {
					i = i + 1;
					jsonObject = null;
				}
			}
			if (i == 2 || jsonObject == null) {
				jsonObject = converter.toFormatedObject(resourceObj);
			}
			return jsonObject;
		} else {
			return resourceObj;
		}
	}

	protected String toFormatedString(Object resultObj) {
		String responseText;
		// Indented output uses two spaces per level, and only for JSONObject and JSONArray; other
		// objects use toString either way.
		if (isindent()) {
			try {
				if (resultObj instanceof JSONObject) {
					JSONObject json = (JSONObject) resultObj;
					responseText = json.toString(2);
				} else if (resultObj instanceof JSONArray) {
					JSONArray json = (JSONArray) resultObj;
					responseText = json.toString(2);
				} else {
					responseText = resultObj.toString();
				}
			} catch (JSONException e) {
				// A JSONException raised while printing becomes a WebApplicationException so it
				// can leave writeTo.
				throw new WebApplicationException(e);
			}
		} else {
			responseText = resultObj.toString();
		}
		return responseText;
	}

	protected boolean isindent() {
		// Output is compact by default; a subclass returns true to turn on indentation.
		return false;
	}
}
