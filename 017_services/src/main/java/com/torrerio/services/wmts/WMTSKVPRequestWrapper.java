/*
 * Rewrites a WMTS key-value-pair query into the RESTful path form, so downstream resource handling
 * sees only REST-style URIs. The constructor runs three steps in order. parseQueryParams decodes
 * the query into a map, and validateParameters checks it and, in non-standard verify mode, fills
 * defaults. buildResourcePath then turns the completed map into a path that is appended to the
 * original URI and URL. That order matters because the path builder reads Style and Format without
 * null checks, relying on validation having required or defaulted them. The two overridden getters
 * then expose the rewritten values in place of the original ones.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * WMTS 请求将 KMV 封装映射为 REST 请求的 Wapper
 */
class WMTSKVPRequestWrapper extends HttpServletRequestWrapper {

    private String requestUri;

    private String requestUrl;

    private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<> (WMTSResource.class);

    public WMTSKVPRequestWrapper(HttpServletRequest request, VerifyMode verifyMode) {
        super (request);
        Map<String, String> queryMap = parseQueryParams (request);
        validateParameters (queryMap, verifyMode);
        String resourcePath = buildResourcePath (queryMap);
        this.requestUri = joinPath (request.getRequestURI (), resourcePath);
        this.requestUrl = joinPath (request.getRequestURL ().toString (), resourcePath);
    }

    /**
     * Appends the path with exactly one slash between, e.g. "/svc/wmts" and "/svc/wmts/" both
     * become "/svc/wmts/1.0.0/WMTSCapabilities.xml" for a capabilities request.
     */
    private String joinPath(String str, String resourcePath) {
        if (str.endsWith ("/")) {
            return str + resourcePath;
        }
        return str + '/' + resourcePath;
    }

    private Map<String, String> parseQueryParams(HttpServletRequest request) {
        Map<String, String> queryMap = new IgnoreKeyCaseMap ();
        String query = request.getQueryString ();
        if (query != null) {
            String[] queryArr = query.split ("&");
            if (queryArr != null) {
                // A query consisting of a single token pair returns an empty map without error,
                // which validation later treats as a capabilities request in non-standard mode.
                if (queryArr.length == 1 &&
                    StringUtils.equalsIgnoreCase (queryArr[0].split ("=")[0], "token")) {
                    // 如果用户连KMV参数都没传递，只是传递了token，那么queryMap为空
                    return queryMap;
                }
                for (String keyValue : queryArr) {
                    // Pairs are split on every '=', so "a=b=c" stores a→b and drops the rest,
                    // while "a" or "a=" yields fewer than two parts and is skipped. Token pairs
                    // are dropped wherever they appear in the query. Both key and value are
                    // URL-decoded.
                    String[] kvArr = keyValue.split ("=");
                    if (kvArr != null && kvArr.length > 1) {
                        // ignore token
                        if (!StringUtils.equalsIgnoreCase (kvArr[0], "token")) {
                            if (kvArr[1] != null) {
                                queryMap.put (decodeParam (kvArr[0]), decodeParam (kvArr[1]));
                            }
                        }
                    }
                }
            }
            // A non-null query that left no usable pairs is reported as a missing service
            // parameter; a null query skips this check and returns an empty map.
            if (queryMap.size () == 0) {
                throw new WMTSServiceException (
                    resourceManager.getMessage (WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, "service"),
                    WMTSExceptionCodeValue.MissingParameterValue, "service");
            }
        }
        return queryMap;
    }

