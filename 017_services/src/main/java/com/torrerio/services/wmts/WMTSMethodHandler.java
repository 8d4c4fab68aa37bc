/*
 * Serves WMTS resources over Restlet GET. Missing resources, unsupported media types and encoding
 * errors are reported as WMTS exception reports. handleGet sets response headers unless the
 * request is cross-origin, rejects emulated non-GET methods, and checks that the resource exists
 * and its preferred media type is supported. It then hands off to writeRepresentation. That method
 * derives an entity tag and last-modified date, answers matching conditional requests with 304 and
 * empty content with 204. Otherwise it encodes the content, or redirects an image to a URL, and
 * stamps the tag and date on the entity. The other HTTP methods are overridden with empty bodies.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.rest.AbstractMethodHandler;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Conditions;
import org.restlet.data.Header;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.util.Series;

public class WMTSMethodHandler extends AbstractMethodHandler {


    /**
     * Treats the request as cross-origin when the cors.isCorsRequest attribute is Boolean true or
     * the CORS-HANDLED attribute's text equals "true" in any case; any other value, a null value
     * or missing attributes count as not cross-origin.
     */
    private boolean isCorsRequest(Request request, Response response) {
        // 判断, 是否是 CORS 请求
        // 两种方式组合判断
        // 1. 判断 request.getAttributes(); 中是否含有 cors.isCorsRequest,true
        // 2. 判断 request.getAttributes(); 中是否含有 "CORS-HANDLED"，true
        ConcurrentMap requestAttris = request.getAttributes();
        ConcurrentMap responseAttris = response.getAttributes();
        // 如果 request 有 cors.isCorsRequest 且为 true，说明是跨域请求
        if (requestAttris != null && requestAttris.containsKey("cors.isCorsRequest")) {
            Object value = requestAttris.get("cors.isCorsRequest");
            if (value != null && value instanceof Boolean) {
                if ((boolean) value) {
                    return true;
                }
            }
        }

        if (requestAttris != null && requestAttris.containsKey("CORS-HANDLED")) {
            Object value = requestAttris.get("CORS-HANDLED");
            if (value == null) {
                return false;
            }
            if ("true".equalsIgnoreCase(value.toString())) {
                return true;
            }
        }

        return false;

    }

    @Override
    public void handleGet(ResourceBase targetResource, Request request, Response response) {
        // 非跨域请求时设置响应头
        if (!isCorsRequest(request, response)) {
            // Cross-origin requests skip this, so the configured Allow-Origin value is not set on
            // them here.
            prepareResponseHeaders(response, targetResource);
        }

        Variant mediaTypeVariant = targetResource.getPreferredVariant();
        Encoder encoder = targetResource.getAdaptedEncoder(mediaTypeVariant.getMediaType());
        // The _method URL parameter emulates other methods over GET; only its absence or a GET
        // value continues, anything else raises HttpException with that message key.
        String mockResult = (String) targetResource.getURLParameter().get("_method");
        if (mockResult != null && !StringUtils.equalsIgnoreCase("GET", mockResult)) {
            // mock的是非get请求,不支持
            throw new HttpException("DefaultMethodHandler.handleGet.GetMockGet.unsupport");
        }
        //判断是否存在
        boolean isResourceExist = targetResource.isResourceExist();

        // A missing resource is answered with a NoApplicableCode exception report and nothing
        // further runs, so no media type or encoder check happens.
        if (!isResourceExist) {
            WMTSServiceException ex = new WMTSServiceException("Resource not Exist",
                WMTSExceptionCodeValue.NoApplicableCode, "");
            WMTSExceptionUtils.outputErrorException(response, request, ex);
            return;
        }

        // A null encoder also counts as unsupported, so a foreign media type and a missing encoder
        // produce the same report.
        if (isMediaTypeSupported(mediaTypeVariant.getMediaType(), targetResource) && encoder != null) {
            try {
                writeRepresentation(targetResource, mediaTypeVariant, encoder, request, response);
            } catch (Exception e) {
                // Any exception from content retrieval or encoding is turned into a report
                // carrying its message and cause rather than propagating.
                WMTSServiceException ex = new WMTSServiceException(e.getMessage(), WMTSExceptionCodeValue.NoApplicableCode, "", e);
                WMTSExceptionUtils.outputErrorException(response, request, ex);
            }
        } else {
            // 请求的格式不支持
            WMTSServiceException ex = new WMTSServiceException("Media Type not Supported", WMTSExceptionCodeValue.NoApplicableCode, "");
            WMTSExceptionUtils.outputErrorException(response, request, ex);
        }
    }

    @Override
    public void handlePost(ResourceBase targetResource, Request request, Response response) {
        // Post 函数没有用到
    }

    @SuppressWarnings("checkstyle:FinalClass")
    @Override
    public void handlePut(ResourceBase targetResource, Request request, Response response) {
        // Put 是没用到
    }

    @Override
    public void handleDelete(ResourceBase targetResource, Request request, Response response) {
        // delete 没用到
    }


    @Override
    public void handleHead(ResourceBase targetResource, Request request, Response response) {
        //没有用到
    }

    @Override
    public void handleOptions(ResourceBase targetResource, Request request, Response response) {
    }

    @SuppressWarnings("checkstyle:ParameterNumber")
    private void writeRepresentation(ResourceBase targetResource, Variant mediaTypeVariant,
                                     Encoder encoder, Request request, Response response) {
        Representation repository = null;
        Object content = targetResource.getResourceContent();

        // 生成指纹
        Tag tag = getResourceTag(content, targetResource);
        Date lastModifiedDate = getLastModifiedDate(targetResource);
        Conditions conditions = targetResource.getRequest().getConditions();
        // The tag and date are computed before the null-content check, so a conditional request
        // can get 304 even when content is null. getStatus evaluates the request's conditions for
        // a GET on an existing entity with this tag and date. Only a 304 result is acted on; any
        // other status is ignored and the full response is written.
        if (conditions.hasSome()) {
            // 使用指纹和修改日期检查304
            Status status = conditions.getStatus(Method.GET, true, tag, lastModifiedDate);
            if (status != null && Status.REDIRECTION_NOT_MODIFIED.equals(status)) {
                response.setStatus(status);
                response.setEntity(null);
                return;
            }
        }

        // Absent content yields 204 with no entity, so no tag or date is attached.
        if (content == null) {
            response.setStatus(Status.SUCCESS_NO_CONTENT);
            response.setEntity(null);
            return;
        }

        if (MediaType.IMAGE_ALL.includes(mediaTypeVariant.getMediaType())) {

            // For image media types, a resource that asks for redirection and supplies a URL gets
            // 303 See Other pointing there; the entity stays unset, so the tag step below is
            // skipped.
            if (targetResource.isRedirect(request) && content instanceof URL) {
                // 重定向
                URL result = (URL) content;
                response.setStatus(Status.REDIRECTION_SEE_OTHER);
                response.setLocationRef(new Reference(result));

            } else {
                // 图片返回
                repository = encoder.toRepresentation(mediaTypeVariant.getMediaType(), content);
                response.setEntity(repository);
                response.setStatus(Status.SUCCESS_OK);
            }
        } else if ((Object) encoder instanceof JsonpEncoder) {
            // jsonp跨域查询
            JsonpEncoder jsonpEncoder =
                (JsonpEncoder) (Object) encoder;
            jsonpEncoder.setStatus(Status.SUCCESS_OK.getCode());
            repository = jsonpEncoder.toRepresentation(mediaTypeVariant.getMediaType(), content);
            response.setEntity(repository);
            response.setStatus(Status.SUCCESS_OK);
        } else {
            // 正常返回
            repository = encoder.toRepresentation(mediaTypeVariant.getMediaType(), content);
            response.setEntity(repository);
            response.setStatus(Status.SUCCESS_OK);
        }

        // Only encoded responses carry the tag and last-modified date, letting clients send them
        // back for the 304 check above.
        if (null != repository) {
            repository.setTag(tag);
            repository.setModificationDate(lastModifiedDate);
        }
    }


    private Date getLastModifiedDate(ResourceBase resource) {
        long lastModified = resource.getLastModified();
        // Zero or negative means unknown, e.g. 0 gives null, so no date takes part in the
        // conditional check.
        if (lastModified > 0) {
            return new Date(lastModified);
        } else {
            return null;
        }
    }

    /**
     * 获取digest，如果获取指纹失败，则返回null。
     *
     * @param result 返回结果，通过这个参数获取返回结果的摘要信息。
     * @param resource 当前资源
     * @return 如果取得Tag，返回Tag，否则返回null
     */
    protected Tag getResourceTag(Object result, ResourceBase resource) {
        Object content = result;

        Tag tag = resource.getResourceTag();

        // A tag supplied by the resource wins. Otherwise serializable content is hashed into a
        // weak tag, skipping DOM documents of the two named DeferredDocumentImpl classes.
        // Non-serializable content, or a serialization failure, leaves no tag.
        if (tag == null) {
            if (content instanceof Serializable
                && !content.getClass().getCanonicalName().contains("com.sun.org.apache.xerces.internal.dom.DeferredDocumentImpl")
                && !content.getClass().getCanonicalName().contains("org.mockito.codegen.DeferredDocumentImpl")) {
                try {
                    String digest = Tool.computeObjectDigest((Serializable) content);
                    tag = new Tag(digest, true);
                } catch (NotSerializableException e) {
                    return null;
                }
            }
        }
        return tag;
    }

    /**
     * 设置Response的ResponseHeader
     *
     * @param response 待设置的Response
     * @param resource 核心资源
     */
    private void prepareResponseHeaders(Response response, ResourceBase resource) {
        // Makes sure the Restlet header series attribute exists before anything adds headers to
        // it.
        if ((Series<Header>) response.getAttributes().get("org.restlet.http.headers") == null) {
            Series<Header> responseHeaders = new Series<Header>(Header.class);
            response.getAttributes().put("org.restlet.http.headers", responseHeaders);
        }
        // 跨域
        String cor = resource.getRestContext().getRestConfig().getAccessControlAllowOrigin();
        // Allow-Origin is set only when the REST config holds a non-blank value.
        if (StringUtils.isNotBlank(cor)) {
            response.setAccessControlAllowOrigin(cor);
        }
    }

    private boolean isMediaTypeSupported(MediaType mt, ResourceBase resource) {
        if (mt == null) {
            return false;
        }
        List<MediaType> supportedMediaTypes = resource.getSupportedMediaTypes();
        if (supportedMediaTypes == null) {
            return false;
        }
        boolean flag = false;
        for (MediaType curMt : supportedMediaTypes) {
            if (curMt == null) {
                continue;
            }
            if (curMt.equals(mt) || curMt.includes(mt)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
