/*
 * Forwards HTTP calls to a configured GPA server node through one pooled Apache HttpClient, and
 * wraps selected method and URL combinations in an AES-encrypted tunnel request. A call to
 * proxyRequest builds a request with buildHttpUriRequest and may have it replaced by
 * encryptRequest. doProxyRequest then executes it, copies filtered headers, status and body, and
 * passes the result to decryptTunnelResponse, which unwraps replies that came from the tunnel URL.
 * The URL patterns, AES key and IV, public key, tunnel URL and cached token are shared instance
 * state. initTunnel rebuilds that state whenever the server token changes, while encryptRequest
 * and decryptTunnelResponse are synchronized on the instance. The remaining methods turn servlet
 * headers, cookies, bodies and paths into the form the upstream server receives.
 */
package com.torrerio.iportal.gpa.component.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.gpa.component.GPAConfigComponent;
import com.torrerio.iportal.gpa.component.GPAProxyComponent;
import com.torrerio.iportal.gpa.resource.GPAResource;
import com.torrerio.iportal.gpa.utils.GPATools;

import com.torrerio.server.config.HttpConnPoolInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.host.webapp.handlers.HttpResponse;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.RSAEncryptionUtil;
import com.torrerio.services.util.TunnelEncryptAndDecryptUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.net.ssl.SSLContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean holding the lazily built HttpClient and the tunnel state. Every caller of this bean
 * shares the same key material and pattern lists.
 */
@Component("gpaProxyComponent")
public class GPAProxyComponentImpl implements GPAProxyComponent {
    /**
     * Query parameter name removed from incoming query strings in replaceIPortalGPAUrl; the node's
     * own token is then appended under the same name.
     */
    public static final String TOKEN = "token";
    /**
     * These three names are removed from forwarded response headers, and the first two also from
     * forwarded request headers. The client sets length and transfer encoding itself for the body
     * it actually sends.
     */
    private static final String transferEncodingHeader = "Transfer-Encoding";
    private static final String contentLengthHeader = "Content-Length";
    private static final String dateHeader = "Date";

    /**
     * The incoming Referer is never forwarded. getHeaders, buildTunnelRequest and
     * selectJobExistsFromIServer each send the fixed referer below instead.
     */
    private static final String refererHeader = "Referer";
    //网络请求连接池默认最大连接数。
    public static final int DEFAULT_CONN_POOL_MAX_TOTAL = 100;
    /**
     * Message bundle backing both the localized logger and the texts of the HttpExceptions thrown
     * here.
     */
    private static ResourceManager resourceManager = new ResourceManager(GPAResource.class);

    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    protected static LocLogger logger = locLoggerFactory.getLocLogger(GPAProxyComponentImpl.class);
    /**
     * Fixed referer value placed on every request that getHeaders, buildTunnelRequest or
     * selectJobExistsFromIServer builds.
     */
    public static final String MONITORNODESMANAGER_REQUEST_TOKEN_REFERER = "http://www.proxy-referer.example:8090/@_proxy";
    /**
     * Used only when the config component returns no pool settings: socket, connect and pool-lease
     * timeouts each become 30000 ms.
     */
    private static final int defaultTimeoutMillis = 30 * 1000;//默认代理超时时间30s
    /**
     * Stays null until getClient first runs; after that it is reused for every request and closed
     * in destroy.
     */
    protected CloseableHttpClient client = null;

    /**
     * Filled by getPublicKey and read once by createTunnel to encrypt the AES key and IV; reset to
     * null when fetching it fails.
     */
    private String publicKey = null;
    //AES 加密的key 和 iv
    protected String aesKey = "";
    /**
     * Both values are replaced on every initTunnel run, the key with 16 and the IV with 12 random
     * letters or digits. The server receives them only inside the RSA-encrypted payload that
     * createTunnel posts.
     */
    protected String aesIV = "";
    //使用隧道加密提交请求，提交的post url
    private List<String> postUrlPatterns = new ArrayList<>();
    //使用隧道加密提交请求，提交的get url
    private List<String> getUrlPatterns = new ArrayList<>();
    //使用隧道加密提交请求，提交的put url
    private List<String> putUrlPatterns = new ArrayList<>();
    //使用隧道加密提交请求，提交的delete url
    private List<String> deleteUrlPatterns = new ArrayList<>();

    //iServer 提供的隧道地址 由于隧道地址中可能含有匹配需加密的url，所以可能被加密，需单独标识。
    protected String tunnelUrl = "";

    //缓存的后台token，用于校验token是否有变动，变动时需要重新生成隧道加密相关信息
    protected String tokenCache = "";

