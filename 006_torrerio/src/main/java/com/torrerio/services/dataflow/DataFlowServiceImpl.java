/*
 * Fans GeoJSON features out from publishers to the WebSocket subscribers of one data flow service,
 * and serves the service's metadata and broadcast endpoint over HTTP. Both inputs, text frames on
 * a BroadcastConnection and POSTs to the broadcast resource, go through parseFeatures and then
 * broadcast, which serialises each feature once and sends the text to every subscription whose
 * filter accepts it. Subscriptions join the shared set when their socket connects and leave on
 * close or error; destroy closes the ones still open. The first non-empty broadcast fixes the
 * feature metadata reported later. wsPort and ssl are set from outside and shape only the
 * advertised WebSocket URL.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.dataflow.config.DataFlowBroadcastInfo;
import com.torrerio.services.dataflow.config.DataFlowFeatureMetaData;
import com.torrerio.services.dataflow.config.DataFlowFieldInfo;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.ietf.geojson.BaseObject;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ietf.geojson.GeoJsonParser;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据流服务：转发连接（或 POST 到 broadcast 资源）送来的 GeoJSON 要素，逐个以 GeoJSON 文本发给每个订阅连接，订阅连接按其
 * {@link DataFlowServiceInfo} 的过滤条件（要素标识、空间范围）只接收匹配的要素。
 * <p>
 * 消息可以是一个 Feature、一个 FeatureCollection 或 Feature 的数组。不能解析为要素的消息不转发：转发连接收到一条
 * succeed 为 false 的结果（错误码 400），连接保持；POST 请求得到 400。
 * <p>
 * 作为 servlet：GET 服务根资源返回服务元信息（{@link DataFlowServiceMetaData}，url 为 WebSocket 地址），GET broadcast
 * 资源返回转发地址（{@link DataFlowBroadcastInfo}），POST broadcast 资源转发请求体中的要素。订阅地址为服务 WebSocket 地址加
 * /subscribe，转发地址加 /broadcast。
 */
