// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.ext.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.CharacterSet;
import org.restlet.data.Cookie;
import org.restlet.data.Header;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

/**
 * Runs a servlet call through the next restlet: the servlet request becomes a Restlet request
 * (its base reference is the context path plus the servlet path, its attributes those of the servlet
 * request, with the servlet request itself for ServletUtils.getRequest), and the Restlet response is
 * written back to the servlet response.
 */
public class ServletAdapter {
    private final ServletContext servletContext;
    private volatile Restlet next;
    private final Context context;

    public ServletAdapter(ServletContext context) {
        this(context, null);
    }

    public ServletAdapter(ServletContext servletContext, Restlet next) {
        this.servletContext = servletContext;
        this.next = next;
        this.context = new Context("org.restlet.ext.servlet");
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public Context getContext() {
        return context;
    }

    public Restlet getNext() {
        return next;
    }

    public void setNext(Restlet next) {
        this.next = next;
    }

    public void service(HttpServletRequest request, HttpServletResponse response) {
        Request restletRequest = toRequest(request);
        Response restletResponse = new Response(restletRequest);
        if (next == null) {
            restletResponse.setStatus(Status.SERVER_ERROR_INTERNAL);
        } else {
            next.handle(restletRequest, restletResponse);
        }
        try {
            commit(restletRequest, restletResponse, response);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Request toRequest(HttpServletRequest request) {
        String host = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        String base = host + request.getContextPath() + request.getServletPath();
        String target = request.getRequestURL().toString();
        if (request.getQueryString() != null) {
            target += "?" + request.getQueryString();
        }
        Reference resourceRef = new Reference(target);
        resourceRef.setBaseRef(base);
        Request result = new Request(Method.valueOf(request.getMethod()), resourceRef);
        result.setOriginalRef(new Reference(target));
        result.setRootRef(new Reference(base));
        result.setHostRef(new Reference(host));
        result.getClientInfo().setAddress(request.getRemoteAddr());
        result.getClientInfo().setPort(request.getRemotePort());
        result.getClientInfo().setAgent(request.getHeader("User-Agent"));
        for (String name : Collections.list(request.getHeaderNames())) {
            for (String value : Collections.list(request.getHeaders(name))) {
                result.getHeaders().add(new Header(name, value));
            }
        }
        if (request.getCookies() != null) {
            for (javax.servlet.http.Cookie c : request.getCookies()) {
                Cookie cookie = new Cookie(c.getName(), c.getValue());
                cookie.setPath(c.getPath());
                cookie.setDomain(c.getDomain());
                result.getCookies().add(cookie);
            }
        }
        for (String name : Collections.list(request.getAttributeNames())) {
            Object value = request.getAttribute(name);
            if (value != null) {
                result.getAttributes().put(name, value);
            }
        }
        result.getAttributes().put(ServletUtils.REQUEST_ATTRIBUTE, request);
        String referer = request.getHeader("Referer");
        if (referer != null) {
            result.setReferrerRef(new Reference(referer));
        }
        String authorization = request.getHeader("Authorization");
        // Only the Basic scheme yields a ChallengeResponse in this stub, and other Authorization
        // schemes are dropped, while Restlet also builds a challenge response for other schemes
        // and keeps their raw credentials.
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = decoded.indexOf(':');
                if (colon >= 0) {
                    result.setChallengeResponse(new ChallengeResponse(ChallengeScheme.HTTP_BASIC,
                            decoded.substring(0, colon), decoded.substring(colon + 1).toCharArray()));
                }
            } catch (IllegalArgumentException ignored) {
                // not Base64: no credentials
            }
        }
        for (String value : Collections.list(request.getHeaders("If-None-Match"))) {
            for (String tag : value.split(",")) {
                result.getConditions().getNoneMatch().add(Tag.parse(tag));
            }
        }
        for (String value : Collections.list(request.getHeaders("If-Match"))) {
            for (String tag : value.split(",")) {
                result.getConditions().getMatch().add(Tag.parse(tag));
            }
        }
        // Only If-Modified-Since becomes a date condition here; If-Unmodified-Since is never read,
        // unlike Restlet, which sets it as the unmodified-since condition.
        long modifiedSince = -1;
        try {
            modifiedSince = request.getDateHeader("If-Modified-Since");
        } catch (IllegalArgumentException ignored) {
            // unreadable date: no condition
        }
        if (modifiedSince > 0) {
            result.getConditions().setModifiedSince(new java.util.Date(modifiedSince));
        }
        boolean hasBody = request.getContentLengthLong() > 0 || request.getHeader("Transfer-Encoding") != null;
        if (hasBody) {
            try {
                MediaType mediaType = MediaType.valueOf(request.getContentType());
                InputRepresentation entity = new InputRepresentation(request.getInputStream(), mediaType, request.getContentLengthLong());
                if (request.getCharacterEncoding() != null) {
                    entity.setCharacterSet(CharacterSet.valueOf(request.getCharacterEncoding()));
                }
                result.setEntity(entity);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    private void commit(Request request, Response restletResponse, HttpServletResponse response) throws IOException {
        if (response.isCommitted()) {
            return;
        }
        Status status = restletResponse.getStatus() == null ? Status.SUCCESS_OK : restletResponse.getStatus();
        response.setStatus(status.getCode());
        // Beyond the raw header list, Location, Allow and the entity fields, this stub writes
        // nothing from the Response, whereas Restlet's adapter also turns cookie settings and
        // challenge requests into Set-Cookie and WWW-Authenticate headers.
        for (Header header : restletResponse.getHeaders()) {
            response.addHeader(header.getName(), header.getValue());
        }
        if (restletResponse.getLocationRef() != null) {
            response.setHeader("Location", restletResponse.getLocationRef().getTargetRef().toString());
        }
        if (!restletResponse.getAllowedMethods().isEmpty()) {
            StringBuilder allow = new StringBuilder();
            for (Method m : restletResponse.getAllowedMethods()) {
                allow.append(allow.length() == 0 ? "" : ", ").append(m.getName());
            }
            response.setHeader("Allow", allow.toString());
        }
        Representation entity = restletResponse.getEntity();
        if (entity == null) {
            return;
        }
        try {
            if (entity.getMediaType() != null) {
                String contentType = entity.getMediaType().toString();
                if (entity.getCharacterSet() != null && entity.getMediaType().getParameters().getFirst("charset", true) == null) {
                    contentType += ";charset=" + entity.getCharacterSet().getName();
                }
                response.setContentType(contentType);
            }
            if (entity.getTag() != null) {
                response.setHeader("ETag", entity.getTag().format());
            }
            if (entity.getModificationDate() != null) {
                response.setDateHeader("Last-Modified", entity.getModificationDate().getTime());
            }
            if (entity.getExpirationDate() != null) {
                response.setDateHeader("Expires", entity.getExpirationDate().getTime());
            }
            if (entity.getSize() >= 0) {
                response.setContentLengthLong(entity.getSize());
            }
            if (!Method.HEAD.equals(request.getMethod()) && status.getCode() != 204 && status.getCode() != 304) {
                OutputStream out = response.getOutputStream();
                entity.write(out);
                out.flush();
            }
        } finally {
            entity.release();
        }
    }
}
