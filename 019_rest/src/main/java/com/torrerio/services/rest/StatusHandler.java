/*
 * Turns failures during REST handling into an HTTP status and an error body. getStatus maps a
 * throwable to a Status and attaches the throwable, except for an HttpException that has no
 * status. getRepresentation later reads it back with getThrowable, chooses the response code and
 * message, and hands them to buildErrorRepresentation. That method wraps the message in a failed
 * MethodResult, picks a media type from the request and RestConfig, and encodes with the first
 * matching system encoder of the RestContext, or a TemplateEncoder producing HTML. restContext and
 * its RestConfig must be set before getRepresentation runs, or it throws IllegalArgumentException.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.ResponseEntityVariantHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.service.StatusService;
import org.slf4j.cal10n.LocLogger;

/**
 * REST 服务的状态处理类。
 * <p>
 * 需要 RestContext 对象，以获取 REST 服务的相关内容。
 * </p>
 * <p>
 * 根据系统可以调用 REST 服务的异常，设置自己的状态处理类。
 * </p>
 */
public class StatusHandler extends StatusService {
    private static com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager("resource/rest");
    private static LocLogger logger = LogUtil.getLocLogger(StatusHandler.class, resourceManager);

    /**
     * Source of the RestConfig and system encoders; it is read on every error, so replacing it
     * through the setter changes later responses.
     */
    private RestContext restContext;

    /**
     * 新建 StatusHandler 需要 RestContext 对象。
     *
     * @param restContext
     *            REST 服务的服务上下文。
     */
    public StatusHandler(RestContext restContext) {
        this.restContext = restContext;
    }

    public RestContext getRestContext() {
        return restContext;
    }

    public void setRestContext(RestContext restContext) {
        this.restContext = restContext;
    }

    /**
     * 获取 REST 服务的状态信息。
     * <p>
     * 获取 REST 服务的错误信息表述，如果当前请求或服务配置是调试状态，GET 请求的响应状态码将设为 200。
     * </p>
     *
     * @param status
     *            REST 服务访问后的状态信息。
     * @param request
     *            REST 服务访问的请求信息。
     * @param response
     *            REST 服务访问的响应信息。
     * @return 错误信息的表述。
     * @throws IllegalArgumentException
     *             当 RestContext 或其 RestConfig 为空时，将抛出此异常。
     */
    @Override
    public Representation getRepresentation(Status status, Request request, Response response) {
        Representation representation = null;
        if (restContext == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("StatusHandler.getRepresentation.restContext.null"));
        }