public class DataFlowServiceImpl extends HttpServlet implements DataFlowService {
    private static final long serialVersionUID = 1L;
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowServiceImpl.class, resourceManager);
    /**
     * Package-visible so the server can compare the last segment of a WebSocket path with these
     * names when routing a connection.
     */
    static final String SUBSCRIBE = "subscribe";
    static final String BROADCAST = "broadcast";

    /**
     * A copy-on-write set lets broadcast iterate while connections join or leave on socket threads
     * without locking; each loop walks a snapshot, so a subscriber that joins mid-broadcast can
     * miss that batch.
     */
    private final Set<SubscribeConnection> subscriptions = new CopyOnWriteArraySet<>();
    /**
     * These fields are volatile because they are written by the server and read on WebSocket and
     * servlet request threads.
     */
    private volatile DataFlowServiceSetting serviceSetting;
    private volatile DataFlowFeatureMetaData featureMetaData;
    private volatile int wsPort;
    private volatile boolean ssl;

    @Override
    public void destroy() {
        // The loop walks a snapshot, so a session that removes itself from the set while being
        // closed does not disturb it; clear then drops whatever is left.
        for (SubscribeConnection subscription : subscriptions) {
            Session session = subscription.getSession();
            if (session != null) {
                session.close();
            }
        }
        subscriptions.clear();
        super.destroy();
    }

    @Override
    public WebSocketListener generateBroadcastConnection() {
        return new BroadcastConnection();
    }

    @Override
    public WebSocketListener generateSubscribeConnection(DataFlowServiceInfo dataflowService) {
        return new SubscribeConnection(dataflowService);
    }

    @Override
    public void setServiceSetting(DataFlowServiceSetting dataFlowServiceSetting) {
        this.serviceSetting = dataFlowServiceSetting;
    }

    /**
     * 每个要素以其 GeoJSON 文本单独发给每个与之匹配的订阅连接。
     */
    @Override
    public void broadcast(Feature[] message) {
        // Null and empty batches return before the metadata step, so the metadata is only ever
        // taken from a real batch.
        if (ArrayUtils.isEmpty(message)) {
            return;
        }
        // Only the first non-empty batch sets the metadata, from its first element; later batches
        // with other fields or geometry types leave it as it is.
        if (featureMetaData == null) {
            featureMetaData = toFeatureMetaData(message[0]);
        }
        for (Feature feature : message) {
            if (feature == null) {
                continue;
            }
            // Serialising once per feature, not once per subscriber, keeps the cost flat: three
            // features to ten subscribers is three toJSONString calls and at most thirty sends.
            String text = JSON.toJSONString(feature);
            for (SubscribeConnection subscription : subscriptions) {
                // accept applies the subscriber's id and bounds filter; send then skips sessions
                // that are no longer connected.
                if (subscription.accept(feature)) {
                    subscription.send(text);
                }
            }
        }
    }

    /**
     * 要素元信息取自转发的第一个要素：几何类型、属性字段及其类型，GeoJSON 坐标为 EPSG:4326。
     */
    @Override
    public DataFlowServiceMetaData getServiceMetaData() {
        // The stored metadata is not handed out itself; a new DataFlowFeatureMetaData is built
        // from it and placed into the default template.
        DataFlowServiceMetaData metaData = DataFlowServiceMetaData.createDefault(null);
        if (featureMetaData != null) {
            metaData.featureMetaData = new DataFlowFeatureMetaData(featureMetaData);
        }
        return metaData;
    }

    @Override
    public void setWSPort(int port) {
        this.wsPort = port;
    }

    @Override
    public int getWSPort() {
        return wsPort;
    }

    @Override
    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    @Override
    public boolean isSSL() {
        return ssl;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The extension is stripped first, so broadcast and broadcast.json select the same
        // resource.
        String path = resourcePath(req);
        String wsURL = webSocketURL(req, path);
        if (path.endsWith("/" + BROADCAST)) {
            DataFlowBroadcastInfo info = new DataFlowBroadcastInfo();
            // The POST address is the URL this GET arrived on, so GET and POST share the broadcast
            // resource.
            info.postURL = StringUtils.substringBefore(req.getRequestURL().toString(), "?");
            info.wsURL = wsURL;
            write(resp, HttpServletResponse.SC_OK, info);
            return;
        }
        // Every path other than broadcast, including unknown ones, answers with the service
        // metadata.
        DataFlowServiceMetaData metaData = getServiceMetaData();
        metaData.url = wsURL;
        write(resp, HttpServletResponse.SC_OK, metaData);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Only the broadcast resource accepts POST; any other path gets a 404 with a MethodResult
        // body.
        if (!resourcePath(req).endsWith("/" + BROADCAST)) {
            write(resp, HttpServletResponse.SC_NOT_FOUND,
                    failure(HttpServletResponse.SC_NOT_FOUND, resourceManager.getMessage(Resource.DataFlowResource_ResourceNotFound.name())));
            return;
        }
        Feature[] features;
        try {
            // The body is read as UTF-8 whatever the request declares; parse errors surface as
            // RuntimeExceptions (IllegalArgumentException or fastjson's JSONException) and are
            // answered with 400, so nothing from a bad body is broadcast.
            features = parseFeatures(IOUtils.toString(req.getInputStream(), "UTF-8"));
        } catch (RuntimeException e) {
            write(resp, HttpServletResponse.SC_BAD_REQUEST, illegalMessage(e));
            return;
        }
        // sendStringByFuture does not wait for delivery, so succeed true means the features were
        // handed to the subscriptions, not that subscribers received them.
        broadcast(features);
        MethodResult result = new MethodResult();
        result.succeed = true;
        write(resp, HttpServletResponse.SC_OK, result);
    }

    /**
     * 请求路径去掉扩展名（如 .json）。
     */
    private static String resourcePath(HttpServletRequest req) {
        // Trace: "/a/b/broadcast.json/" loses its trailing slash, its last segment
        // "broadcast.json" contains a dot, and the result is "/a/b/broadcast"; dots in earlier
        // segments are left alone.
        String path = StringUtils.removeEnd(req.getRequestURI(), "/");
        String last = StringUtils.substringAfterLast(path, "/");
        if (last.contains(".")) {
            path = StringUtils.substringBeforeLast(path, ".");
        }
        return path;
    }

    /**
     * 元信息 url 模板中的 {ip}、{port} 换成请求的主机名和 WebSocket 端口，再加上服务的路径。
     */
    private String webSocketURL(HttpServletRequest req, String path) {
        // The host comes from the HTTP request but the port is wsPort, the WebSocket server's
        // bound port, not the HTTP port; for the broadcast resource the path already ends in
        // /broadcast, so the URL is the publisher address itself.
        String hostAndPort = DataFlowServiceMetaData.createDefault(null).url
                .replace("{ip}", req.getServerName()).replace("{port}", String.valueOf(wsPort));
        return (ssl ? "wss://" : "ws://") + hostAndPort + path;
    }

    private static void write(HttpServletResponse resp, int status, Object content) throws IOException {
        // Status and content type are set before getWriter, as the servlet API needs for the UTF-8
        // charset to apply to the writer.
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(JSON.toJSONString(content));
        resp.getWriter().flush();
    }

    private static MethodResult failure(int code, String message) {
        MethodResult result = new MethodResult();
        result.succeed = false;
        result.error = new HttpError(code, message);
        return result;
    }

    private static MethodResult illegalMessage(RuntimeException e) {
        return failure(HttpServletResponse.SC_BAD_REQUEST,
                resourceManager.getMessage(Resource.DataFlowResource_RequestParamIllegal.name()) + ": " + e.getMessage());
    }

    /**
     * 解析一个 Feature、一个 FeatureCollection 或 Feature 数组；其他内容抛出 IllegalArgumentException，
     * 不是 JSON 时抛出 fastjson 的 JSONException。
     */
    static Feature[] parseFeatures(String message) {
        // JSON.parse yields a JSONArray, a JSONObject or a scalar; a scalar such as 42 or "text"
        // falls through to the last branch.
        Object json = JSON.parse(message);
        JSONArray array;
        if (json instanceof JSONArray) {
            array = (JSONArray) json;
        } else if (json instanceof JSONObject && "FeatureCollection".equals(((JSONObject) json).getString("type"))) {
            array = ((JSONObject) json).getJSONArray("features");
        } else if (json instanceof JSONObject) {
            // Any other object, a bare geometry included, is wrapped as a one-element array;
            // GeoJsonParser then decides its kind, so a geometry fails the Feature check.
            array = new JSONArray();
            array.add(json);
        } else {
            throw new IllegalArgumentException("GeoJSON feature expected.");
        }
        if (array == null || array.isEmpty()) {
            throw new IllegalArgumentException("No feature.");
        }
        List<Feature> features = new ArrayList<>();
        // All or nothing: a single non-feature element rejects the whole message, so none of its
        // features are broadcast.
        for (int i = 0; i < array.size(); i++) {
            BaseObject parsed = GeoJsonParser.parse(array.getJSONObject(i));
            if (!(parsed instanceof Feature)) {
                throw new IllegalArgumentException("GeoJSON feature expected.");
            }
            features.add((Feature) parsed);
        }
        return features.toArray(new Feature[0]);
    }

    private static DataFlowFeatureMetaData toFeatureMetaData(Feature feature) {
        DataFlowFeatureMetaData metaData = new DataFlowFeatureMetaData();
        metaData.epsg = 4326;
        if (feature.geometry != null && feature.geometry.type != null) {
            metaData.featureType = feature.geometry.type.name();
        }
        // Field order follows the iteration order of the properties map.
        List<DataFlowFieldInfo> fieldInfos = new ArrayList<>();
        if (feature.properties != null) {
            for (Map.Entry<String, Object> entry : feature.properties.entrySet()) {
                DataFlowFieldInfo fieldInfo = new DataFlowFieldInfo();
                fieldInfo.name = entry.getKey();
                // Each field's type is taken from its value in this one feature; a null value is
                // typed as text.
                fieldInfo.type = toFieldType(entry.getValue());
                fieldInfos.add(fieldInfo);
            }
        }
        metaData.fieldInfos = fieldInfos.toArray(new DataFlowFieldInfo[0]);
        return metaData;
    }

    private static FieldType toFieldType(Object value) {
        // Order matters: Integer and Long are checked before Number so they are not reported as
        // DOUBLE; any other Number, such as a BigDecimal, is DOUBLE, and strings, nulls and nested
        // objects are TEXT.
        if (value instanceof Boolean) {
            return FieldType.BOOLEAN;
        }
        if (value instanceof Integer) {
            return FieldType.INT32;
        }
        if (value instanceof Long) {
            return FieldType.INT64;
        }
        if (value instanceof Number) {
            return FieldType.DOUBLE;
        }
        return FieldType.TEXT;
    }

    /**
     * 几何对象所有坐标的外包矩形，没有坐标时为 null。
     */
    static Rectangle2D bounds(Object coordinates) {
        // The box starts inverted so the first point replaces all four values; with no usable
        // point left stays greater than right and null is returned. Trace: points [1,2] and [3,0]
        // give left 1, bottom 0, right 3, top 2.
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        collect(coordinates, box);
        return box[0] > box[2] ? null : new Rectangle2D(box[0], box[1], box[2], box[3]);
    }

    private static void collect(Object coordinates, double[] box) {
        // A double[] is a position and an Object[] is nesting; a double[][] is also an Object[],
        // so lines and polygons recurse down to their positions.
        if (coordinates instanceof double[]) {
            double[] point = (double[]) coordinates;
            // Positions with fewer than two values are skipped, and values past the second, such
            // as a height, are ignored.
            if (point.length >= 2) {
                box[0] = Math.min(box[0], point[0]);
                box[1] = Math.min(box[1], point[1]);
                box[2] = Math.max(box[2], point[0]);
                box[3] = Math.max(box[3], point[1]);
            }
        } else if (coordinates instanceof Object[]) {
            for (Object child : (Object[]) coordinates) {
                collect(child, box);
            }
        }
    }

    /**
     * 转发连接：收到的文本消息解析为要素后转发。
     */
    private class BroadcastConnection extends WebSocketAdapter {
        @Override
        public void onWebSocketText(String message) {
            Feature[] features;
            try {
                // A bad message is answered on the same socket and the publisher stays connected.
                features = parseFeatures(message);
            } catch (RuntimeException e) {
                logger.debug("Illegal dataflow message.", e);
                // The error reply is sent without blocking and only while the session is still
                // open.
                if (isConnected()) {
                    getRemote().sendStringByFuture(JSON.toJSONString(illegalMessage(e)));
                }
                return;
            }
            // The fan-out loop runs on this publisher's socket thread, so its next message is
            // handled only after every subscriber has been offered this one.
            broadcast(features);
        }
    }

    /**
     * 订阅连接：建立后加入订阅，关闭或出错时移除。
     */
    private class SubscribeConnection extends WebSocketAdapter {
        private final DataFlowServiceInfo filter;

        SubscribeConnection(DataFlowServiceInfo filter) {
            this.filter = filter;
        }

        @Override
        public void onWebSocketConnect(Session sess) {
            // super runs first so the session is stored before broadcast can see this subscription
            // and call send.
            super.onWebSocketConnect(sess);
            subscriptions.add(this);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            // Removal comes before super clears the session; a broadcast that already took its
            // snapshot may still call send, which checks isConnected.
            subscriptions.remove(this);
            super.onWebSocketClose(statusCode, reason);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            subscriptions.remove(this);
            super.onWebSocketError(cause);
        }

        /**
         * No filter accepts every feature; with both set, a feature must match an id and intersect
         * the bounds. Trace: featureIDs a and b with bounds set reject feature a when its geometry
         * lies outside the bounds.
         */
        boolean accept(Feature feature) {
            if (filter == null) {
                return true;
            }
            if (ArrayUtils.isNotEmpty(filter.featureIDs) && !ArrayUtils.contains(filter.featureIDs, feature.id)) {
                return false;
            }
            if (filter.bounds != null) {
                // A feature without geometry or without any position has no bounds and is rejected
                // whenever a bounds filter is set.
                Rectangle2D featureBounds = feature.geometry == null ? null : bounds(feature.geometry.coordinates);
                return featureBounds != null && Rectangle2D.isIntersected(filter.bounds, featureBounds);
            }
            return true;
        }

        void send(String text) {
            // Sessions that closed but have not yet been removed from the set are skipped.
            if (isConnected()) {
                getRemote().sendStringByFuture(text);
            }
        }
    }
}