    /**
     * Source of the server node (address, token, cloud-native flag) and of the pool settings;
     * encryptRequest reads the node on every call.
     */
    @Autowired
    protected GPAConfigComponent gpaConfigComponent;

    /**
     * Order matters here. encryptRequest may swap the built request for a POST to tunnelUrl, and
     * doProxyRequest decides whether to decrypt by that executed request's URI. The URL and method
     * passed on are the caller's originals and are used only for logging.
     */
    @Override
    public HttpResponse proxyRequest(String targetRequestUrl, String httpMethod, Properties headers, Object requestEntity, HttpClient client) throws IOException {
        HttpUriRequest targetRequest = buildHttpUriRequest(targetRequestUrl, httpMethod, headers, requestEntity);
        targetRequest = encryptRequest(targetRequest, requestEntity);
        return doProxyRequest(targetRequestUrl, httpMethod, client, targetRequest);
    }
    /**
     * Returns a response instead of throwing. The code starts at -1 so the catch blocks can tell
     * whether a status line arrived before the failure. Headers default to empty and the charset
     * to UTF-8.
     */
    protected HttpResponse doProxyRequest(String targetRequestUrl, String httpMethod, HttpClient client, HttpUriRequest targetRequest) {
        HttpResponse result = new HttpResponse();
        result.code = -1;
        result.headers = new Properties();
        result.characterEncoding = "UTF-8";
        try {
            org.apache.http.HttpResponse httpResponse = client.execute(targetRequest);
            result.headers = getResponseHeaders(httpResponse);
            result.code = httpResponse.getStatusLine().getStatusCode();
            // A 401 means the configured token was rejected. The cached node info is cleared, but
            // the 401 response is still returned to the caller.
            if (result.code == HttpServletResponse.SC_UNAUTHORIZED) {
                logger.warn("Invalid GPA server token. Please reconfigure the GPA server.");
                gpaConfigComponent.clearCachedGPAServerNodeInfo();
            }
            // The charset taken from Content-Type is used to log the body and, for tunnel replies,
            // to decode the encrypted text in decryptTunnelResponse.
            Object contentType = result.headers.get("Content-Type");
            if (contentType != null) {
                result.contentType = String.valueOf(contentType);
                result.characterEncoding = getEncodingType((String) contentType);
            }
            // Reads the whole body into memory. Consuming the entity lets the pooled connection be
            // reused; a response without an entity leaves the body null.
            result.entity = httpResponse.getEntity() == null ? null : EntityUtils.toByteArray(httpResponse.getEntity());
            // Returns the same object unless the request just executed went to tunnelUrl.
            result = decryptTunnelResponse(result, targetRequest.getURI().toString());
            logger.debug("proxy request method: {} , url: {}", httpMethod, targetRequestUrl);
            String responseEntity = null;
            if (result.entity == null) {
                responseEntity = "null";
            } else {
                responseEntity = IOUtils.toString(result.entity,result.characterEncoding);
            }
            logger.debug("proxy response: {}", responseEntity);
            return result;
        } catch (EOFException e) {
            logger.debug(resourceManager.getMessage("PROXY_EXCEPTION", targetRequestUrl, e.getMessage()), e);
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            // Socket and connect timeouts become 504, with the exception message as a UTF-8 body.
            logger.debug("Request iserver gpa timeout, uri: " + targetRequestUrl, e);
            result.code = HttpServletResponse.SC_GATEWAY_TIMEOUT;
            result.entity = (String.format("Exception message is : %s", e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return result;
        } catch (Exception ex) {
            logger.warn("Request iserver gpa Exception, uri: " + targetRequestUrl, ex);
            // Keeps a status that had already arrived: if the server answered 502 and reading the
            // body then failed, 502 is returned. If execute itself failed, -1 becomes 500.
            result.code = result.code != -1 ? result.code : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            result.entity = (String.format("Exception message is : %s", ex.getMessage()).getBytes(StandardCharsets.UTF_8));
            return result;
        }
        return result;
    }

    /**
     * Uses the shared pooled client, so initTunnel's own requests and normal traffic draw from the
     * same connection pool.
     */
    @Override
    public HttpResponse proxyRequest(String targetRequestUrl, String httpMethod, Properties headers, Object requestEntity) throws IOException {
        HttpClient client = getClient();
        return proxyRequest(targetRequestUrl, httpMethod, headers, requestEntity, client);
    }



    /**
     * Runs a prebuilt request without encryptRequest; doProxyRequest still decrypts the reply if
     * this request's URI equals tunnelUrl.
     */
    @Override
    public HttpResponse proxyRequest(HttpUriRequest targetRequest) throws IOException {
        String targetRequestUrl = targetRequest.getURI().toString();
        String httpMethod = targetRequest.getMethod();
        HttpClient client = getClient();

        return doProxyRequest(targetRequestUrl, httpMethod, client, targetRequest);

    }

    /**
     * 使用隧道请求数据 对数据进行加密传输。
     *
     * @param targetRequest 请求对象
     * @return 使用加密方式的新请求，如果不需要使用加密，则返回原请求
     */
    public synchronized HttpUriRequest encryptRequest(HttpUriRequest targetRequest, Object requestEntity) {
        // Requests to the public-key, tunnel-creation and token endpoints pass through unchanged.
        // While initTunnel runs, tunnelUrl is empty, so any request of its own that reached the
        // token check below would start initTunnel again.
        String targetRequestUrl = targetRequest.getURI().toString();
        HttpUriRequest request = targetRequest;
        //请求公钥、创建隧道及获取token的url时，不使用加密。
        if (targetRequestUrl.contains("/services/security/tunnel/v1/publickey")
                || targetRequestUrl.contains("/services/security/tunnel/v1/tunnels")
                || targetRequestUrl.contains("/dashboard/web/api/token")) {
            return request;
        }
        //此处拿MonitNodeInfo是为了获取token 用于校验匹配
        MonitorNodeInfo gpaServerNodeInfo=gpaConfigComponent.getGPAServerNodeInfo();
        //在缓存的token 不一致的时候初始化，及存在第一次提交的情况
        if (tokenCache != null) {
            // On the first call the empty tokenCache differs from the node token, so the tunnel is
            // built. The cache is updated before initTunnel, so a failed build is retried on the
            // next call because tunnelUrl is still empty. In cloud-native mode tunnelUrl stays
            // empty, so initTunnel runs on every call and leaves all pattern lists empty.
            if (!tokenCache.equals(gpaServerNodeInfo.managerToken) || StringUtils.isEmpty(tunnelUrl)) {
                tokenCache = gpaServerNodeInfo.managerToken;
                initTunnel();
            }
        } else {
            // Reached only when the previous managerToken was null; the tunnel state is then
            // rebuilt on this call.
            tokenCache = gpaServerNodeInfo.managerToken;
            initTunnel();
        }
        List<String> urlPatterns = null;
        // Picks the pattern list for the method. HEAD and any other method get an empty list and
        // are never tunneled, and initTunnel never fills deleteUrlPatterns.
        switch (targetRequest.getMethod().toUpperCase()) {
            case HttpPost.METHOD_NAME:
                urlPatterns = postUrlPatterns;
                break;
            case HttpGet.METHOD_NAME:
                urlPatterns = getUrlPatterns;
                break;
            case HttpPut.METHOD_NAME:
                urlPatterns = putUrlPatterns;
                break;
            case HttpDelete.METHOD_NAME:
                urlPatterns = deleteUrlPatterns;
                break;
            default:
                urlPatterns = new ArrayList<>();
        }
        for (String url : urlPatterns) {
            Pattern pattern = Pattern.compile(url);
            Matcher matcher = pattern.matcher(targetRequestUrl);
            if (matcher.find()) {
                //找到一个需要加密的url后 就跳出循环，避免重复加密
                request = buildTunnelRequest(targetRequest, requestEntity);
                break;
            }
        }
        return request;

    }

    /**
     * 使用隧道后 根据请求 生成新的请求
     *
     * @param targetRequest 原请求对象
     * @return 使用隧道后的新请求
     */
    protected HttpUriRequest buildTunnelRequest(HttpUriRequest targetRequest, Object requestEntity) {
        // Wraps the original URL, method, headers and, for POST and PUT only, the caller's raw
        // requestEntity into one JSON map. That map is AES-encrypted and posted to tunnelUrl as a
        // JSON string body. The outer request carries only the fixed referer, so the original
        // headers reach the server solely inside the encrypted payload.
        Map<String, Object> params = new HashMap<>();
        //请求路径
        params.put("url", targetRequest.getURI().toString());
        //请求方式
        params.put("method", targetRequest.getMethod());
        //请求头
        params.put("headers", Arrays.stream(targetRequest.getAllHeaders()).map(it -> {
            // Each header becomes its own single-entry map, so repeated names such as two Accept
            // headers both survive, which a single map would not allow.
            Map<String, Object> header = new HashMap<>();
            header.put(it.getName(), it.getValue());
            return header;
        }).collect(Collectors.toList()));
        //请求数据
        if (HttpPost.METHOD_NAME.equalsIgnoreCase(targetRequest.getMethod())
                || HttpPut.METHOD_NAME.equalsIgnoreCase(targetRequest.getMethod())) {
            params.put("body", requestEntity);
        }
        //加密请求数据 ，并用新请求请求对应AES 加密地址
        String encryptedParamsStr = TunnelEncryptAndDecryptUtil.AESEncrypt(JSON.toJSONString(params), aesKey, aesIV);
        Properties headers = new Properties();
        headers.put(refererHeader, MONITORNODESMANAGER_REQUEST_TOKEN_REFERER);
        return buildHttpUriRequest(tunnelUrl, "POST", headers, encryptedParamsStr);
    }
    /**
     * Resets the state first so that stale patterns and the old tunnel URL never outlive a token
     * change. In cloud-native mode it returns with all lists empty, and nothing is encrypted. The
     * patterns are added before the network calls, so a failure leaves them in place with an empty
     * tunnelUrl, and encryptRequest retries on its next call.
     */
    protected void initTunnel() {
        resetTunnelState();
        MonitorNodeInfo gpaServerNodeInfo=gpaConfigComponent.getGPAServerNodeInfo();
        if(gpaServerNodeInfo.supportCloudNative){
            return;
        }
        //配置 post 需要加密的模型
        postUrlPatterns.add("(/[^/]*)?" + "/services/geoprocessing/restjsr/gpmodeler/runmodel");
        // The optional leading "(/[^/]*)?" group allows one extra path segment, such as a context
        // path, before "/services".
        postUrlPatterns.add("(/[^/]*)?" + "/services/geoprocessing/restjsr/gpmodeler/modelui");
        //配置 get 方式需要加密的模型属性 与 put 采用同一个url，本方法不作区分。
        String getProperty = "(/[^/]*)?" + "/services/geoprocessing/restjsr/gpmodeler/list/[^/]*/property";
        getUrlPatterns.add(getProperty);
        putUrlPatterns.add(getProperty);

        try {
            //生成随机key与 iv，并对其进行加密
            SecureRandom secureRandom = new SecureRandom();
            // New random key and IV from SecureRandom; createTunnel later sends them concatenated
            // as a single 28-character string.
            aesKey = RandomStringUtils.random(16, 0, 0, true, true, null, secureRandom);
            aesIV = RandomStringUtils.random(12, 0, 0, true, true, null, secureRandom);
            // The public key must be fetched before createTunnel can encrypt with it. Both calls
            // use the shared client through proxyRequest.
            getPublicKey(gpaServerNodeInfo);
            createTunnel(gpaServerNodeInfo);
        } catch (IOException e) {
            // Only IOExceptions are wrapped here as a 400; HttpExceptions from getPublicKey or
            // createTunnel propagate unchanged.
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.CREATE_TUNNEL_FAILED));
        }
    }

