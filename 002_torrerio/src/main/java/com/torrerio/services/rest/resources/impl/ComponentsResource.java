/*
 * Adds a service component to the server's configuration by POST. The body is decoded as a
 * ComponentSetting, and its config is re-read as the config class that the component's type
 * definition names. createChild hands the setting to the server configuration and answers the new
 * child's id and URL. A setting refused with IllegalArgumentException answers 400 with its
 * message.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 服务组件集合资源（/manager/components）：POST 一个服务组件配置，加入服务器配置，其服务实例随之启动。
 */
public class ComponentsResource extends ServiceManagerResourceBase {

    public ComponentsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList("POST"));
    }

    @Override
    public Object getRequestEntityObject() {
        ComponentSetting setting = (ComponentSetting) getRequestEntityObject(ComponentSetting.class);
        // A body that decodes to nothing returns null without touching config.
        if (setting != null) {
            MetaInfo metaInfo = getMetaInfo();
            // Before the server has started, metaInfo is null, so the definitions are null and
            // toConfigClass leaves config as decoded.
            setting.config = toConfigClass(setting.type, setting.config,
                    metaInfo == null ? null : metaInfo.compoenntTypeDefinitions);
        }
        return setting;
    }

    @Override
    public PostResult createChild(Object childResourceContent) {
        ComponentSetting setting = (ComponentSetting) childResourceContent;
        try {
            getServerConfiguration().addComponentSetting(setting);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return childResult(setting.name);
    }
}
