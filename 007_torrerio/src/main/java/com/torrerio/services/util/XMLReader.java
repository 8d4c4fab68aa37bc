/*
 * Fetches XML over HTTP or HTTPS into DOM documents and reads text and attributes from DOM nodes.
 * The main fetch path checks a small URL-keyed cache for GET requests, then builds a one-off
 * client with fixed timeouts, buffers and optional basic credentials. It sends a GET or POST and
 * parses a 200 response with external entities resolved to empty input. Each successfully parsed
 * GET result is stored back in the cache under a class-wide lock. The node helpers build on
 * XMLTool and XPath to return child texts, attribute maps or key/value arrays.
 */
package com.torrerio.services.util;

import com.torrerio.server.common.HttpsCertificatesCheckUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.CharsetUtils;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XMLReader {
    private static LocLogger logger = LogUtil.getLocLogger(XMLReader.class);

    /**
     * Only static members are used, so construction is blocked.
     */
    private XMLReader() {

    }

    /**
     * Every external entity or DTD reference is answered with empty input, so parsing never
     * fetches the referenced resource.
     */
    static class NoOpEntityResovler implements EntityResolver {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * Plain GET with no user agent and caching enabled.
     */
    public static Document getDocumentByPraseUrl(String url, String userName, String password)
            throws HttpException, IOException {
        return getDocumentByPraseUrl(url, userName, password, null, Method.GET.getName(), null, true);
    }

    /**
     * GET with a chosen user agent; the caller decides whether the cache may be used.
     */
    public static Document getDocumentByPraseUrl(String url, String userName, String password, String userAgent,
            boolean isCanCache)
            throws HttpException, IOException {
        return getDocumentByPraseUrl(url, userName, password, null, Method.GET.getName(), userAgent, isCanCache);
    }

    /**
     * Returns null when the cache misses and the client cannot be built, the status is not 200, or
     * parsing fails. Only GET with isCanCache both reads and writes the cache; POST always goes to
     * the network.
     */
    public static Document getDocumentByPraseUrl(String url, String userName, String password, String entryxml,
            String methodName, String userAgent, boolean isCanCache)
            throws HttpException, IOException {
        // The lock spans the cache lookup, the network call and the cache store, so only one fetch
        // runs at a time across all callers of this class.
        synchronized (XMLReader.class) {
            Document document = null;
            // A cached hit returns the same Document instance handed to earlier callers, not a
            // copy.
            if (Method.GET.getName().equalsIgnoreCase(methodName) && isCanCache) {
                document = getCachedDocument(url);
                if (null != document) {
                    return document;
                }
            }

            // 32 * 1024 gives 32 KB socket and connection buffers; 60000 ms is the read timeout
            // per socket operation.
            SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true).setRcvBufSize(32 * 1024)
                    .setSndBufSize(32 * 1024).setSoTimeout(60000).build();
            ConnectionConfig connectionConfig = ConnectionConfig.custom().setCharset(CharsetUtils.get("UTF-8"))
                    .setBufferSize(32 * 1024).build();
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(60 * 1000).setExpectContinueEnabled(true).build();
            CredentialsProvider provider = createCredentialsProvider(url, userName, password);
            CloseableHttpClient httpClient = null;
            // The https client is built from the SSL builder. The socket, connection, request and
            // credential settings here apply to both the https and the plain-http client.
            HttpClientBuilder clientBuilder = "https".equalsIgnoreCase(new URL(url).getProtocol())
                    ? createSslClientBuilder() : HttpClientBuilder.create();
            // createSslClientBuilder returns null when the SSL context cannot be created, which
            // leaves httpClient null.
            if (null != clientBuilder) {
                httpClient = clientBuilder.setDefaultSocketConfig(socketConfig)
                        .setDefaultConnectionConfig(connectionConfig).setDefaultRequestConfig(requestConfig).setDefaultCredentialsProvider(provider).setUserAgent(userAgent).build();
            }

            // Any method name other than POST or GET (case-insensitive) leaves uriRequest null.
            // POST sends entryxml as a UTF-8 text/xml body only when it is not blank.
            HttpUriRequest uriRequest = null;
            if (Method.POST.getName().equalsIgnoreCase(methodName)) {
                uriRequest = new HttpPost(url);
                if (StringUtils.isNotBlank(entryxml)) {
                    StringEntity entity = new StringEntity(entryxml, "utf-8");
                    ((HttpPost) uriRequest).setEntity(entity);
                }
                ((HttpRequestBase) uriRequest).addHeader("Content-Type", "text/xml");
            } else if (Method.GET.getName().equalsIgnoreCase(methodName)) {
                uriRequest = new HttpGet(url);
            }
            // Without a client there is nothing to close, so this returns the still-null document
            // before entering the try block.
            if (httpClient == null) {
                return document;
            }
            try {
                HttpResponse response = httpClient.execute(uriRequest);

                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.getEntity().getContent();
                        document = XMLTool.newDocumentForDocType(new NoOpEntityResovler(), inputStream);
                    } catch (SAXException e) {
                        logger.info(e.getMessage(), e.getCause());
                    } catch (IOException e) {
                        logger.info(e.getMessage(), e.getCause());
                    } catch (ParserConfigurationException e) {
                        logger.info(e.getMessage(), e.getCause());
                    } finally {

                        // Caching happens in finally but only when parsing produced a document, so
                        // failed parses are never stored.
                        if (document != null) {
                            if (Method.GET.getName().equalsIgnoreCase(methodName) && isCanCache) {
                                cacheDocument(url, document);
                            }
                        }
                        IOUtils.closeQuietly(inputStream);
                    }

                } else {
                    // On a non-200 status the request is aborted rather than its body read, and
                    // null is returned.
                    if (uriRequest != null) {
                        ((HttpRequestBase) uriRequest).abort();
                    }
                }
            } finally {
                // Each call builds its own client, so it is closed here whatever the outcome.
                httpClient.close();
            }
            return document;
        }
    }

    /**
     * Wraps the context from HttpsCertificatesCheckUtil with the default hostname verifier. On key
     * or algorithm errors it logs and returns null, and callers must handle that.
     */
    static HttpClientBuilder createSslClientBuilder() {
        try {
            SSLContext sslcontext = HttpsCertificatesCheckUtil.getSSLContext();
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            return HttpClients.custom().setSSLSocketFactory(sslsf);
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }

    private static final int CACHE_SIZE = 100;
    /**
     * A fixed-capacity queue of 100 entries kept in insertion order, so its head is always the
     * oldest entry.
     */
    private static Queue<FeatureTypeCache> documentCache = new ArrayBlockingQueue<>(CACHE_SIZE);

    /**
     * Linear scan comparing URLs case-insensitively; the first match wins, with no expiry.
     */
    private static Document getCachedDocument(String url) {
        for (FeatureTypeCache cache : documentCache) {
            if (cache.url.equalsIgnoreCase(url)) {
                return cache.document;
            }
        }
        return null;
    }

    private static void cacheDocument(String url, Document document) {
        // evict the oldest entries so the bounded queue has room for the new one
        while (documentCache.size() >= CACHE_SIZE) {
            documentCache.poll();
        }

        // The loop above has just made room, so offer succeeds while callers hold the class lock.
        // The same URL can be added again, and lookups return the older entry first.
        documentCache.offer(new FeatureTypeCache(url, document));
    }

    /**
     * One cache entry pairing a URL with its parsed document.
     */
    private static class FeatureTypeCache {
        public FeatureTypeCache(String url, Document document) {
            this.url = url;
            this.document = document;
        }

        public String                url;
        public Document              document;
    }

    /**
     * A malformed URI yields an empty provider, so the request goes out without credentials.
     */
    private static CredentialsProvider createCredentialsProvider(String url, String userName, String password) {
        CredentialsProvider provider = new BasicCredentialsProvider();
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return provider;
        }

        String host = uri.getHost();
        // getPort() gives -1 when the URL has no explicit port, which AuthScope treats as any
        // port.
        int port = uri.getPort();

        // Credentials are set only for a non-empty user name; the password may be null.
        if (null != userName && userName.length() > 0) {
            provider.setCredentials(new AuthScope(host, port, AuthScope.ANY_REALM),
                    new UsernamePasswordCredentials(userName, password));
        }
        return provider;
    }

    /**
     * 已经被弃用了
     **/
    @Deprecated
    public static byte[] getBytesByURL(String url, String userName, String password)
            throws HttpException, IOException {
        // Unlike the DOM fetch, this uses the client defaults, with no custom timeouts, buffers or
        // user agent, and it bypasses the cache and the class lock.
        byte[] bs = null;
        CloseableHttpClient httpClient = null;
        if ("https".equalsIgnoreCase(new URL(url).getProtocol())) {
            httpClient = createSslClientBuilder().setDefaultCredentialsProvider(createCredentialsProvider(url, userName, password)).build();
        } else {
            httpClient = HttpClientBuilder.create().setDefaultCredentialsProvider(createCredentialsProvider(url, userName, password)).build();
        }

        try {
            HttpResponse response = httpClient.execute(new HttpGet(url));

            // Any non-200 status leaves bs null, so callers get null rather than an empty array.
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                bs = outputStream.toByteArray();
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e.getCause());
                }
            }
        } finally {
            httpClient.close();
        }
        return bs;
    }

    /**
     * Blank or null input, no matching children, or children that all have null text each return
     * an empty array, never null.
     */
    public static String[] getChildNodeValues(Node fatherNode, String nodeName) throws XPathExpressionException {
        if (null == fatherNode || null == nodeName || 0 == nodeName.trim().length()) {
            return new String[0];
        }
        Node[] nodes = XMLTool.getChildNodes(fatherNode, nodeName);
        if (null == nodes || 0 == nodes.length) {
            return new String[0];
        }
        List<String> valuesList = new ArrayList<String>();
        for (Node node : nodes) {
            String value = XMLTool.getNodeText(node);
            if (null != value) {
                valuesList.add(value);
            }
        }

        if (valuesList.size() == 0) {
            return new String[0];
        }
        return valuesList.toArray(new String[valuesList.size()]);
    }

    /**
     * Returns null, not an empty map, when the node or name array is null or empty. Attributes
     * whose value is null are left out of the map.
     */
    public static Map<String, String> getNodeAttributes(Node protocolNode, String[] attributeNames)
            throws XPathExpressionException {
        if (null == protocolNode || null == attributeNames || 0 == attributeNames.length) {
            return null;
        }

        Map<String, String> properties = new HashMap<String, String>();
        for (String attributeName : attributeNames) {
            String value = XMLTool.getAttribute(protocolNode, attributeName);
            if (null != value) {
                properties.put(attributeName, value);
            }
        }
        return properties;
    }

    /**
     * The result always has two slots: keys and values. Both slots stay null when the node is null
     * or has no attributes.
     */
    public static String[][] getNodeAttributes(Node thisNode) throws XPathExpressionException {
        String[] keys;
        String[] values;
        String[][] result = new String[2][];
        XPathFactory xpFactory = XPathFactory.newInstance();
        XPath xpath = xpFactory.newXPath();
        if (null == thisNode) {
            return result;
        }
        NodeList attList;
        // "@*" selects every attribute of the node, for example id and name on <f id="1"
        // name="a"/>.
        attList = (NodeList) xpath.evaluate("@*", thisNode, XPathConstants.NODESET);
        if (attList.getLength() == 0) {
            return result;
        }
        keys = new String[attList.getLength()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = attList.item(i).getNodeName();
        }

        values = new String[keys.length];
        Map<String, String> attMap = getNodeAttributes(thisNode, keys);
        // Values are matched to keys by name, so values[i] may be null if the attribute lookup
        // returned null for keys[i].
        for (int i = 0; attMap != null && i < values.length; i++) {
            values[i] = attMap.get(keys[i]);
        }

        result[0] = keys;
        result[1] = values;
        return result;
    }

    /**
     * Returns "" for a node with no children and null if any child is neither text nor a comment.
     * Otherwise it returns the joined text children with comments skipped: <a>x<!--c-->y</a> gives
     * "xy", while <a><b/></a> gives null.
     */
    public static String getNodeValue(Node curNode) {
        if (null == curNode) {
            return null;
        }
        NodeList nodeList = curNode.getChildNodes();
        int len = nodeList.getLength();
        // A lone text child is returned directly. A lone comment falls through to the loop and
        // yields "".
        if (len == 1 && nodeList.item(0).getNodeName().equals("#text")) {
            return nodeList.item(0).getNodeValue();
        } else if (len == 0) {
            return "";
        } else {
            String fComStr;
            StringBuilder comsb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                fComStr = nodeList.item(i).getNodeName();
                if (fComStr.equals("#comment") || fComStr.equals("#text")) {
                    if (fComStr.equals("#text")) {
                        comsb.append(nodeList.item(i).getNodeValue());
                    }
                } else {
                    return null;
                }
            }
            return comsb.toString();
        }
    }


}