    /**
     * Assigns fresh lists instead of clearing the old ones. The empty tunnelUrl makes
     * decryptTunnelResponse pass responses through until createTunnel sets a new one.
     */
    private void resetTunnelState() {
        postUrlPatterns = new ArrayList<>();
        getUrlPatterns = new ArrayList<>();
        putUrlPatterns = new ArrayList<>();
        deleteUrlPatterns = new ArrayList<>();
        tunnelUrl = "";
    }

    /**
     * 获取隧道的RSA公钥
     */
    protected void getPublicKey(MonitorNodeInfo gpaServerNodeInfo) throws IOException {
        // Any status other than 200, including the 504 or 500 that doProxyRequest produces on
        // failure, becomes an HttpException. On 200 the body must be a JSON object with a
        // "publicKey" string.
        HttpResponse httpResponse = proxyRequest(GPATools.getPublicKeyUrl(gpaServerNodeInfo.address), "GET", new Properties(), null);
        String jsonObject = "";
        if (httpResponse.code == HttpServletResponse.SC_OK) {
            jsonObject = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
            publicKey = JSON.parseObject(jsonObject).getString("publicKey");
        } else {
            publicKey = null;
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.GET_TUNNEL_RSA_PUBLIC_KEY_FAILED));
        }
    }

    /**
     * 用iServer 提供的隧道接口 请求数据
     */
    protected void createTunnel(MonitorNodeInfo gpaServerNodeInfo) throws IOException {
        // Encrypts the 16-character key followed by the 12-character IV with the fetched RSA
        // public key.
        String data = RSAEncryptionUtil.encryptByRSAPublicKey(aesKey + aesIV, publicKey);
        // postForBody returns an empty string for any status other than 200, and fastjson parses
        // empty text to null, so that case reaches the check below.
        String result = postForBody(GPATools.getCreateTunnelUrl(gpaServerNodeInfo.address), data);
        JSONObject jsonObject = JSON.parseObject(result);
        if (jsonObject == null) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.CREATE_TUNNEL_FAILED));

        }
        // Once set, requests matching the patterns are posted here, and decryptTunnelResponse
        // unwraps replies whose URL equals this string exactly.
        tunnelUrl = jsonObject.getString("tunnelUrl");

    }

    /**
     * 对通过隧道访问iserver后的数据进行解析，重新构造返回结果
     */
    public synchronized HttpResponse decryptTunnelResponse(HttpResponse response, String requestUrl) {
        //如果不是请求的 隧道地址直接返回
        if (!requestUrl.equals(tunnelUrl)) {
            // Compared with equals, so only replies to the exact tunnel URL string are decrypted;
            // every other reply is returned unchanged.
            return response;
        }
        //用AES秘钥解密响应数据
        String entryMess = TunnelEncryptAndDecryptUtil.AESDecrypt(IOUtils.toString(response.entity,response.characterEncoding), aesKey, aesIV);
        JSONObject jsonObject = JSON.parseObject(entryMess);
        HttpResponse tunnelResponse = new HttpResponse();
        Properties headers = new Properties();
        JSONObject headersObject = jsonObject.getJSONObject("headers");
        if (headersObject != null) {
            headersObject.entrySet().forEach(it -> headers.put(it.getKey(), it.getValue()));
        }
        tunnelResponse.headers = headers;
        // The tunneled status replaces the outer one, so a 200 from the tunnel call can carry an
        // inner 404 back to the caller.
        tunnelResponse.code = jsonObject.getInteger("status");
        Object contentType = headers.get("Content-Type");
        if (contentType != null) {
            tunnelResponse.contentType = String.valueOf(contentType);
            tunnelResponse.characterEncoding = getEncodingType((String) contentType);
        } else {
            // Without an inner Content-Type the contentType field stays unset, and the body is
            // encoded as UTF-8.
            tunnelResponse.characterEncoding = "utf-8";
        }
        Object data = jsonObject.getString("data");
        // Empty or missing data leaves the entity null. Otherwise the text is encoded with the
        // charset from the inner Content-Type; an unknown charset name becomes a 400
        // HttpException.
        if (StringUtils.isNotEmpty((String) data)) {
            byte[] bytes = null;
            try {
                bytes = data instanceof String ? ((String) data).getBytes(tunnelResponse.characterEncoding) : JSON.toJSONBytes(JSON.parseObject((String) data));
            } catch (UnsupportedEncodingException e) {
                throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, resourceManager.getMessage(GPAResource.DECRYPT_TUNNEL_RESPONSE_FAILED));
            }
            tunnelResponse.entity = bytes;
        }
        return tunnelResponse;
    }

    /**
     * 请求post url 并处理传入内容为json数据流
     */
    private String postForBody(String uri, Object postData) throws IOException {
        // Any non-200 status gives an empty string, and the caller must handle that.
        HttpResponse httpResponse = proxyRequest(uri, "POST", new Properties(), postData);
        String json = "";
        if (httpResponse.code == HttpServletResponse.SC_OK) {
            json = IOUtils.toString(httpResponse.entity, httpResponse.characterEncoding);
        }
        return json;
    }
    /**
     * 根据请求链接、方式、头 请求实体，重新构造请求对象
     */
    public static HttpUriRequest buildHttpUriRequest(String targetRequestUrl, String httpMethod, Properties headers, Object entity) {
        // HEAD, GET and DELETE ignore the entity, and POST and PUT receive it through
        // fillWithJsonEntity. Any other method, for example PATCH, throws
        // UnsupportedOperationException.
        HttpUriRequest targetRequest = null;
        switch (httpMethod.toUpperCase()) {
            case HttpHead.METHOD_NAME:
                targetRequest = new HttpHead(targetRequestUrl);
                break;
            case HttpGet.METHOD_NAME:
                targetRequest = new HttpGet(targetRequestUrl);
                break;
            case HttpDelete.METHOD_NAME:
                targetRequest = new HttpDelete(targetRequestUrl);
                break;
            case HttpPost.METHOD_NAME:
                targetRequest = new HttpPost(targetRequestUrl);
                fillWithJsonEntity((HttpEntityEnclosingRequestBase) targetRequest, entity);
                break;
            case HttpPut.METHOD_NAME:
                targetRequest = new HttpPut(targetRequestUrl);
                fillWithJsonEntity((HttpEntityEnclosingRequestBase) targetRequest, entity);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        // Header keys and values are cast to String, so every entry in the Properties must hold
        // strings; addHeader appends, so a header the entity already set is not replaced.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<Object, Object> entry : headers.entrySet()) {
                targetRequest.addHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return targetRequest;
    }
    /**
     * 获取http请求实例。
     *
     * @return 获取httpclient请求实体。
     */
    protected synchronized CloseableHttpClient getClient() {
        // Builds the client once under the instance lock, and later calls return the same
        // instance.
        if (client == null) {
            HttpConnPoolInfo httpConnPoolInfoSetting = gpaConfigComponent.getHttpConnPoolInfoSetting();
            if (httpConnPoolInfoSetting == null) {
                httpConnPoolInfoSetting = new HttpConnPoolInfo();
                httpConnPoolInfoSetting.maxTotal = DEFAULT_CONN_POOL_MAX_TOTAL;
                httpConnPoolInfoSetting.socketTimeout = defaultTimeoutMillis;
                httpConnPoolInfoSetting.connectionRequestTimeout = defaultTimeoutMillis;
                httpConnPoolInfoSetting.connectionTimeout = defaultTimeoutMillis;
            }
            //针对单个url的最大连接数，设置与总的最大连接数一致
            httpConnPoolInfoSetting.defaultMaxPerRoute = httpConnPoolInfoSetting.maxTotal;
            SSLConnectionSocketFactory sslSocketFactory = createSSLSocketFactory();
            Registry<ConnectionSocketFactory> sfr = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("https", sslSocketFactory)
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .build();
            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(sfr);
            // With redirects disabled, a 3xx from the server is returned to the caller as is,
            // instead of being followed.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setRedirectsEnabled(false)//禁用重定向
                    .setSocketTimeout(httpConnPoolInfoSetting.socketTimeout)
                    .setConnectTimeout(httpConnPoolInfoSetting.connectionTimeout)
                    .setConnectionRequestTimeout(httpConnPoolInfoSetting.connectionRequestTimeout)
                    .build();
            // Uses the server's Keep-Alive timeout when one is sent; otherwise an idle pooled
            // connection is kept for 120000 ms.
            DefaultConnectionKeepAliveStrategy keepAliveStrategy = new DefaultConnectionKeepAliveStrategy() {
                @Override
                public long getKeepAliveDuration(org.apache.http.HttpResponse response, HttpContext context) {
                    long duration = super.getKeepAliveDuration(response, context);
                    if (duration <= 0) {
                        // 如果响应首部没有指定链接持续时长，则默认保留2分钟
                        duration = TimeUnit.MINUTES.toMillis(2);
                    }
                    return duration;
                }
            };
            // The retry handler allows up to 30 retries, and the false flag means a request that
            // was already fully sent is not retried.
            client = HttpClientBuilder.create().
                    setDefaultRequestConfig(requestConfig).
                    setConnectionManager(cm).
                    setRetryHandler(new DefaultHttpRequestRetryHandler(30, false)).//最多重试30次
                    setKeepAliveStrategy(keepAliveStrategy).//2分钟
                    build();
        }
        return client;
    }

    /**
     * Builds a TLSv1.2 context with the default key managers, trust managers and random source.
     * Only the http and https schemes are registered with the pool.
     */
    protected static SSLConnectionSocketFactory createSSLSocketFactory() {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLSv1.2");
            ctx.init(null, null, null);
        } catch (Exception e) {
            logger.warn("init SSLContext Exception", e);
        }
        // 使用默认的证书与主机名校验
        return new SSLConnectionSocketFactory(ctx);
    }

    /**
     * Builds the forwarding header set from the servlet request. Only the first value of each
     * header name is copied, because getHeader returns one value. The fixed Referer is put last,
     * so it is always present and any other value is gone.
     */
    @Override
    public Properties getHeaders(HttpServletRequest request) {
        // 把HttpServletRequest的headers转换成targetRequest的headers
        Properties headers = new Properties();
        Enumeration<String> headerNames = request.getHeaderNames();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String name = headerNames.nextElement();
                //Host、Accept-Encoding、Transfer-Encoding、Content-Length、Referer 不转发
                //Cookie 过滤后转发，其他头直接复制
                if ("Host".equalsIgnoreCase(name)
                        || "Accept-Encoding".equalsIgnoreCase(name)
                        || transferEncodingHeader.equalsIgnoreCase(name)
                        || contentLengthHeader.equalsIgnoreCase(name)
                        || refererHeader.equalsIgnoreCase(name)
                ) {
                    continue;
                }else if("Cookie".equalsIgnoreCase(name)){
                    String s = filterCookies(request.getHeader(name));
                    if (StringUtils.isNotEmpty(s)) {
                        headers.put(name, s);
                    }
                }else {
                    headers.put(name, request.getHeader(name));
                }
            }
        }


        // 添加referer字段
        headers.put(refererHeader, MONITORNODESMANAGER_REQUEST_TOKEN_REFERER);
        return headers;
    }


    /**
     * 过滤 JSESSIONID 与 rememberMe  cookie信息。
     * @param cookies 以";" 分割的 cookies 信息
     * @return 过滤后的 cookies 信息
     */
    private String filterCookies(String cookies) {
        // Splits on ";", strips one leading space from each part, and drops blank parts and any
        // part containing JSESSIONID or rememberMe. For example "a=1; JSESSIONID=x; b=2" becomes
        // "a=1;b=2". If every part is dropped, the result is "" and getHeaders omits Cookie.
        String[] split = cookies.split(";");
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        for (String s : split) {
            if (s.startsWith(" ")) {
                s = s.replaceFirst(" ", "");
            }

            // The check is a substring match, so a cookie whose name or value merely contains
            // either word is dropped as well.
            if (StringUtils.isNotBlank(s) && !s.contains("JSESSIONID")&&!s.contains("rememberMe")) {
                if (!first) {
                    builder.append(";");
                }
                builder.append(s);
                first = false;
            }
        }
        return builder.toString();
    }

    @Override
    public String getRequestEntity(HttpServletRequest request) throws IOException {
        // Reads the whole body into memory, and try-with-resources closes the stream afterwards.
        try (ServletInputStream inputStream = request.getInputStream()) {
            // A missing Content-Type is treated as application/json. EntityUtils decodes with the
            // charset in that type, or with the value from getEncodingType, which falls back to
            // UTF-8.
            String mimeType = request.getContentType() == null ? ContentType.APPLICATION_JSON.getMimeType() : request.getContentType();
            return EntityUtils.toString(new ByteArrayEntity(IOUtils.toByteArray(inputStream), ContentType.parse(mimeType)), getEncodingType(mimeType));
        }
    }

    /**
     * Copies every response header except Date, Transfer-Encoding, Content-Length and any name
     * starting with Access-Control- in any case. Repeated names overwrite one another, so only the
     * last value of a name is kept.
     */
    @Override
    public Properties getResponseHeaders(org.apache.http.HttpResponse httpResponse) {
        // 业务层获取Http响应头
        Header[] allHeaders = httpResponse.getAllHeaders();
        Properties headers = new Properties();
        if (allHeaders == null) {
            return headers;
        }
        for (Header header : allHeaders) {
            //不转发Date、Transfer-Encoding、Content-Length以及Access-Control-开头的响应头
            String name = header.getName();
            if (StringUtils.equalsAnyIgnoreCase(name, dateHeader, transferEncodingHeader, contentLengthHeader)) {
                continue;
            }
            // Both sides are lower-cased, so "access-control-allow-origin" is skipped just like
            // the mixed-case form.
            if (name.toLowerCase().startsWith("Access-Control-".toLowerCase())) {
                continue;
            }
            headers.put(name, header.getValue());
        }
        return headers;
    }

    /**
     * 获取Content-Type中的字符编码
     *
     * @param contentType contentType包含字符编码格式 ，eg：application/json;charset=utf-8
     */
    protected static String getEncodingType(String contentType) {
        //返回编码格式的string
        String code = "UTF-8";
        // An empty or null type, or one without "charset=", yields "UTF-8".
        if (StringUtils.isEmpty(contentType)) {
            return code;
        }
        contentType = contentType.toLowerCase();
        String split = "charset=";
        // Works on the lower-cased text from the last "charset=". For example "application/json;
        // Charset=UTF-8; x" gives "utf-8; x", which is trimmed and cut at the ";" to "utf-8".
        int lastIndex = contentType.lastIndexOf(split);
        if (lastIndex == -1) {
            return code;
        }
        String substring = contentType.substring(lastIndex + split.length());
        if (StringUtils.isBlank(substring)) {
            return code;
        } else {
            substring = substring.trim();
            //charset 值后面可能还跟有分号
            int index = substring.trim().indexOf(';');
            if (index > -1) {
                substring = substring.substring(0, index);
            }

            return substring;
        }
    }

    /**
     * A null entity leaves the request without a body. An HttpEntity is used as given, a String is
     * sent verbatim, and any other object is serialized by fastjson. The last two are labeled
     * application/json.
     */
    protected static void fillWithJsonEntity(HttpEntityEnclosingRequestBase targetRequest, Object entity) {
        if (entity == null) {
            return;
        }
        if (entity instanceof HttpEntity) {
            targetRequest.setEntity((HttpEntity) entity);
        } else {
            String jsonEntity;
            if (entity instanceof String) {
                jsonEntity = (String) entity;
            } else {
                jsonEntity = JSON.toJSONString(entity);
            }
            targetRequest.setEntity(EntityBuilder.create().setText(jsonEntity).setContentType(ContentType.APPLICATION_JSON).build());
        }
    }


    /**
     * 替换iportal服务 GPAUrl中的内容，转换为gps服务中的url地址。
     *
     * @throws IllegalStateException
     */
    @Override
    public String replaceIPortalGPAUrl(HttpServletRequest urlRequest) throws IllegalStateException {
        // http://ip:port/{region}/iportal/gpa/restjsr => http://ip:port/iserver/services/geoprocessing/restjsr
        MonitorNodeInfo gpaServerNodeInfo = this.gpaConfigComponent.getGPAServerNodeInfo();
        // Logs a copy of the node in which a non-blank password or token is shown as "xxx" and a
        // blank one as "", so the real secrets never reach the log.
        MonitorNodeInfo desensitizeGpaServerNodeInfo = new MonitorNodeInfo(gpaServerNodeInfo);
        //password有值返回字符不为空。
        desensitizeGpaServerNodeInfo.managerPassword = StringUtils.isNotBlank(desensitizeGpaServerNodeInfo.managerPassword) ? "xxx" : "";
        desensitizeGpaServerNodeInfo.managerToken = StringUtils.isNotBlank(desensitizeGpaServerNodeInfo.managerToken) ? "xxx" : "";
        logger.debug("The GPA server node info: {}", JSON.toJSONString(desensitizeGpaServerNodeInfo));
        // Cloud-native nodes expect the longer "/iserver"-prefixed path; the others expect
        // "/services" directly under the node address.
        String gpaUrlIServerLocal = gpaServerNodeInfo.supportCloudNative ? "/iserver/services/geoprocessing/restjsr" : "/services/geoprocessing/restjsr";
        // Replaces only the first "/gpa/restjsr" in the path info. For example "/gpa/restjsr/jobs"
        // on a non-cloud node becomes the address followed by
        // "/services/geoprocessing/restjsr/jobs".
        String targetRequestUrl = gpaServerNodeInfo.address + urlRequest.getPathInfo().replaceFirst("/gpa/restjsr", gpaUrlIServerLocal);
        if (urlRequest.getQueryString() != null) {
            // 过滤掉请求中的 jwt 与 token 参数
            Map<String, String> collect = HttpUtil.getURLParameters(urlRequest.getQueryString());
            StringBuilder stringBuilder = new StringBuilder();
            collect.entrySet().stream().filter(it -> !"jwt".equalsIgnoreCase(it.getKey())
                    && !TOKEN.equalsIgnoreCase(it.getKey())).forEach(it -> stringBuilder.append("&").append(it.getKey()).append("=").append(it.getValue()));
            String query = stringBuilder.toString().replaceFirst("&", "?");
            if (StringUtils.isNotBlank(query)) {
                targetRequestUrl += query;
            }
        }
        // 添加token || jwt
        String tokenParam = (gpaServerNodeInfo.supportCloudNative ? "jwt=" : "token=") + gpaServerNodeInfo.managerToken;
        return targetRequestUrl + (targetRequestUrl.contains("?") ? "&" : "?") + tokenParam;

    }

    /**
     * 获取任务状态 成功时返回 true；
     */
    @Override
    public boolean selectJobExistsFromIServer(String jobId) {
        // The Properties passed as headers holds only the fixed referer. Only a 200 counts as
        // existing; IOException or IllegalStateException give false.
        Properties entity = new Properties();
        entity.put(refererHeader, MONITORNODESMANAGER_REQUEST_TOKEN_REFERER);
        try {
            MonitorNodeInfo gpaServerNodeInfo = gpaConfigComponent.getGPAServerNodeInfo();
            HttpResponse response = proxyRequest(GPATools.getJobRunStatusUrl(jobId, gpaServerNodeInfo.address, gpaServerNodeInfo.managerToken, gpaServerNodeInfo.supportCloudNative), HttpGet.METHOD_NAME, entity, null);
            return response.code == 200;
        } catch (IOException|IllegalStateException e) {
            return false;
        }
    }

    /**
     * Closes the pooled client on bean shutdown; no call is made if no request ever created it.
     */
    @PreDestroy
    public void destroy() throws IOException {
        if (client != null) {
            client.close();
        }
    }
}
