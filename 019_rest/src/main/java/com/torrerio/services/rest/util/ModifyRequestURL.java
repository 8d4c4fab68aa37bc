/*
 * Wraps a servlet request so that URL and host queries report a substituted URL instead of the
 * real one. The constructor parses the URL once into host and port; getRequestURL, the server and
 * local name, address and port getters, and the Host header all answer from these fields, while
 * every other call falls through to the wrapped request. When the string cannot be parsed,
 * getRequestURL still returns it, but the host-based methods report a null host and port 0.
 */
package com.torrerio.services.rest.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 修改 HttpServletRequest 内部存储的URL。
 * 通过修改 HttpServletRequest 内部存储的URL，使得
 * HttpServletRequest 获取请求URL操作得到设置的
 * URL。
 * 所有与URL相关的方法都会受该设置的影响。
 * 
 *
 */
public class ModifyRequestURL extends HttpServletRequestWrapper {
    protected String url;
    protected String host;
    protected int    port;

    /**
     * 构造一个修改 HttpServletRequest 内部存储的URL的包裹类。
     * 
     * @param request HttpServletRequest 对象。
     * @param url     URL字符串。
     */
    public ModifyRequestURL(HttpServletRequest request, String url) {
        super(request);

        URL temp;
        try {
            temp = new URL(url);
        } catch (MalformedURLException e) {
            this.url = url;
            return;
        }

        this.host = temp.getHost();
        // 对于http协议和https协议，当URL中的端口号为-1的话就要设成默认的
        if (-1 == temp.getPort()) {
            String proc = temp.getProtocol();
            if ("http".equalsIgnoreCase(proc)) {
                this.port = 80;
            } else if ("https".equalsIgnoreCase(proc)) {
                this.port = 443;
            }
        } else {
            this.port = temp.getPort();
        }
        this.url = url;
    }

    @Override
    public StringBuffer getRequestURL() {
        return new StringBuffer(url);
    }

    @Override
    public String getServerName() {
        return host;
    }

    @Override
    public int getServerPort() {
        return port;
    }

    @Override
    public String getLocalAddr() {
        return host;
    }

    @Override
    public int getLocalPort() {
        return port;
    }

    @Override
    public String getLocalName() {
        return host;
    }

    @Override
    public String getHeader(String name) {
        if ("Host".equalsIgnoreCase(name)) {
            return host + ":" + port;
        }
        return super.getHeader(name);
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        if ("Host".equalsIgnoreCase(name)) {
            // Returns a single-element enumeration holding the same value getHeader gives.
            Vector<String> vector = new Vector<String>();
            vector.add(host + ":" + port);
            return vector.elements();
        }
        return super.getHeaders(name);
    }
}