    private void validateParameters(Map<String, String> queryMap, VerifyMode verifyMode) {
        boolean strict = verifyMode.equals (VerifyMode.STANDARD);
        // 这里透传 verify mode，用于标识是否需要检查参数合法性和校验参数
        // 同时用于标识 KMV 请求参数缺失时，根据 mode 来决定是否是使用默认值还是抛出异常

        //如果用户连KMV参数都没传递，只是传递了token，那么走resource的逻辑返回GetCapabilities文档
        if (queryMap.size () == 0 && (!strict)) {
            queryMap.put ("Request", "GetCapabilities");
            queryMap.put ("service", "WMTS");
            queryMap.put ("Version", "1.0.0");
            return;
        }

        // 检查 service
        checkParameter (queryMap, strict, "service");
        if (!StringUtils.equalsIgnoreCase (queryMap.get ("service"), "WMTS")) {
            throw new WMTSServiceException (resourceManager.getMessage (
                WMTSResource.WMTSRESOURCE_SERVICE_NOTSUPPORTED, queryMap.get ("service")),
                WMTSExceptionCodeValue.InvalidParameterValue, "service");
        }

        // 检查 request
        requireParameters (queryMap, "Request");
        // Request is mandatory in both modes and must be one of the three supported operations,
        // compared without regard to case.
        if (!isGetCapabilities (queryMap) && !isGetTile (queryMap) && !isGetFeatureInfo (queryMap)) {
            throw new WMTSServiceException (resourceManager.getMessage (
                WMTSResource.WMTSRESOURCE_REQUEST_NOTSUPPORTED, queryMap.get ("Request")),
                WMTSExceptionCodeValue.InvalidParameterValue, "Request");
        }
        if (isGetTile (queryMap)) {
            checkParameter (queryMap, strict, "Style");
            checkParameter (queryMap, strict, "Format");
            // Format is checked only after checkParameter has had the chance to default it to
            // image/png, since getFormatSuffix dereferences the value.
            validateFormat (queryMap);
            requireParameters (queryMap, "Layer", "TileMatrixSet", "TileMatrix", "TileRow", "TileCol");
        }
        if (isGetFeatureInfo (queryMap)) {
            checkParameter (queryMap, strict, "Style");
            checkParameter (queryMap, strict, "Format");
            checkParameter (queryMap, strict, "InfoFormat");
            validateFormat (queryMap);
            // application/xml is the only accepted info format, which is also the value defaulted
            // in non-standard mode.
            if (!StringUtils.equalsIgnoreCase (queryMap.get ("InfoFormat"),
                "application/xml")) {
                throw new WMTSServiceException (resourceManager.getMessage (
                    WMTSResource.WMTSRESOURCE_PARAMETER_INVALID, "InfoFormat"),
                    WMTSExceptionCodeValue.InvalidParameterValue, "InfoFormat");
            }
            requireParameters (queryMap, "Layer", "TileMatrixSet", "TileMatrix", "TileRow", "TileCol", "J", "I");
        }
    }

    //验证参数错误与补齐默认值（要求参数为非必填且有默认值）
    private void checkParameter(Map<String, String> queryMap, boolean strict, String paramName) {
        // In standard mode any absent parameter is an error. Otherwise a missing service still
        // fails, while Format, Style and InfoFormat receive defaults; any other absent name is
        // left absent.
        if (!queryMap.containsKey (paramName)) {
            if (strict) {
                throw new WMTSServiceException (
                    resourceManager.getMessage (WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, paramName),
                    WMTSExceptionCodeValue.MissingParameterValue, paramName);

            } else {
                if (StringUtils.endsWithIgnoreCase (paramName, "service")) {
                    throw new WMTSServiceException (
                        resourceManager.getMessage (WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, paramName),
                        WMTSExceptionCodeValue.MissingParameterValue, paramName);
                }
                if (StringUtils.equalsIgnoreCase (paramName, "Format")) {
                    queryMap.put ("Format", "image/png");
                }
                if (StringUtils.endsWithIgnoreCase (paramName, "Style")) {
                    queryMap.put ("Style", "default");
                }
                if (StringUtils.endsWithIgnoreCase (paramName, "InfoFormat")) {
                    queryMap.put ("InfoFormat", "application/xml");
                }
            }
        }
    }

