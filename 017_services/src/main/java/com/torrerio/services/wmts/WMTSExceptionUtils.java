/*
 * Turns one or more WMTSServiceException objects into an OWS 1.1 ExceptionReport XML string.
 * outputErrorException puts that string on a Restlet response as text/xml, together with an HTTP
 * status. toExceptionReport is also called directly by WMTSServlet, which sets its own status.
 */
package com.torrerio.services.wmts;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 把 WMTS 服务异常写成 OWS 1.1 ExceptionReport 文档作为响应。
 */
public final class WMTSExceptionUtils {

    private WMTSExceptionUtils() {
    }

    /**
     * The request argument is not read. The status and the body both come from the same
     * exceptions.
     */
    public static void outputErrorException(Response response, Request request, WMTSServiceException... exceptions) {
        response.setStatus(getStatus(exceptions));
        response.setEntity(toExceptionReport(exceptions), MediaType.TEXT_XML);
    }

    /**
     * OWS 1.1 ExceptionReport：每个异常一个 Exception 元素，带 exceptionCode、locator 与 ExceptionText。
     */
    static String toExceptionReport(WMTSServiceException... exceptions) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<ExceptionReport xmlns=\"http://www.opengis.net/ows/1.1\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xsi:schemaLocation=\"http://www.opengis.net/ows/1.1 http://schemas.opengis.net/ows/1.1.0/owsExceptionReport.xsd\" ");
        sb.append("version=\"1.0.0\" xml:lang=\"en\">\n");
        for (WMTSServiceException e : exceptions) {
            // A null code is written as NoApplicableCode, so the exceptionCode attribute is never
            // empty.
            WMTSExceptionCodeValue code = e.getExceptionCode() == null ? WMTSExceptionCodeValue.NoApplicableCode
                    : e.getExceptionCode();
            sb.append("  <Exception exceptionCode=\"").append(code.name()).append('"');
            // The locator and the message are XML-escaped. A null or empty locator leaves the
            // attribute out, and a null message gives an empty ExceptionText.
            if (StringUtils.isNotEmpty(e.getLocator())) {
                sb.append(" locator=\"").append(StringEscapeUtils.escapeXml10(e.getLocator())).append('"');
            }
            sb.append(">\n");
            sb.append("    <ExceptionText>").append(StringEscapeUtils.escapeXml10(StringUtils.defaultString(e.getMessage())))
                    .append("</ExceptionText>\n");
            sb.append("  </Exception>\n");
        }
        sb.append("</ExceptionReport>\n");
        return sb.toString();
    }

    /**
     * Scans in order and returns on the first code that is neither null nor NoApplicableCode:
     * OperationNotSupported gives 501 and any other such code gives 400. If no exception has such
     * a code, including when there are zero exceptions, the status is 500.
     */
    private static Status getStatus(WMTSServiceException... exceptions) {
        for (WMTSServiceException e : exceptions) {
            WMTSExceptionCodeValue code = e.getExceptionCode();
            if (code != null && code != WMTSExceptionCodeValue.NoApplicableCode) {
                return code == WMTSExceptionCodeValue.OperationNotSupported ? Status.SERVER_ERROR_NOT_IMPLEMENTED
                        : Status.CLIENT_ERROR_BAD_REQUEST;
            }
        }
        return Status.SERVER_ERROR_INTERNAL;
    }
}
