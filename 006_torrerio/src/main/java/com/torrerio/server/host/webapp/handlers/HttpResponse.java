/*
 * Serializable holder for an HTTP response: status code, body bytes, headers as properties,
 * content type and character encoding.
 */
package com.torrerio.server.host.webapp.handlers;

import java.io.Serializable;
import java.util.Properties;

public class HttpResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public byte[] entity;
	public Properties headers;
	public String contentType;
	public String characterEncoding;
}
