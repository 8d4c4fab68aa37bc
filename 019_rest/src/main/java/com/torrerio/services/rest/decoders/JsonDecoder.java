/*
 * Decodes JSON text into objects, maps, lists, sets and arrays through a JsonConverter held in a
 * field, and also serves as a JAX-RS MessageBodyReader for JSON request bodies. Each decode method
 * checks its arguments and then delegates. Null text yields null from toObject, toMap and the
 * array methods, but an IllegalArgumentException from toList and toSet. readFrom reads the body as
 * UTF-8 and converts it with a new JsonConverter. Unless the product is Portal, it then runs
 * general parameter validation in a locale taken from the request's language cookie.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.GeneralRuleParamValidator;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Consumes("application/json")
public class JsonDecoder extends Decoder implements MessageBodyReader<Object> {
    /**
     * 实例化日志记录器
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonDecoder.class);
    /**
     * Used by the to* methods and addTypeRestrict; readFrom builds its own converter instead.
     */
    private JsonConverter jsonConverter;
    private ResourceManager resourceManager = new ResourceManager("resource/CommonsUtilsRest");

    public JsonDecoder() {
        jsonConverter = new JsonConverter();
    }

    @Override
    public <T> T toObject(String jsonStr, Class<T> targetClass) throws JSONException {
        // The null-text check comes before the class check, so a null string with a null class
        // returns null rather than throwing.
        if (jsonStr == null) {
            return null;
        }
        if (targetClass == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.toObject.argument.targetClass.null"));
        }
        return jsonConverter.toObject(jsonStr, targetClass);
    }

    @Override
    public Map<String, Object> toMap(String str, Map<String, Class> nameClassMapping) {
        // As in toObject, null text returns null even when nameClassMapping is also null.
        if (str == null) {
            return null;
        }
        if (nameClassMapping == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.nameClassMapping.null"));
        }

        return jsonConverter.toMap(str, nameClassMapping);
    }

    @Override
    public <T> List<T> toList(String text, Class<T> elementClass) throws JSONException {
        // Unlike toObject and toMap, null text is rejected here with an exception instead of
        // returning null.
        if (text == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.text.null"));
        }

        if (elementClass == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
        }

        return jsonConverter.toList(text, elementClass);
    }

    @Override
    public Set toSet(String text, Class elementClass) throws JSONException {
        if (text == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.text.null"));
        }

        if (elementClass == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("JsonDecoder.argument.elementClass.null"));
        }

        return jsonConverter.toSet(text, elementClass);
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> list = new ArrayList<MediaType>();
        list.add(MediaType.APPLICATION_JSON);
        list.add(new MediaType("application/jsonp"));
        return list;
    }

    public Object toArray(JSONArray jsonArray, Class arrayElementType) throws JSONException {
        // The element type is checked before the array, so a null array with a null type throws,
        // while a null array with a non-null type returns null.
        if (arrayElementType == null) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage("JsonDecoder.argument.arrayElementType.null"));
        }

        if (jsonArray == null) {
            return null;
        }

        return jsonConverter.toArray(jsonArray, arrayElementType);
    }

    public Object toArray(String jsonArrayStr, Class arrayElementType) throws JSONException {
        // Returns null for null text before any class check. Malformed text makes the JSONArray
        // constructor throw JSONException before the overload above is reached.
        if (jsonArrayStr == null) {
            return null;
        }

        JSONArray jSONArray = new JSONArray(jsonArrayStr);
        return toArray(jSONArray, arrayElementType);
    }

    public void addResolvers(List<JsonDecoderResolver> resolvers) {
        // A null list is ignored. Each resolver goes to the static
        // JsonConverter.addDecoderResolver, not to this decoder's converter instance.
        if (resolvers == null) {
            return;
        }
        for (JsonDecoderResolver resolver : resolvers) {
            JsonConverter.addDecoderResolver(resolver);
        }
    }

    /**
     * 添加指定 class 的字段约束信息
     *
     * @param fieldType    指定的类型
     * @param jsonKeyName  字段在 json 字符串中的名字
     * @param fieldRestrict 约束信息
     *
     */
    @SuppressWarnings("unchecked")
	public void addTypeRestrict( Class fieldType, String jsonKeyName, JsonConverter.FieldInfo fieldRestrict)  {
        // The restriction is recorded on this instance's jsonConverter field, which readFrom does
        // not use.
        jsonConverter.addTypeRestrict(fieldType, jsonKeyName, fieldRestrict);
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // No type or media type is rejected here.
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        try {
            String jsonString = IOUtils.toString(entityStream, Charset.forName("UTF-8"));
            // Uses a new JsonConverter and its to method, not the jsonConverter field.
            Object o = new JsonConverter().to(jsonString, type);
            // Portal 产品不做通用性参数校验
            if(!ProductTypeUtil.isPortal()) {
                GeneralRuleParamValidator.getInstance().generalRuleParamValidate(o, getRequestLocale(httpHeaders));
            }
            return o;
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("requestEntity.notValid"), e);
        }
    }

    /**
     * 获取请求的Local信息
     * 1.获取Cookie中language字段信息
     * 2.解析的语言参数+国家信息，转Locale
     */
    private Locale getRequestLocale(MultivaluedMap<String, String> httpHeaders){
        try {
            // The Cookie header is split on ';' and each piece is parsed on its own, so one
            // malformed pair is logged and skipped without losing the rest. For example, "a=1;
            // language=en" gives two cookies and the language "en".
            String cookie = httpHeaders.getFirst("Cookie");
            List<HttpCookie> cookieList = new ArrayList<HttpCookie>();
            for (String pair : cookie.split(";")) {
                try {
                    cookieList.addAll(HttpCookie.parse(pair.trim()));
                } catch (IllegalArgumentException e) {
                    LOGGER.debug(e.getLocalizedMessage(), e);
                }
            }
            // Used when no cookie named language is present.
            String language = "zh";
            for (HttpCookie httpCookie : cookieList) {
                if("language".equalsIgnoreCase(httpCookie.getName())){
                    language = httpCookie.getValue();
                    // The first cookie whose name matches, ignoring case, wins.
                    break;
                }
            }
            return HttpUtil.getLocaleByLanguage(language);
        } catch (Exception e) {
            LOGGER.debug(e.getLocalizedMessage(),e);
            return Locale.getDefault();
        }
    }
}
