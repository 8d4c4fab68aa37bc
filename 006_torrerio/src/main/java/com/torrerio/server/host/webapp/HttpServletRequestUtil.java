/*
 * Wraps servlet requests and responses so a request body can be read more than once and what a
 * response sent can be copied out afterwards. createReusableRequest returns a wrapper that reads
 * the original input stream once into a byte array, then serves parameters, streams and readers
 * from that copy. createGetEnabledResponse returns a wrapper that forwards every status, header
 * and body write to the real response while recording it. cloneHttpResponse turns that record into
 * an HttpResponse, or returns null after a failed stream write. Both factory methods return an
 * object that is already wrapped unchanged, so wrappers never nest.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.EncryptOutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * HttpServletRequest 辅助类
 */
public class HttpServletRequestUtil {

    // 隐藏构造方法
    private HttpServletRequestUtil() {
        super();
    }

    /**
     * 将 HttpServletRequest 转换成 ReusableRequest，HttpServletRequest对象只能读一次，
     * ReusableRequest请求可以多次读取
     *
     * @param request 原始request
     * @return 可复用HttpServletRequest
     */
    public static HttpServletRequest createReusableRequest(HttpServletRequest request) {
        // Returning the same wrapper keeps one cached body and one parameter map per request.
        if (request instanceof ReusableRequest) {
            return request;
        }
        return new ReusableRequest(request);
    }

    /**
     * 将一个响应转换成 GetEnabled 可记录响应
     *
     * @param response 响应对象
     * @return HttpServletResponse
     */
    public static HttpServletResponse createGetEnabledResponse(HttpServletResponse response) {
        // Reusing the wrapper keeps status, headers and body recorded in one place for
        // cloneHttpResponse.
        if (response instanceof GetEnabledResponse) {
            return response;
        }
        return new GetEnabledResponse(response);
    }

    /**
     * 可以记录响应头的响应
     *
     */
    @SuppressWarnings({
        "rawtypes", "unchecked"
    })
    public static class GetEnabledResponse extends HttpServletResponseWrapper {
        // Records status, headers, content type, encoding and a copy of the body, while passing
        // every call on to the wrapped response. -1 means no status was ever set.
        private int statusCode = -1;
        // Holds one value per header name: a later put for the same name replaces the earlier one,
        // and names are case-sensitive, so "Content-Type" and "content-type" are separate entries.
        private Properties headers = new Properties();
        private String contentType;
        private String characterEncoding;
        // A fresh buffer is made on every getWriter or getOutputStream call, so only bytes written
        // through the most recently obtained writer or stream are kept; null until one is
        // obtained.
        private ByteArrayOutputStream buffer;
        // Only getOutputStream sets this; a body written through getWriter never touches it, so
        // isWriteError then reports false.
        private ServletOutputStreamWrapper outputStreamWrapper;

        public GetEnabledResponse(HttpServletResponse response) {
            super(response);
        }

        // Returns a copy, so callers can change it without affecting what cloneHttpResponse hands
        // out.
        public Properties getHeadMaps() {
            return (Properties) headers.clone();
        }

        @Override
        public void setStatus(int status) {
            // The status is recorded only after the wrapped call returns, so an exception from the
            // container leaves the previous value in place.
            super.setStatus(status);
            statusCode = status;
        }

        @Override
        public void setStatus(int sc, String sm) {
            super.setStatus(sc, sm);
            statusCode = sc;
        }

        @Override
        public void sendError(int sc) throws IOException {
            super.sendError(sc);
            statusCode = sc;
        }

        @Override
        public void sendError(int sc, String msg) throws IOException {
            super.sendError(sc, msg);
            statusCode = sc;
        }

        @Override
        public void sendRedirect(String location) throws IOException {
            super.sendRedirect(location);
            // SC_FOUND is 302. Location is recorded here because the redirect goes straight to the
            // wrapped response and never passes through this wrapper's setHeader.
            statusCode = SC_FOUND;
            headers.put("Location", location);
        }

        @Override
        public void setContentType(String type) {
            // Carriage returns and line feeds are stripped, e.g. "text/html\r\nX-A: b" becomes
            // "text/htmlX-A: b". A charset given inside the type is not copied into
            // characterEncoding.
            type = RegExUtils.removeAll(type, "[\n\r]");
            super.setContentType(type);
            contentType = type;
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            // Each call discards the earlier copy. The copy is encoded with the charset last
            // passed to setCharacterEncoding on this wrapper, or with the platform default if
            // there was none.
            buffer = new ByteArrayOutputStream(2048);
            OutputStreamWriter sw = null;
            if (characterEncoding != null) {
                sw = new OutputStreamWriter(buffer, characterEncoding);
            } else {
                sw = new OutputStreamWriter(buffer);
            }
            // WriterWrapper sends each write to the container's writer first and then into the
            // buffer.
            return new PrintWriter(new WriterWrapper(super.getWriter(), sw));
        }

