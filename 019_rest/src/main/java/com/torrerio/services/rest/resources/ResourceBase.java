package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.AbstractMethodHandler;
import com.torrerio.services.rest.DefaultMethodHandler;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.RequestEntityVariantHelper;
import com.torrerio.services.rest.util.ResponseEntityVariantHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * REST 资源的基类。每个请求创建一个资源对象；请求按 HTTP 方法交给方法处理器（资源配置中 extensionHttpMethodBeanName
 * 指定的 AbstractMethodHandler bean，否则为 DefaultMethodHandler），处理器通过本类的方法取得资源内容、读取请求实体、
 * 选择编码器并生成应答。资源所支持的操作由 setSupportedOperations 设置，默认只支持 GET。
 */
public abstract class ResourceBase extends ServerResource {
    private List<String> supportedOperations = new ArrayList<String>();
    private ResourceConfig resourceConfig;
    private boolean configLoaded;
    private Object requestEntityObject;
    private boolean requestEntityRead;

    public ResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        supportedOperations.add(Method.GET.getName());
    }

    /** Called by subclasses once their constructor has the request; nothing to do here. */
    protected void initialize() {
    }

    public RestContext getRestContext() {
        Context context = getContext();
        return context == null ? null : (RestContext) context.getAttributes().get(RestApplication.RESTCONTEXTNAME);
    }

    public List<String> getSupportedOperations() {
        return supportedOperations;
    }

    public void setSupportedOperations(List<String> operations) {
        this.supportedOperations = operations == null ? new ArrayList<String>() : new ArrayList<String>(operations);
    }

    /** The config of this resource class from the resource manager, or null. */
    protected ResourceConfig getResourceConfig() {
        if (!configLoaded) {
            configLoaded = true;
            RestContext restContext = getRestContext();
            if (restContext != null && restContext.getResourceManager() != null
                    && restContext.getResourceManager().getAllResourceConfigs() != null) {
                resourceConfig = restContext.getResourceManager().getAllResourceConfigs().findResourceConfigByClass(getClass());
            }
        }
        return resourceConfig;
    }

    private List<Object> extensionBeans(String[] names) {
        List<Object> beans = new ArrayList<Object>();
        RestContext restContext = getRestContext();
        if (names != null && restContext != null) {
            for (String name : names) {
                Object bean = restContext.get(name);
                if (bean != null) {
                    beans.add(bean);
                }
            }
        }
        return beans;
    }

    /** The resource's own encoders (from its config) first, then the system encoders. */
    public List<Encoder> getSupportedEncoders() {
        List<Encoder> encoders = new ArrayList<Encoder>();
        ResourceConfig config = getResourceConfig();
        for (Object bean : extensionBeans(config == null ? null : config.getExtensionEncoderBeanNames())) {
            if (bean instanceof Encoder) {
                encoders.add((Encoder) bean);
            }
        }
        RestContext restContext = getRestContext();
        if (restContext != null && restContext.getSystemEncoders() != null) {
            encoders.addAll(restContext.getSystemEncoders());
        }
        return encoders;
    }

    public List<Decoder> getSupportedDecoders() {
        List<Decoder> decoders = new ArrayList<Decoder>();
        ResourceConfig config = getResourceConfig();
        for (Object bean : extensionBeans(config == null ? null : config.getExtensionDecoderBeanNames())) {
            if (bean instanceof Decoder) {
                decoders.add((Decoder) bean);
            }
        }
        RestContext restContext = getRestContext();
        if (restContext != null && restContext.getSystemDecoders() != null) {
            decoders.addAll(restContext.getSystemDecoders());
        }
        return decoders;
    }

    public List<MediaType> getSupportedMediaTypes() {
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        for (Encoder encoder : getSupportedEncoders()) {
            for (MediaType mediaType : encoder.getSupportedMediaTypes()) {
                if (!mediaTypes.contains(mediaType)) {
                    mediaTypes.add(mediaType);
                }
            }
        }
        return mediaTypes;
    }

    /** The first encoder that can write the media type, or null. */
    public Encoder getAdaptedEncoder(MediaType mediaType) {
        for (Encoder encoder : getSupportedEncoders()) {
            if (encoder.isEncodeAllow(mediaType)) {
                return encoder;
            }
        }
        return null;
    }

    /** The first decoder that can read the media type, or null. */
    public Decoder getAdaptedDecoder(MediaType mediaType) {
        for (Decoder decoder : getSupportedDecoders()) {
            if (decoder.isDecodeAllow(mediaType)) {
                return decoder;
            }
        }
        return null;
    }

    /** The media type of the response: URL postfix, then Accept header, then the configured default. */
    public Variant getPreferredVariant() {
        RestContext restContext = getRestContext();
        RestConfig config = restContext == null ? null : restContext.getRestConfig();
        return new ResponseEntityVariantHelper().getPreferedVariant(getRequest(),
                config == null ? null : config.getDefaultMediaType(), config == null ? null : config.getRelationInfos());
    }

    /** The media type of the request entity. */
    public Variant getRequestEntityVariant() {
        return new RequestEntityVariantHelper().getRequestEntityVariant(getRequest());
    }

    /** The URL of this resource without query string and without the postfix that names the response's format. */
    public String getRemainingURL() {
        String url = getRequest().getResourceRef().getTargetRef().toString();
        int query = url.indexOf('?');
        url = query < 0 ? url : url.substring(0, query);
        String postfix = ResponseEntityVariantHelper.getUrlPostfix(getRequest());
        RestContext restContext = getRestContext();
        if (postfix != null && url.endsWith("." + postfix) && restContext != null && restContext.getRestConfig() != null) {
            for (MediaTypeMappingInfo info : restContext.getRestConfig().getRelationInfos()) {
                if (postfix.equalsIgnoreCase(info.getUrlPostfix())) {
                    return url.substring(0, url.length() - postfix.length() - 1);
                }
            }
        }
        return url;
    }

    /** The query parameters, decoded. */
    public Map<String, Object> getURLParameter() {
        return new HashMap<String, Object>(HttpUtil.getURLParameters(getRequest().getResourceRef().getQuery()));
    }

    /** True when the client asked to be redirected to the content's address (redirect=true). */
    public boolean isRedirect(Request request) {
        String value = HttpUtil.getURLParameters(request.getResourceRef().getQuery()).get("redirect");
        return "true".equalsIgnoreCase(value);
    }

    /**
     * The request entity decoded with the decoder of its media type: as a map by the field
     * mapping of getRequestEntityParamInfo, else as an object of the resource content's class.
     * Read once; checked with checkRequestEntityObjectValid.
     */
    public Object getRequestEntityObject() {
        if (requestEntityRead) {
            return requestEntityObject;
        }
        requestEntityRead = true;
        String text = getRequest().getEntityAsText();
        MediaType mediaType = getRequestEntityVariant().getMediaType();
        Decoder decoder = getAdaptedDecoder(mediaType);
        if (decoder == null) {
            throw new HttpException(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE, "no decoder for " + mediaType);
        }
        try {
            RequestEntityParamInfo paramInfo = getRequestEntityParamInfo(getMethod());
            if (text == null) {
                requestEntityObject = null;
            } else if (paramInfo != null && paramInfo.fieldMapping != null && !paramInfo.fieldMapping.isEmpty()) {
                if (paramInfo.indiscerptible && paramInfo.fieldMapping.size() == 1) {
                    requestEntityObject = decoder.toObject(text, paramInfo.fieldMapping.values().iterator().next());
                } else {
                    requestEntityObject = decoder.toMap(text, paramInfo.fieldMapping);
                }
            } else {
                Object content = isResourceExist() ? getResourceContent() : null;
                Class<?> targetClass = content == null ? Object.class : content.getClass();
                requestEntityObject = decoder.toObject(text, targetClass);
            }
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        checkRequestEntityObjectValid(requestEntityObject);
        return requestEntityObject;
    }

    /** The request entity decoded with the decoder of its media type into the given class; null when there is none. */
    public Object getRequestEntityObject(Class<?> targetClass) {
        String text = getRequest().getEntityAsText();
        if (text == null) {
            return null;
        }
        MediaType mediaType = getRequestEntityVariant().getMediaType();
        Decoder decoder = getAdaptedDecoder(mediaType);
        if (decoder == null) {
            throw new HttpException(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE, "no decoder for " + mediaType);
        }
        try {
            return decoder.toObject(text, targetClass);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    /** A missing request entity is a bad request. */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "request entity is empty");
        }
    }

    /** Variables for templates: the root URL of the REST service and the context path. */
    protected Map<String, Object> createRootURLAndContextNameMapping() {
        Map<String, Object> map = new HashMap<String, Object>();
        RestContext restContext = getRestContext();
        String rootPath = restContext == null || restContext.getRestConfig() == null ? null : restContext.getRestConfig().getRootPath();
        if (rootPath != null && getRequest().getHostRef() != null) {
            map.put("rootURL", getRequest().getHostRef().toString() + rootPath);
        }
        map.put("contextName", rootPath);
        return map;
    }

    public Map<String, Object> getCustomVariableMap() {
        return createRootURLAndContextNameMapping();
    }

    /** The last-modified time of the content in milliseconds; 0 when unknown. */
    public long getLastModified() {
        return 0;
    }

    /** The entity tag of the content; null when there is none. */
    public Tag getResourceTag() {
        return null;
    }

    /** Whether a PUT replaces only the fields it carries. */
    public boolean isPartialUpdate() {
        return false;
    }

    public abstract boolean isResourceExist();

    public abstract Object getResourceContent();

    public abstract boolean isUpdate();

    public abstract void update(Object resourceContent) throws HttpException;

    public abstract void doDelete() throws HttpException;

    public abstract void create(Object resourceContent) throws HttpException;

    public abstract PostResult createChild(Object childResourceContent) throws HttpException;

    public abstract void addResourceContent(Object resourceContent);

    public abstract boolean isAddContent();

    public abstract Object getChildResourceStatus(String name);

    public abstract RequestEntityParamInfo getRequestEntityParamInfo(Method method);

    /**
     * Handles the request of the given method in one place (addResource: on the list resource rather than
     * one child); resources that serve their methods through the members above return null.
     */
    protected Object processRequest(Method method, boolean addResource) {
        return null;
    }

    /** Whether a POST answers with the created child's content instead of the method result. */
    public boolean creatingResourceReturn() {
        return false;
    }

    /** Removes the children named by the request content; resources without children have none to remove. */
    protected void removeResource(Object resourceContent) {
    }

    /** The method handler named in the resource config, else the default one. */
    protected AbstractMethodHandler getMethodHandler() {
        ResourceConfig config = getResourceConfig();
        if (config != null && config.getExtensionHttpActionHandlerBeanName() != null && getRestContext() != null) {
            Object bean = getRestContext().get(config.getExtensionHttpActionHandlerBeanName());
            if (bean instanceof AbstractMethodHandler) {
                return (AbstractMethodHandler) bean;
            }
        }
        return DefaultMethodHandler.getInstance();
    }

    private boolean isAllowed(Method method) {
        for (String operation : supportedOperations) {
            if (operation.equalsIgnoreCase(method.getName())) {
                return true;
            }
        }
        return Method.OPTIONS.equals(method) || (Method.HEAD.equals(method) && isAllowed(Method.GET));
    }

    @Override
    public Representation handle() {
        Method method = getMethod();
        Request request = getRequest();
        Response response = getResponse();
        if (method == null || !isAllowed(method)) {
            for (String operation : supportedOperations) {
                response.getAllowedMethods().add(Method.valueOf(operation));
            }
            throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, "method " + method + " is not supported");
        }
        AbstractMethodHandler handler = getMethodHandler();
        if (Method.GET.equals(method)) {
            handler.handleGet(this, request, response);
        } else if (Method.POST.equals(method)) {
            handler.handlePost(this, request, response);
        } else if (Method.PUT.equals(method)) {
            handler.handlePut(this, request, response);
        } else if (Method.DELETE.equals(method)) {
            handler.handleDelete(this, request, response);
        } else if (Method.HEAD.equals(method)) {
            handler.handleHead(this, request, response);
        } else {
            handler.handleOptions(this, request, response);
        }
        return response.getEntity();
    }
}
