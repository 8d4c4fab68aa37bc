/*
 * Tunnels encrypted requests. For URLs under tunnel/v1/tunnels/, the path tail is Base64-decoded
 * and, with the private key from JwkUtil, turned into a key string whose first 16 characters are
 * the AES key and whose rest is the IV. The body is AES-decrypted into JSON that describes the
 * real request (url, method, headers, body). assembleRequest wraps the original request so the
 * chain sees that request, and ResponseWrapper captures the output and status. assembleReponse
 * packs these into JSON, which encryptResponse encrypts with the same key and IV and writes to the
 * real response; other URLs pass through unchanged.
 */
package com.torrerio.services.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.JwkUtil;
import com.torrerio.services.util.TunnelEncryptAndDecryptUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 前端隧道过滤器
 */
public class TunnelFilter implements Filter {

    private final static String ENCODING = "utf-8";

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
        String url = ((HttpServletRequest) request).getRequestURL().toString();

        // 将请求中的 id 提取出来
        if (url.matches(".*tunnel/v1/tunnels/.*")) {
            // The id is everything after the first occurrence of the marker up to the end of the
            // URL, with every ".json" removed. getRequestURL carries no query string, so none
            // enters the id; for example, .../tunnel/v1/tunnels/QUJD.json gives QUJD.
            String id = url.substring("tunnel/v1/tunnels/".length() + url.indexOf("tunnel/v1/tunnels/"), url.length())
                    .replace(".json", "");
            // ".rjson" does not contain ".json", so it survives the replace above and is stripped
            // here; for example, QUJD.rjson gives QUJD.
            if (StringUtils.endsWith(id, ".rjson")) {
                id = id.replace(".rjson", "");
            }
            tunneling((HttpServletRequest) request, (HttpServletResponse) response, id, chain);
        } else {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {
    }

    public void throwHttpException(HttpServletRequest request, HttpServletResponse response, HttpException e) throws IOException {
        String errorMsg = e.getErrorMsg();

        response.setStatus(e.getErrorStatus().getCode());
        // Copies the request's content type onto the response with CR and LF removed, so the
        // copied value holds no line breaks.
        response.setContentType(RegExUtils.removeAll(request.getContentType(), "[\n\r]"));
        // Length is counted in UTF-8 bytes, not characters; a two-character Chinese message is 6
        // bytes.
        response.setContentLength(errorMsg.getBytes(ENCODING).length);
        response.setCharacterEncoding(ENCODING);
        response.getWriter().write(errorMsg);
    }

    public void tunneling(HttpServletRequest request, HttpServletResponse response, String id, FilterChain chain) throws ServletException, IOException {

        String aesKeyIvStr = "";
        try {
            // Any IllegalArgumentException here, including the one the Base64 decoder throws on a
            // malformed id, ends the exchange with 400 before the body is read.
            aesKeyIvStr = TunnelEncryptAndDecryptUtil.getAESKeyAndIV(new String(Base64.getDecoder().decode(id.getBytes(ENCODING))),
                    JwkUtil.getInstance().getPrivateKey());
        } catch (IllegalArgumentException e) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), e.getMessage());
            return;
        }

        StringBuffer sb = new StringBuffer();

        // The whole encrypted body is read into memory, 1024 bytes at a time, before decryption
        // starts.
        try {
            InputStream is = request.getInputStream();
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) { //将数据读到byte数组中
                sb.append(new String(bytes, 0, len)); //将读到的字节组装成字符串
            }
        } catch (IOException e) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), "Read cipher text failed");
            return;
        }

        String cipherText = sb.toString();
        // A key string shorter than 16 characters makes substring throw
        // StringIndexOutOfBoundsException, which this method does not catch.
        String aesKeyStr = aesKeyIvStr.substring(0, 16);
        String ivStr = aesKeyIvStr.substring(16);

        String plainRequest;
        try {
            // Decryption failures reported as IllegalArgumentException also become a 400 carrying
            // the exception message.
            plainRequest = TunnelEncryptAndDecryptUtil.AESDecrypt(cipherText, aesKeyStr, ivStr);
        } catch (IllegalArgumentException e) {
            response.sendError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(), e.getMessage());
            return;
        }

        // The chain writes into the wrapper's buffer, not the real response, so its plain output
        // can still be encrypted afterwards with the key and IV that decrypted the request.
        ResponseWrapper responseWrapper = new ResponseWrapper(response);
        HttpServletRequest filterRequest = assembleRequest(request, plainRequest);
        chain.doFilter(filterRequest, responseWrapper);
        encryptResponse(assembleReponse(responseWrapper), aesKeyStr, ivStr, response, request);

    }

    /**
     * Status comes from the wrapper when the chain called setStatus or sendError on it; 0 means
     * neither was called, so the underlying response's current status is used instead.
     */
    protected String assembleReponse(ResponseWrapper responseWrapper) throws IOException {
        String responseContext = responseWrapper.getContent();
        HttpServletResponse servletResponse = (HttpServletResponse) responseWrapper.getResponse();
        if (responseWrapper.status == 0) {
            responseWrapper.status = servletResponse.getStatus();
        }

        ((HttpServletResponse) responseWrapper.getResponse()).setStatus(200);
        // The real HTTP status has just been forced to 200, so the handler's status travels only
        // inside the JSON. For example, sendError(404) yields {"data":..., "status":404,
        // "headers":{...}} under a 200 response.
        JSONObject responseJsonObject = new JSONObject();
        responseJsonObject.put("data", responseContext);
        responseJsonObject.put("status", responseWrapper.status);

        Map<String, String> headerMap = new HashMap<>();
        // Headers are read from the underlying response, and only one value per name is kept, the
        // one getHeader returns.
        servletResponse.getHeaderNames().forEach(headerName -> {
            headerMap.put(headerName, servletResponse.getHeader(headerName));
        });

        responseJsonObject.put("headers", headerMap);
        return responseJsonObject.toJSONString();
    }

    protected void encryptResponse(String res, String aesKeyStr, String ivStr, HttpServletResponse servletResponse,
                                   HttpServletRequest servletRequest) throws IOException {
        // The plain JSON string is replaced by its AES encryption under the request's key and IV.
        res = TunnelEncryptAndDecryptUtil.AESEncrypt(res, aesKeyStr, ivStr);

        servletResponse.setContentType(RegExUtils.removeAll(servletRequest.getContentType(), "[\n\r]"));
        // Content length is the UTF-8 byte count of the encrypted text, matching the charset set
        // next.
        servletResponse.setContentLength(res.getBytes(ENCODING).length);
        servletResponse.setCharacterEncoding(ENCODING);
        servletResponse.getWriter().write(res);
    }

    /**
     * Parses the decrypted JSON and returns a wrapper that reports its url, method, headers and
     * body in place of the outer request's. Cookies and the context path still come from the outer
     * request.
     */
    protected HttpServletRequest assembleRequest(HttpServletRequest request, String plainRequestStr) throws MalformedURLException {
        JSONObject plainRequest = JSON.parseObject(plainRequestStr);
        final String url = (String) JSONPath.eval(plainRequest, "$.url");
        final String queryString = StringUtils.split(url, "?").length > 1 ? StringUtils.split(url, "?")[1] : null;
        final String method = (String) JSONPath.eval(plainRequest, "$.method");
        final Object jsonBody = JSONPath.eval(plainRequest, "$.body");
        // An absent body becomes "", a string is used as is, and an object or array is serialized
        // back to JSON text; for example, {"a":1} becomes the string {"a":1}.
        final String body = jsonBody == null ? "" : jsonBody instanceof String ? (String) jsonBody : JSON.toJSONString(jsonBody);
        final Object headers = JSONPath.eval(plainRequest, "$.headers");

        return new HttpServletRequestWrapper(request) {

            // Field initializers run when the wrapper is created, so a tunneled url that is not
            // absolute throws MalformedURLException out of assembleRequest.
            private final URL urlObject = new URL(url);

            // Keys of the headers object that name a header group. "common" applies to every
            // method, the others only to the matching tunneled method.
            private final List<String> httpMethodNames = Arrays.asList("common", "post", "delete", "get", "put", "head", "patch");

            private final List<String> standardHeaderNames = Arrays.asList("Host", "User-Agent", "Accept", "Accept-Encoding", "Connection", "Referer", "Cookie", "Origin");

            // Initializers run in declaration order, so both lists above are set before
            // buildHeaderMap reads them.
            final Map<String, List<String>> headerMap = buildHeaderMap(headers, method);

            // Seeds the map with the outer request's headers, letting repeated values accumulate.
            // Tunneled headers then replace whole entries by name, and all keys are stored in
            // uppercase.
            private Map<String, List<String>> buildHeaderMap(Object headers, String method) {
                Map<String, List<String>> headerMap = new HashMap<>();
                // 拷贝请求中原 headers
                Enumeration<String> headerNames = super.getHeaderNames();
                while (headerNames != null && headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    Enumeration<String> headerValues = super.getHeaders(headerName);
                    while (headerValues.hasMoreElements()) {
                        putHeaderValue(headerName, headerValues.nextElement(), headerMap);
                    }
                }

                if (headers == null) {
                    return headerMap;
                }
                if (headers instanceof JSONObject) {
                    // 循环 json 请求头，按照请求方式进行处理
                    for (Map.Entry entry : ((JSONObject) headers).entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        // When method is "PUT", the "put" and "common" groups apply and "post" is
                        // skipped. Groups apply in the object's iteration order, so a name set in
                        // both keeps the later value. Keys that are not group names count only
                        // when their value is a string.
                        if (httpMethodNames.contains(entry.getKey())) {
                            if (method.equalsIgnoreCase((String) entry.getKey()) || "common".equals(entry.getKey())) {
                                ((JSONObject) entry.getValue()).forEach((key, value) -> {
                                    replaceHeaderValue(key, (String) value, headerMap);
                                });
                            }
                        } else if (entry.getValue() instanceof String) {
                            replaceHeaderValue((String) entry.getKey(), (String) entry.getValue(), headerMap);
                        }
                    }
                } else if (headers instanceof JSONArray) {
                    JSONArray headersArr = (JSONArray) headers;
                    if (headersArr.isEmpty()) {
                        return headerMap;
                    }
                    String header;
                    // The first element decides the array form. String lines split at the first
                    // colon, so "Accept: a:b" gives ACCEPT = "a:b", and lines without a colon are
                    // skipped. Objects are merged in order, with later ones replacing earlier
                    // names.
                    if (headersArr.get(0) instanceof String) {
                        for (String s : headersArr.toJavaList(String.class)) {
                            header = s;
                            String[] entry = header.split(":", 2);
                            if (entry.length < 2) {
                                continue;
                            }
                            replaceHeaderValue(entry[0].trim(), entry[1].trim(), headerMap);
                        }
                    } else if (headersArr.get(0) instanceof JSONObject) {
                        for (Object o : headersArr) {
                            JSONObject jsonObject = (JSONObject) o;
                            jsonObject.forEach((key, value) -> {
                                replaceHeaderValue(key.trim(), ((String) value).trim(), headerMap);
                            });
                        }
                    }
                }

                // 添加必要的标准请求头
                for (String standardHeaderName : standardHeaderNames) {
                    // Outer headers are already in the map, so an entry is missing only when the
                    // outer request also lacks it. The servlet API then returns an empty
                    // enumeration, which is stored as an empty list that getHeaders treats as
                    // absent.
                    standardHeaderName = standardHeaderName.toUpperCase();
                    if (headerMap.get(standardHeaderName) == null && request.getHeaders(standardHeaderName) != null) {
                        headerMap.put(standardHeaderName, Collections.list(request.getHeaders(standardHeaderName)));
                    }
                }

                // 移除或添加 Content-Length
                if (headerMap.get("TRANSFER-ENCODING") == null) {
                    // 密文的 Content-Length 与解密后的请求体不符，总是移除
                    headerMap.remove("CONTENT-LENGTH");
                    // A fresh length, the UTF-8 byte count of the decrypted body, is added unless
                    // the first Connection value is "close"; for example, body {"a":1} gives 7.
                    if (CollectionUtils.isEmpty(headerMap.get("CONNECTION")) || !"close".equalsIgnoreCase(headerMap.get("CONNECTION").get(0))) {
                        putHeaderValue("Content-Length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length), headerMap);
                    }
                }
                return headerMap;
            }

            // Appends to a non-empty list, otherwise starts a mutable list so later appends work.
            private void putHeaderValue(String name, String value, Map<String, List<String>> headerMap) {
                name = name.toUpperCase();
                if (headerMap.get(name) != null && !headerMap.get(name).isEmpty()) {
                    headerMap.get(name).add(value);
                } else {
                    headerMap.put(name, new ArrayList<>(Collections.singletonList(value)));
                }
            }

            // Drops all earlier values under the name, so a tunneled header overrides the outer
            // one instead of joining it.
            private void replaceHeaderValue(String name, String value, Map<String, List<String>> headerMap) {
                headerMap.put(name.toUpperCase(), new ArrayList<>(Collections.singletonList(value)));
            }

            @Override
            public String getRequestURI() {
                // This path includes the context path, unlike getServletPath below.
                return urlObject.getPath();
            }

            @Override
            public String getQueryString() {
                return queryString;
            }

            @Override
            public StringBuffer getRequestURL() {
                return new StringBuffer(url);
            }

            @Override
            public ServletInputStream getInputStream() throws IOException {
                // Each call makes a fresh stream over the body, so every reader starts at the
                // first byte; read returns -1 at the end.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(body.getBytes(ENCODING));
                return new ServletInputStream() {

                    @Override
                    public boolean isFinished() {
                        return false;
                    }

                    @Override
                    public boolean isReady() {
                        return false;
                    }

                    @Override
                    public void setReadListener(ReadListener readListener) {

                    }

                    @Override
                    public int read() {
                        return inputStream.read();
                    }
                };
            }

            @Override
            public Cookie[] getCookies() {
                // Cookies come from the outer request, not from any Cookie header in the tunneled
                // headers.
                return request.getCookies();
            }

            @Override
            public String getHeader(String name) {
                // Uppercasing matches the map's uppercase keys, so lookups ignore case; the first
                // value is returned, or null when there is none.
                name = name.toUpperCase();
                Enumeration<String> headerValues = this.getHeaders(name);
                return headerValues != null && headerValues.hasMoreElements() ? headerValues.nextElement() : null;
            }

            @Override
            public Enumeration<String> getHeaders(String name) {
                name = name.toUpperCase();
                return CollectionUtils.isEmpty(headerMap.get(name)) ? Collections.emptyEnumeration() : Collections.enumeration(headerMap.get(name));
            }

            @Override
            public Enumeration<String> getHeaderNames() {
                // Names are returned in uppercase, the form they are stored in.
                return headerMap.isEmpty() ? Collections.emptyEnumeration() : Collections.enumeration(headerMap.keySet());
            }

            @Override
            public String getMethod() {
                return method.toUpperCase();
            }

            @Override
            public String getServletPath() {
                // The outer context path is stripped when the tunneled path starts with it; with
                // context /app, the path /app/users gives /users. An empty context path leaves the
                // path unchanged.
                return urlObject.getPath().startsWith(request.getContextPath()) ? urlObject.getPath().replaceFirst(request.getContextPath(), "") : urlObject.getPath();
            }

            @Override
            public int getContentLength() {
                // This equals the Content-Length value put into the header map, since both count
                // UTF-8 bytes of the same body.
                return body.getBytes(StandardCharsets.UTF_8).length;
            }
        };
    }

    /**
     * Captures everything the chain writes, through the writer or the stream, into one in-memory
     * buffer. It also records setStatus and sendError codes in status without passing them to the
     * wrapped response.
     */
    static class ResponseWrapper extends HttpServletResponseWrapper {
        private ByteArrayOutputStream buffer;
        private ServletOutputStream servletOutput;
        private PrintWriter writer;
        /**
         * 0 means no status has been recorded; assembleReponse then falls back to the wrapped
         * response's status.
         */
        public int status = 0;

        public ResponseWrapper(HttpServletResponse response) {
            super(response);
            buffer = new ByteArrayOutputStream();
            servletOutput = new WrapperOutputSteam(buffer);
            // The writer and the stream both feed the same buffer, so output through either one
            // ends up in getContent.
            writer = new PrintWriter(buffer);
        }

        @Override
        public PrintWriter getWriter() {
            return writer;
        }

        @Override
        public ServletOutputStream getOutputStream() {
            return servletOutput;
        }

        /**
         * Flushing pushes pending writer output into the buffer only; nothing reaches the wrapped
         * response.
         */
        @Override
        public void flushBuffer() throws IOException {
            if (servletOutput != null) {
                servletOutput.flush();
            }
            if (writer != null) {
                writer.flush();
            }

        }

        @Override
        public void sendError(int sc) {
            this.status = sc;
        }

        @Override
        public void sendError(int sc, String msg) {
            this.status = sc;
        }

        @Override
        public void setStatus(int sc) {
            this.status = sc;
        }

        /**
         * Flushes first so characters still held by the PrintWriter are in the buffer before it is
         * decoded.
         */
        public String getContent() throws IOException {
            flushBuffer();
            return buffer.toString(ENCODING);
        }

        /**
         * Forwards each byte written by the chain straight into the wrapper's buffer.
         */
        static class WrapperOutputSteam extends ServletOutputStream {
            private OutputStream out;

            public WrapperOutputSteam(ByteArrayOutputStream bos) {
                this.out = bos;
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {

            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
            }
        }
    }
}