        @Override
        public void setCharacterEncoding(String charset) {
            super.setCharacterEncoding(charset);
            characterEncoding = charset;
        }

        @Override
        public void setHeader(String name, String value) {
            // Line breaks are stripped as in setContentType, so the recorded value matches what is
            // sent.
            value = RegExUtils.removeAll(value, "[\n\r]");
            super.setHeader(name, value);
            headers.put(name, value);
        }

        @Override
        public void addHeader(String name, String value) {
            value = RegExUtils.removeAll(value, "[\n\r]");
            // getHeader asks the wrapped response. A value equal to the one already present, e.g.
            // adding "no-cache" to a Cache-Control that is already "no-cache", is dropped. A
            // different value is sent as well, but it replaces the recorded one.
            String tempValue = getHeader(name);
            if (tempValue != null && tempValue.equals(value)) {
                return;
            }
            super.addHeader(name, value);
            headers.put(name, value);
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            ServletOutputStream outputStream = super.getOutputStream();
            // When the wrapped response gives no stream, nothing is recorded and the buffer is
            // left as it was.
            if (outputStream == null) {
                return null;
            }
            buffer = new ByteArrayOutputStream(2048);
            // Every byte written is copied into the new buffer before it is passed to the real
            // stream.
            outputStreamWrapper = new ServletOutputStreamWrapper(outputStream, buffer);
            return outputStreamWrapper;
        }

        /**
         * 是否有写错误
         *
         * @return 出错返回 true，否则返回 false
         */
        public boolean isWriteError() {
            // performWrite clears the flag before each write and sets it again only once the write
            // returns, so a write that threw leaves this method returning true.
            if (outputStreamWrapper == null) {
                return false;
            }
            return !outputStreamWrapper.writing;
        }

    }

    /**
     * Caches the body bytes and the parsed parameters the first time either is needed, then reuses
     * them; each parameter name keeps a single value.
     */
    private static class ReusableRequest extends HttpServletRequestWrapper {

        /**
         * Set when reading the original stream failed. getInputStream and getReader rethrow this
         * same exception on every call, while parameter parsing treats the body as absent.
         */
        private IOException readException;
        private byte[] body;
        private Map<String, String> parameters = null;
        private String contentType;
        private String method;
        /**
         * Once set, readBody returns at once and never touches the original stream again.
         */
        private AtomicBoolean bodyRead = new AtomicBoolean(false);
        /**
         * Once set, parseParameters returns without reparsing the query string or the body.
         */
        private AtomicBoolean parametersParsed = new AtomicBoolean(false);

        public ReusableRequest(HttpServletRequest request) {
            super(request);
            // 这两个属性读的过程中不会变，先读入内存，减少源 request 的访问次数
            contentType = this.getContentType();
            method = this.getMethod();
        }