        RestConfig config = restContext.getRestConfig();
        if (config == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("StatusHandler.getRepresentation.restContext.getRestConfig.null"));
        }

        if (status != null) {
            // Unauthorized returns at once: the status stays 401 and no body is built, and because
            // it returns before the debug step it is never turned into 200.
            if (status.equals(Status.CLIENT_ERROR_UNAUTHORIZED)) {
                response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
                return null;
            }
            Throwable throwable = status.getThrowable();
            // Happens when the Status carries no throwable, for example one built by getStatus for
            // an HttpException without a status; only a warning is logged and the representation
            // stays null.
            if (null == throwable) {
                logger.warn(resourceManager.getMessage("StatusHandler.getRepresentation.throwable.notFound"));
            } else {
                if (throwable instanceof HttpException) {
                    HttpException he = (HttpException) throwable;
                    // An HttpException supplies both the response code and the message shown to
                    // the client.
                    response.setStatus(he.getErrorStatus());
                    representation = buildErrorRepresentation(he.getErrorStatus(), he.getErrorMsg(), request,
                            response);
                } else {
                    // Full details of unexpected throwables go only to the debug log; the client
                    // sees just the message.
                    if (logger.isDebugEnabled()) {
                        String exceptionMsg = null;
                        if (throwable instanceof Exception) {
                            Exception exception = (Exception) throwable;
                            exceptionMsg = Tool.getExceptionMsg(
                                    resourceManager.getMessage("ERROR"), exception);
                        } else if (throwable instanceof Error) {
                            // For an Error the stack is rendered by hand, one frame per line after
                            // its message.
                            Error error = (Error) throwable;
                            StringBuilder eb = new StringBuilder();
                            for (StackTraceElement ste : error.getStackTrace()) {
                                eb.append("\n").append(ste.toString());
                            }
                            exceptionMsg = error.getMessage() + eb;
                        }
                        logger.debug(exceptionMsg);
                    }
                    // The response keeps the incoming status (500 when it came from getStatus),
                    // while the body always reports code 500 with the throwable's message inserted
                    // into a localized text.
                    response.setStatus(status);
                    representation = buildErrorRepresentation(Status.SERVER_ERROR_INTERNAL,
                            resourceManager.getMessage("uncatch.exception.errorMessage", throwable.getMessage()),
                            request, response);
                }
            }
        } else {
            // A null status means nothing describes the failure, so a generic 500 body is
            // returned.
            response.setStatus(Status.SERVER_ERROR_INTERNAL);
            representation = buildErrorRepresentation(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage("uncatch.exception"), request, response);
        }

        // debug 模式下的 GET 请求不设置为错误的响应状态码，用200代替
        boolean isDebug = HttpUtil.isCurrentRequestDebug(request) || config.isDebug();
        // Debug mode is on if either the request asks for it or the config enables it; only GET
        // responses are rewritten to 200, and other methods keep their error status.
        if (isDebug) {
            Method method = request.getMethod();
            if (method.equals(Method.GET)) {
                response.setStatus(Status.SUCCESS_OK);
            }
        }
        return representation;
    }

    /**
     * 创建该异常的状态对象。
     *
     * @param throwable
     *            异常
     * @param request
     *            请求
     * @param response
     *            响应
     * @return 异常状态处理的 Status
     */
    @Override
    public Status getStatus(Throwable throwable, Request request, Response response) {
        // Without a request, the URI recorded in the Status stays empty.
        String uri = "";

        if (request != null) {
            Reference ref = request.getResourceRef();
            uri = ref.toString();
        }
        // 根据异常的类型判断是 CLIENT_ERROR,还是SERVER_ERROR
        Status errorStatus;
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            Status status = httpException.getErrorStatus();
            if (status != null) {
                // The HttpException itself is attached as the throwable so getRepresentation can
                // recover its status and message.
                errorStatus = new Status(status.getCode(), httpException, status.getReasonPhrase(),
                        status.getDescription(), status.getUri());
            } else {
                // With no status on the exception, a plain 400 is used and no throwable is
                // attached.
                errorStatus = new Status(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "client error",
                        Status.CLIENT_ERROR_BAD_REQUEST.getDescription(), uri);
            }
        } else {
            // Every other throwable becomes a 500 that carries the throwable, which
            // getRepresentation logs at debug level.
            errorStatus = new Status(Status.SERVER_ERROR_INTERNAL.getCode(), throwable,
                    Status.SERVER_ERROR_INTERNAL.getReasonPhrase(),
                    Status.SERVER_ERROR_INTERNAL.getDescription(), uri);
        }
        return errorStatus;
    }

    // 从 RestContext 获取跟请求 MediaType匹配的 Encoder
    private Encoder getAdoptedEncoder(MediaType mediaType, RestContext context) {
        if (mediaType == null) {
            return null;
        }
        if (context != null && context.getSystemEncoders() != null) {
            Encoder returnValue = null;
            // The first encoder that accepts the media type wins, so order in the system encoder
            // list sets priority; the result is null if none accepts.
            for (int i = 0; i < context.getSystemEncoders().size(); i++) {
                Encoder encoder = context.getSystemEncoders().get(i);
                if (encoder.isEncodeAllow(mediaType)) {
                    returnValue = encoder;
                    break;
                }
            }
            return returnValue;
        } else {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("StatusHandler.getAdoptedEncoder.argument.restContext.null"));
        }
    }

    private Representation buildErrorRepresentation(Status httpStatus, String msg, Request request,
            Response response) {
        // The error is wrapped in the same MethodResult shape as normal results, marked failed,
        // with the HTTP code in the HttpError.
        MethodResult methodResult = new MethodResult();
        HttpError error = new HttpError(httpStatus.getCode(), msg);
        methodResult.setSucceed(false);
        methodResult.setError(error);
        // 根据请求和配置选取返回类型，无法确定时使用 HTML
        ResponseEntityVariantHelper helper = new ResponseEntityVariantHelper();
        RestConfig config = restContext.getRestConfig();
        Variant variant = helper.getPreferedVariant(request, config.getDefaultMediaType(),
                config.getRelationInfos());
        MediaType mediaType;
        // If negotiation yields no variant or no media type, HTML is used.
        if (variant != null && (variant.getMediaType() != null)) {
            mediaType = variant.getMediaType();
        } else {
            mediaType = MediaType.TEXT_HTML;
        }
        Encoder encoder = getAdoptedEncoder(mediaType, restContext);
        // Falling back to a TemplateEncoder also forces the media type to HTML so the two agree.
        if (encoder == null) {
            // 没有匹配的编码器时使用模板编码器输出 HTML
            encoder = new TemplateEncoder();
            mediaType = MediaType.TEXT_HTML;
        }
        // For JSONP the HTTP status is forced to 200 and the code 200 is also set on the encoder,
        // along with the callback read from the request.
        if (encoder instanceof JsonpEncoder) {
            ((JsonpEncoder) encoder).setCallBack(HttpUtil.getCallBack(request));
            // jsonp 请求始终返回 200 状态码
            response.setStatus(Status.SUCCESS_OK);
            ((JsonpEncoder) encoder).setStatus(200);
        }

        // 模板输出之前，对错误消息进行 HTML 转义
        if (encoder instanceof TemplateEncoder) {
            // Only template output escapes the message, so a message containing <b> becomes
            // &lt;b&gt;; other encoders get it unchanged.
            String temp = StringEscapeUtils.escapeHtml4(msg);
            methodResult.getError().setErrorMsg(temp);
        }
        return encoder.toRepresentation(mediaType, methodResult);
    }
}