    private String buildResourcePath(Map<String, String> queryMap) {
        StringBuilder sb = new StringBuilder ();
        if (isGetCapabilities (queryMap)) {
            sb.append ("1.0.0/WMTSCapabilities.xml");
        } else if (isGetTile (queryMap)) {
            sb.append (queryMap.get ("Layer"));
            sb.append ('/').append (queryMap.get ("Style").trim ());
            sb.append ('/').append (queryMap.get ("TileMatrixSet"));
            sb.append ('/').append (queryMap.get ("TileMatrix"));
            sb.append ('/').append (queryMap.get ("TileRow"));
            sb.append ('/').append (queryMap.get ("TileCol"));
            sb.append ('.').append (getFormatSuffix (queryMap));
        } else if (isGetFeatureInfo (queryMap)) {
            sb.append (queryMap.get ("Layer"));
            sb.append ('/').append (queryMap.get ("Style").trim ());
            sb.append ('/').append (queryMap.get ("TileMatrixSet"));
            sb.append ('/').append (queryMap.get ("TileMatrix"));
            sb.append ('/').append (queryMap.get ("TileRow"));
            sb.append ('/').append (queryMap.get ("TileCol"));
            sb.append ('/').append (queryMap.get ("J"));
            sb.append ('/').append (queryMap.get ("I"));
            sb.append ('.').append ("xml");
        }
        return sb.toString ();
    }

    private void requireParameters(Map<String, String> queryParameters, String... names) {
        for (String name : names) {
            if (!queryParameters.containsKey (name)) {
                throw new WMTSServiceException (
                    resourceManager.getMessage (WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, name),
                    WMTSExceptionCodeValue.MissingParameterValue, name);
            }
        }
    }

    private void validateFormat(Map<String, String> queryParameter) {
        String format = getFormatSuffix (queryParameter);
        // The suffix must match one of these exactly, case included, so "image/PNG" is rejected
        // while "image/png" and the bare "png" pass.
        if (!ArrayUtils.contains (new String[] { "png", "bmp", "jpg", "pdf", "gif", "jpeg" }, format)) {
            throw new WMTSServiceException (
                resourceManager.getMessage (WMTSResource.TILERESOURCE_FORMAT_INVALID),
                WMTSExceptionCodeValue.InvalidParameterValue, "format");
        }
    }

    /**
     * Takes the text after the last slash, so "image/png" gives "png", a value without a slash is
     * returned whole, and "image/" gives an empty string.
     */
    private String getFormatSuffix(Map<String, String> queryParameter) {
        String mimeType = queryParameter.get ("Format");
        int index = mimeType.lastIndexOf ('/');
        if (index == -1) {
            // Not MIME type
            return mimeType;
        }
        if (index == mimeType.length ()) {
            return mimeType;
        }
        return mimeType.substring (index + 1);
    }

    private boolean isGetTile(Map<String, String> queryParameter) {
        return "GetTile".equalsIgnoreCase (queryParameter.get ("Request"));
    }

    private boolean isGetCapabilities(Map<String, String> queryParameter) {
        return "GetCapabilities".equalsIgnoreCase (queryParameter.get ("Request"));
    }

    private boolean isGetFeatureInfo(Map<String, String> queryParameter) {
        return "GetFeatureInfo".equalsIgnoreCase (queryParameter.get ("Request"));
    }


    /**
     * UTF-8 is always available on the Java platform, so the fallback to the raw text is not
     * reached in practice.
     */
    private String decodeParam(String param) {
        try {
            return URLDecoder.decode (param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Not possible
            return param;
        }
    }

    @Override
    public String getRequestURI() {
        return this.requestUri;
    }

    @Override
    public StringBuffer getRequestURL() {
        // A fresh buffer is returned on each call, so a caller appending to it does not alter the
        // stored URL.
        return new StringBuffer (this.requestUrl);
    }
}