        /**
         * 判断请求是否是POST或PUT方式，并且Content-Type是="application/x-www-form-urlencoded"，是的话就认为是表单请求
         *
         * @return 如果是，则为true
         */
        private boolean isFormUrlEncoded() {
            if (StringUtils.isEmpty(contentType)) {
                return false;
            }
            // This is a substring match on the lower-cased type, so
            // "Application/X-WWW-Form-Urlencoded; charset=UTF-8" counts. Bodies of GET or other
            // methods are never parsed for parameters.
            return contentType.toLowerCase().contains("application/x-www-form-urlencoded")
                    && ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method));
        }

        /**
         * 如果没解析过，则采用自己的方式，先获取URL中的参数，如果是POST或者PUT，并且Content-Type是表单，则会去加载表单中的参数。两部分汇总之后的结果放到parameters中
         * 如果已经解析过，则直接返回（parameters为null时置为空Map）
         */
        private void parseParameters() {
            if (parametersParsed.get()) {
                if (parameters == null) {
                    parameters = new HashMap<String, String>();
                }
                return;
            }
            String queryString = this.getQueryString(); // 获取queryString
            String body = null;
            if (isFormUrlEncoded()) {
                readBody();
                if (readException == null) {
                    // The bytes are decoded with the platform default charset, not the request's.
                    // A failed read leaves body null, so only the query string contributes.
                    body = new String(this.body);
                }
            }
            parameters = HttpUtil.getURLParameters(queryString);
            // Body values are added after query values, so a name present in both keeps the body's
            // value, e.g. query a=1 with form a=2 gives a=2.
            parameters.putAll(HttpUtil.getURLParameters(body, false));
            // 参数已解析完毕
            parametersParsed.set(true);
        }

        @Override
        public String getParameter(String name) {
            parseParameters();
            return parameters.get(name);
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            parseParameters();
            String[] tempValue;
            Map<String, String[]> tempMap;
            if (parameters != null && parameters.size() > 0) {
                // The map is sized at one and a half times the entry count, e.g. 4 parameters give
                // 6. It is built fresh on each call, so callers may change it without affecting
                // the cache.
                tempMap = new HashMap<String, String[]>(parameters.size() * 3 / 2);
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    tempValue = new String[] {
                        entry.getValue()
                    };
                    tempMap.put(entry.getKey(), tempValue);
                }
            } else {
                tempMap = new HashMap<String, String[]>();
            }
            return tempMap;
        }

        @Override
        public Enumeration<String> getParameterNames() {
            parseParameters();
            // Enumerates the key set of the cached map itself, not a copy.
            return Collections.enumeration(parameters.keySet());
        }

        @Override
        public String[] getParameterValues(String name) {
            parseParameters();
            String[] result;
            // A missing name returns null; an empty value returns an empty array.
            if (!parameters.containsKey(name)) {
                result = null;
            } else if (StringUtils.isEmpty(parameters.get(name))) {
                result = new String[0];
            } else {
                result = new String[] {
                    parameters.get(name)
                };
            }
            return result;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            // The first call reads the body. Every call gets a new stream that starts at the
            // beginning of the same bytes.
            readBody();
            if (readException != null) {
                throw readException;
            }
            return createInputStream(body);
        }

        @Override
        public BufferedReader getReader() throws IOException {
            // Reads the cached body, decoded with the request's charset or ISO-8859-1 if none is set.
            String encoding = getCharacterEncoding();
            return new BufferedReader(new InputStreamReader(getInputStream(), encoding == null ? "ISO-8859-1" : encoding));
        }

        /**
         * 获取body
         */
        private void readBody() {
            if (bodyRead.get()) {
                return;
            }
            ByteArrayOutputStream baos = null;
            try {
                // 如果获取body，读取源 request 输入流 ，并拷贝，再获取 新流
                ServletInputStream sis = super.getInputStream();
                if (sis != null) {
                    baos = new ByteArrayOutputStream();
                    IOUtils.copy(sis, baos);
                }
            } catch (IOException e) {
                // 记录异常，在 getInputStream 时抛出
                readException = e;
            }
            // On failure, or when the container returns no stream, body becomes an empty array, so
            // later code never sees null.
            body = readException == null ? (baos == null ? new byte[0] : baos.toByteArray()) : new byte[0];
            bodyRead.set(true);
        }

        private ServletInputStream createInputStream(byte[] body) {
            return new ServletInputStreamWrapper(body);
        }

    }

    private static class ServletInputStreamWrapper extends ServletInputStream {
        private ByteArrayInputStream inputStream;

        public ServletInputStreamWrapper(byte[] inputData) {
            // The array is copied, so reading one stream never moves the cached body or any other
            // stream.
            this.inputStream = new ByteArrayInputStream(Arrays.copyOf(inputData, inputData.length));
        }

        @Override
        public int read() throws IOException {
            return inputStream.read();
        }

        @Override
        public void close() throws IOException {
            inputStream.close();
        }

        @Override
        public int available() throws IOException {
            return inputStream.available();
        }

        @Override
        public boolean isFinished() {
            // An empty body counts as finished at once.
            return inputStream.available() < 1;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        /**
         * All data is in memory, so reads never block and no listener is ever called.
         */
        @Override
        public void setReadListener(ReadListener readListener) {
        }
    }

    private static class ServletOutputStreamWrapper extends ServletOutputStream {

        private ByteArrayOutputStream copyBuffer;
        private ServletOutputStream target;
        /**
         * volatile, so isWriteError sees the latest value even when it runs on another thread.
         */
        private volatile boolean writing;

        public ServletOutputStreamWrapper(ServletOutputStream servletOutputStream,
                                          ByteArrayOutputStream byteArrayStream) {
            this.target = servletOutputStream;
            this.copyBuffer = byteArrayStream;
        }

        @Override
        public void write(int b) throws IOException {
            // The copy is written before the real stream, so after a failure the buffer already
            // holds bytes the client may not have received.
            copyBuffer.write(b);
            performWrite(() -> target.write(b));
        }

        /**
         * 尝试写入流，只有写入操作成功才会把 writing 设置为true
         *
         * @param write 生成写入内容
         * @throws IOException 当写入错误时抛出
         */
        private void performWrite(Write write) throws IOException {
            writing = false;
            write.doWrite();
            writing = true;
        }

        @Override
        public void write(byte[] b) throws IOException {
            copyBuffer.write(b);
            performWrite(() -> target.write(b));
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            copyBuffer.write(b, off, len);
            performWrite(() -> target.write(b, off, len));
        }

        @Override
        public void close() throws IOException {
            // Only the real stream is closed; the copy buffer stays readable for
            // cloneHttpResponse.
            target.close();
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
        }

        @Override
        public void flush() throws IOException {
            // The wrapped stream is flushed only when it is an EncryptOutputStream; for any other
            // target this flush does not reach it.
            super.flush();
            if ((Object) target instanceof EncryptOutputStream) {
                target.flush();
            }
        }
    }

    private static class WriterWrapper extends Writer {
        Writer sourceWriter;
        Writer trackingWriter;

        public WriterWrapper(Writer sourceWriter, Writer trackingWriter) throws FileNotFoundException {
            this.sourceWriter = sourceWriter;
            this.trackingWriter = trackingWriter;
        }

        @Override
        public void close() throws IOException {
            // If the real writer throws on close, the tracking writer is not closed.
            sourceWriter.close();
            trackingWriter.close();
        }

        @Override
        public void flush() throws IOException {
            // Flushing the tracking writer pushes its encoded bytes into the response buffer.
            sourceWriter.flush();
            trackingWriter.flush();
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            // Writes use the same order: if the real writer throws, the copy misses these
            // characters. The copy is flushed at once, so cloneHttpResponse finds these bytes in
            // the buffer.
            sourceWriter.write(cbuf, off, len);
            trackingWriter.write(cbuf, off, len);
            trackingWriter.flush();
        }

    }

    /**
     * 复制 HTTP 响应
     *
     * @param response 请求后响应
     * @return 复制成功的 HttpResponse，失败时返回 null
     */
    public static HttpResponse cloneHttpResponse(HttpServletResponse response) {
        // Plain responses and responses after a failed stream write both yield null.
        if (!(response instanceof GetEnabledResponse)) {
            return null;
        }
        GetEnabledResponse getEnableResponse = (GetEnabledResponse) response;
        if (getEnableResponse.isWriteError()) {
            // 响应出现写错误
            return null;
        }

        HttpResponse httpResponse = new HttpResponse();
        httpResponse.characterEncoding = getEnableResponse.characterEncoding;
        httpResponse.contentType = getEnableResponse.contentType;
        // 默认状态码为200
        if (getEnableResponse.statusCode == -1) {
            httpResponse.code = 200;
        } else {
            httpResponse.code = getEnableResponse.statusCode;
        }
        // The headers object is shared rather than copied as in getHeadMaps, so later header calls
        // on the response also show up in the returned HttpResponse.
        httpResponse.headers = getEnableResponse.headers;
        // entity is null when neither getWriter nor getOutputStream was called; otherwise it holds
        // what went through the most recently obtained one.
        httpResponse.entity =
                getEnableResponse.buffer == null ? null : getEnableResponse.buffer.toByteArray();
        return httpResponse;
    }

    /**
     * 获取响应的状态码
     *
     * @param response 响应
     * @return 无效状态时为 200，否则为返回状态码
     */
    public static int getEnabledResponseStatus(HttpServletResponse response) {
        if (!(response instanceof GetEnabledResponse)) {
            return 200;
        }
        GetEnabledResponse getEnableResponse = (GetEnabledResponse) response;
        // Both the unset value -1 and zero give 200, e.g. a response on which setStatus was never
        // called reports 200.
        if (getEnableResponse.statusCode <= 0) {
            return 200;
        }
        return getEnableResponse.statusCode;
    }

    /**
     * 写入函数
     */
    @FunctionalInterface
    private interface Write {
        /**
         * Lets performWrite wrap each of the three write overloads in the same flag handling.
         */
        void doWrite() throws IOException;
    }

}
