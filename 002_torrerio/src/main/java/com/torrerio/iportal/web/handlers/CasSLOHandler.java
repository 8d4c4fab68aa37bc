/*
 * Handles CAS single logout callbacks by stopping the matching Shiro session. init registers the
 * listener through which sessions are later found by CAS session index. handle checks that the
 * request is a logout callback and reads the logoutRequest parameter, inflating it if it is
 * compressed. It then takes the SessionIndex text and stops the session found for it. Other
 * requests, and callbacks whose index matches no session, are left unhandled.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.web.listener.CasSSOHttpSessionListener;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.services.rest.HttpException;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.Inflater;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.jasig.cas.client.util.CommonUtils;
import org.jasig.cas.client.util.XmlUtils;

/**
 * 单点登录注销handler
 */
public class CasSLOHandler extends AbstractHandler {

    private static final String LOGOUT_REQUEST_PARAM = "logoutRequest";

    private static final String SESSION_INDEX_TAG = "SessionIndex";

    /**
     * Ratio of the inflate buffer size to the decoded input size.
     */
    private static final int BUFFER_SIZE_FACTOR = 10;

    @Override
    public void init(FilterConfig filterConfig) {
        // Registers the listener whose static getSession lookup handle uses to find sessions by
        // index.
        filterConfig.getServletContext().addListener(CasSSOHttpSessionListener.class);
        super.init(filterConfig);
    }

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res) {
        if (!isCasLogout(req)) {
            return;
        }
        String logoutRequest = getParameterValue(req, LOGOUT_REQUEST_PARAM);
        if (StringUtils.isEmpty(logoutRequest)) {
            return;
        }

        // A message without the SessionIndex tag is taken to be Base64 of deflated XML and is
        // inflated first; plain XML skips that step.
        if (!logoutRequest.contains(SESSION_INDEX_TAG)) {
            logoutRequest = inflate(logoutRequest);
        }
        String sessionIdentifier = XmlUtils.getTextForElement(logoutRequest, SESSION_INDEX_TAG);

        if (StringUtils.isNotEmpty(sessionIdentifier)) {
            Session session = CasSSOHttpSessionListener.getSession(sessionIdentifier);
            if (session != null) {
                session.stop();
                // The request is marked finished only when a session was found and stopped.
                handleFinished(req);
            }
        }
    }

    /**
     * Decodes Base64, then inflates into a buffer ten times the decoded size and reads the result
     * as UTF-8; e.g. 300 decoded bytes give a 3000-byte buffer. Any failure becomes an
     * HttpException, and the Inflater is released in finally either way.
     */
    private static String inflate(String opaque) {
        byte[] tokenBytes = DatatypeConverter.parseBase64Binary(opaque);

        Inflater inflater = null;
        try {
            inflater = new Inflater();
            inflater.setInput(tokenBytes);
            byte[] decodedToken = new byte[tokenBytes.length * BUFFER_SIZE_FACTOR];
            int resultLength = inflater.inflate(decodedToken);
            return new String(decodedToken, 0, resultLength, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new HttpException("Parse CAS logout message failed");
        } finally {
            if (inflater != null) {
                inflater.end();
            }
        }
    }

    /**
     * Only URIs containing /shiro-cas qualify. A POST also needs a non-multipart body, and both
     * POST and GET need a non-blank logoutRequest parameter; other methods never qualify.
     */
    private static boolean isCasLogout(HttpServletRequest req) {
        if (!req.getRequestURI().contains("/shiro-cas")) {
            return false;
        }
        if ("POST".equalsIgnoreCase(req.getMethod())) {
            return !isMultipartPost(req) && CommonUtils.isNotBlank(getParameterValue(req, LOGOUT_REQUEST_PARAM));
        } else if ("GET".equalsIgnoreCase(req.getMethod())) {
            return CommonUtils.isNotBlank(getParameterValue(req, LOGOUT_REQUEST_PARAM));
        }
        return false;
    }

    private static String getParameterValue(HttpServletRequest request, String parameter) {
        // For POST the value may come from the form body, so it is read directly.
        if ("POST".equals(request.getMethod())) {
            // POST 请求直接读取参数；其他请求仅在查询串包含该参数时读取
            return request.getParameter(parameter);
        }

        // For other methods the value is read only when the name appears in the query string, e.g.
        // ?logoutRequest=... .
        if (request.getQueryString() != null && request.getQueryString().contains(parameter)) {
            return request.getParameter(parameter);
        }

        return null;
    }

    private static boolean isMultipartPost(HttpServletRequest request) {
        // The content type is lower-cased with the English locale, so "Multipart/Form-Data" also
        // counts.
        return (null != request.getContentType()) && (request.getContentType().toLowerCase(Locale.ENGLISH).startsWith("multipart"));
    }
}
