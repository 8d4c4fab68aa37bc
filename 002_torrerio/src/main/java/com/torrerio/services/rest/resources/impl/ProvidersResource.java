/*
 * Adds a service provider to the server's configuration by POST. The body is decoded as a
 * ProviderSetting, and its config is converted using the provider type definitions. createChild
 * then adds the setting to the server configuration. Either an InvalidConfigException or an
 * IllegalArgumentException from that step answers 400 carrying the exception's message.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 服务提供者集合资源（/manager/providers）：POST 一个服务提供者配置，加入服务器配置并创建该提供者。
 */
public class ProvidersResource extends ServiceManagerResourceBase {

    public ProvidersResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("POST"));
    }

    @Override
    public Object getRequestEntityObject() {
        ProviderSetting setting = (ProviderSetting) getRequestEntityObject(ProviderSetting.class);
        if (setting != null) {
            MetaInfo metaInfo = getMetaInfo();
            // If a definition's type equals setting.type and names a configType, the config is
            // turned into JSON and read back as that class; an unknown class name answers 400.
            // Without a match, the config stays as decoded.
            setting.config = toConfigClass(setting.type, setting.config,
                    metaInfo == null ? null : metaInfo.providerTypeDefinitions);
        }
        return setting;
    }

    @Override
    public PostResult createChild(Object childResourceContent) {
        ProviderSetting setting = (ProviderSetting) childResourceContent;
        try {
            getServerConfiguration().addProviderSetting(setting);
        } catch (InvalidConfigException | IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        // childUrl is the remaining URL plus "/" plus the name: a provider "p1" posted to a
        // remaining URL R gets R + "/p1".
        return childResult(setting.name);
    }
}
