// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.util.Objects;

/** An HTTP status with an optional throwable that caused it. */
public final class Status {
    public static final Status SUCCESS_OK = new Status(200, "OK", "The request has succeeded");
    public static final Status SUCCESS_CREATED = new Status(201, "Created", "The request has been fulfilled and resulted in a new resource being created");
    public static final Status SUCCESS_ACCEPTED = new Status(202, "Accepted", "The request has been accepted for processing");
    public static final Status SUCCESS_NO_CONTENT = new Status(204, "No Content", "The server has fulfilled the request but does not need to return an entity-body");
    public static final Status REDIRECTION_MOVED_PERMANENTLY = new Status(301, "Moved Permanently", "The requested resource has been assigned a new permanent URI");
    public static final Status REDIRECTION_FOUND = new Status(302, "Found", "The requested resource resides temporarily under a different URI");
    public static final Status REDIRECTION_SEE_OTHER = new Status(303, "See Other", "The response to the request can be found under a different URI");
    public static final Status REDIRECTION_NOT_MODIFIED = new Status(304, "Not Modified", "The document has not been modified");
    public static final Status REDIRECTION_TEMPORARY = new Status(307, "Temporary Redirect", "The requested resource resides temporarily under a different URI");
    public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request", "The request could not be understood by the server due to malformed syntax");
    public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401, "Unauthorized", "The request requires user authentication");
    public static final Status CLIENT_ERROR_FORBIDDEN = new Status(403, "Forbidden", "The server understood the request, but is refusing to fulfill it");
    public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found", "The server has not found anything matching the request URI");
    public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed", "The method specified in the request is not allowed for the resource identified by the request URI");
    public static final Status CLIENT_ERROR_NOT_ACCEPTABLE = new Status(406, "Not Acceptable", "The resource identified by the request is only capable of generating response entities whose content characteristics do not match the user's requirements");
    public static final Status CLIENT_ERROR_REQUEST_TIMEOUT = new Status(408, "Request Timeout", "The client did not produce a request within the time that the server was prepared to wait");
    public static final Status CLIENT_ERROR_CONFLICT = new Status(409, "Conflict", "The request could not be completed due to a conflict with the current state of the resource");
    public static final Status CLIENT_ERROR_PRECONDITION_FAILED = new Status(412, "Precondition Failed", "The precondition given in one or more of the request-header fields evaluated to false");
    public static final Status CLIENT_ERROR_REQUEST_ENTITY_TOO_LARGE = new Status(413, "Request Entity Too Large", "The server is refusing to process a request because the request entity is larger than the server is willing or able to process");
    public static final Status CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE = new Status(415, "Unsupported Media Type", "The server is refusing to service the request because the entity of the request is in a format not supported");
    public static final Status CLIENT_ERROR_LOCKED = new Status(423, "Locked", "The source or destination resource of a method is locked");
    public static final Status CLIENT_ERROR_TOO_MANY_REQUESTS = new Status(429, "Too Many Requests", "The user has sent too many requests in a given amount of time");
    public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error", "The server encountered an unexpected condition which prevented it from fulfilling the request");
    public static final Status SERVER_ERROR_NOT_IMPLEMENTED = new Status(501, "Not Implemented", "The server does not support the functionality required to fulfill the request");
    public static final Status SERVER_ERROR_BAD_GATEWAY = new Status(502, "Bad Gateway", "The server received an invalid response from the upstream server");
    public static final Status SERVER_ERROR_SERVICE_UNAVAILABLE = new Status(503, "Service Unavailable", "The server is currently unable to handle the request");
    public static final Status SERVER_ERROR_GATEWAY_TIMEOUT = new Status(504, "Gateway Timeout", "The server did not receive a timely response from the upstream server");

    private static final Status[] KNOWN = {SUCCESS_OK, SUCCESS_CREATED, SUCCESS_ACCEPTED, SUCCESS_NO_CONTENT, REDIRECTION_MOVED_PERMANENTLY,
            REDIRECTION_FOUND, REDIRECTION_SEE_OTHER, REDIRECTION_NOT_MODIFIED, REDIRECTION_TEMPORARY, CLIENT_ERROR_BAD_REQUEST,
            CLIENT_ERROR_UNAUTHORIZED, CLIENT_ERROR_FORBIDDEN, CLIENT_ERROR_NOT_FOUND, CLIENT_ERROR_METHOD_NOT_ALLOWED,
            CLIENT_ERROR_NOT_ACCEPTABLE, CLIENT_ERROR_REQUEST_TIMEOUT, CLIENT_ERROR_CONFLICT, CLIENT_ERROR_PRECONDITION_FAILED,
            CLIENT_ERROR_REQUEST_ENTITY_TOO_LARGE, CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE, CLIENT_ERROR_LOCKED,
            CLIENT_ERROR_TOO_MANY_REQUESTS, SERVER_ERROR_INTERNAL, SERVER_ERROR_NOT_IMPLEMENTED, SERVER_ERROR_BAD_GATEWAY,
            SERVER_ERROR_SERVICE_UNAVAILABLE, SERVER_ERROR_GATEWAY_TIMEOUT};

    private final int code;
    private final Throwable throwable;
    private final String reasonPhrase;
    private final String description;
    private final String uri;

    public Status(int code) {
        this(code, null, null, null, null);
    }

    private Status(int code, String reasonPhrase, String description) {
        this(code, null, reasonPhrase, description, null);
    }

    public Status(int code, String reasonPhrase, String description, String uri) {
        this(code, null, reasonPhrase, description, uri);
    }

    public Status(int code, Throwable throwable, String reasonPhrase, String description, String uri) {
        if (code < 100 || code > 999) {
            throw new IllegalArgumentException("Invalid status code " + code);
        }
        this.code = code;
        this.throwable = throwable;
        this.reasonPhrase = reasonPhrase;
        this.description = description;
        this.uri = uri;
    }

    public Status(Status status, Throwable throwable) {
        this(status.code, throwable, status.reasonPhrase, status.description, status.uri);
    }

    public Status(Status status, String description) {
        this(status.code, status.throwable, status.reasonPhrase, description, status.uri);
    }

    /**
     * Codes not in KNOWN, such as 410, come back here as a bare new Status with no phrase or
     * description, whereas Restlet has its own constants for those standard codes too.
     */
    public static Status valueOf(int code) {
        for (Status s : KNOWN) {
            if (s.code == code) {
                return s;
            }
        }
        return new Status(code);
    }

    public int getCode() {
        return code;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * For a code outside KNOWN this stub returns null, so toString prints "null (code)"; Restlet
     * instead supplies the standard reason phrase for the other registered HTTP codes as well.
     */
    public String getReasonPhrase() {
        if (reasonPhrase != null) {
            return reasonPhrase;
        }
        for (Status s : KNOWN) {
            if (s.code == code) {
                return s.reasonPhrase;
            }
        }
        return null;
    }

    /**
     * This stub returns only the description given at construction, so new Status(404) yields
     * null, while Restlet falls back to a default description for known codes.
     */
    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public boolean isRedirection() {
        return code >= 300 && code < 400;
    }

    public boolean isError() {
        return code >= 400;
    }

    public boolean isClientError() {
        return code >= 400 && code < 500;
    }

    /**
     * This stub counts every code from 500 up to 999 as a server error, whereas Restlet limits
     * server errors to 500 through 599.
     */
    public boolean isServerError() {
        return code >= 500;
    }

    public static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }

    public static boolean isError(int code) {
        return code >= 400;
    }

    /** Statuses are equal when their codes are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Status && ((Status) o).code == code;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        return getReasonPhrase() + " (" + code + ")" + (description == null ? "" : " - " + description);
    }
}
