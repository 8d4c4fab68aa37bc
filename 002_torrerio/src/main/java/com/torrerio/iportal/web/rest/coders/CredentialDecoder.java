/*
 * Turns a JSON request body into a Credential in two passes. First the whole object is bound to
 * Credential. Then, if both a type and a config object are present, the raw config object is bound
 * again to the concrete config class that the type selects, and it replaces the generic result.
 * The result is that the config field holds the subclass matching the credential type.
 */
package com.torrerio.iportal.web.rest.coders;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialConfigBase;
import com.torrerio.iportal.web.commontypes.HttpAuthBasicConfig;
import com.torrerio.iportal.web.commontypes.HttpAuthBearerConfig;
import com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import org.apache.commons.io.IOUtils;

/**
 * Reads a Credential body as UTF-8 JSON; its config is bound to the config class of its type.
 */
public class CredentialDecoder implements MessageBodyReader<Credential> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The class must match exactly, so subclasses of Credential are not read by this reader.
        return type == Credential.class;
    }

    @Override
    public Credential readFrom(Class<Credential> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException {
        JSONObject json;
        try {
            // Only a parse failure is turned into IllegalArgumentException; an IOException while
            // reading the stream propagates unchanged.
            json = JSONObject.parseObject(IOUtils.toString(entityStream, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Request body is not a valid json string.");
        }
        // A body that parses to null is rejected here, separately from one that is malformed.
        if (json == null) {
            throw new IllegalArgumentException("Request body is invalid.");
        }
        Credential result = json.toJavaObject(Credential.class);
        JSONObject config = json.getJSONObject("config");
        // If the type or the config is missing, the config from the first binding is kept as it
        // is.
        if (config != null && result.type != null) {
            result.config = config.toJavaObject(configClass(result));
        }
        return result;
    }

    private static Class<? extends CredentialConfigBase> configClass(Credential credential) {
        switch (credential.type) {
            case ARCGIS_REFRESH_TOKEN:
                return ArcGISRefreshTokenConfig.class;
            case ARCGIS_GENERATE_TOKEN:
                return ArcGISGenerateTokenConfig.class;
            case HTTP_AUTHORIZATION_BASIC:
                return HttpAuthBasicConfig.class;
            case HTTP_AUTHORIZATION_BEARER:
                return HttpAuthBearerConfig.class;
            case TOKEN_AS_QUERY_PARAM:
            // TOKEN_AS_QUERY_PARAM and any type not listed above all bind to
            // TokenAsQueryParamConfig.
            default:
                return TokenAsQueryParamConfig.class;
        }
    }
}
