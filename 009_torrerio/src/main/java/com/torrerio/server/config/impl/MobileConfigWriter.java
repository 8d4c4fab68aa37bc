/*
 * Reads and edits offline authorization files for clients and sends plain HTTP requests. Both load
 * methods go through loadRoot, which gives null for a null path, a path that is not a regular
 * file, or a file XMLTool.parse returns no document for. Each member element is then mapped to a
 * MobileOffLineInfo by toOffLineInfo. A member's id comes from getUuid, and deleteChildNodeByName
 * uses the same rule to pick the element to remove. The loaders and saveFile are synchronized on
 * the single shared instance, so they never overlap on it.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 读写移动端离线授权信息文件：根元素下每个 member 元素是一条授权（uuid 属性或 uuid 子元素为标识，
 * startDate、endDate、authorityCode、clientDesc、type 子元素为授权内容）。
 */
public class MobileConfigWriter {
    private static final String MEMBER_NODE_NAME = "member";
    private static final String UUID_NAME = "uuid";
    /**
     * Created eagerly; the class has only static fields, so the shared instance carries no state
     * between calls.
     */
    private static final MobileConfigWriter INSTANCE = new MobileConfigWriter();

    public static MobileConfigWriter getInstance() {
        return INSTANCE;
    }

    /**
     * @return 文件中该类型客户端的全部授权；文件不存在时为空列表
     */
    public synchronized List<MobileOffLineInfo> loadAuthorizedInfos(String filePath, String clientType) {
        List<MobileOffLineInfo> result = new ArrayList<MobileOffLineInfo>();
        Element root = loadRoot(filePath);
        if (root == null) {
            return result;
        }
        for (Node member : XMLTool.getChildNodes(root, MEMBER_NODE_NAME)) {
            MobileOffLineInfo info = toOffLineInfo(member);
            String type = info.getType() == null ? null : info.getType().toString();
            // All members are kept when clientType is null, and so are members with no type or an
            // unrecognized one. Otherwise the enum constant's toString is compared ignoring case,
            // so a lowercase clientType still matches.
            if (clientType == null || type == null || clientType.equalsIgnoreCase(type)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * @return 一体化离线授权文件中本机（hostName）的授权；没有时各项为空
     */
    public synchronized MobileOffLineInfo loadIExpressOffLineLicInfo(String filePath, String hostName) {
        Element root = loadRoot(filePath);
        if (root != null) {
            for (Node member : XMLTool.getChildNodes(root, MEMBER_NODE_NAME)) {
                MobileOffLineInfo info = toOffLineInfo(member);
                // The first member whose id equals hostName wins. StringUtils.equals treats two
                // nulls as equal, so a null hostName matches a member that has neither a uuid
                // attribute nor a uuid child.
                if (StringUtils.equals(info.getAppId(), hostName)) {
                    return info;
                }
            }
        }
        // An empty info rather than null, so callers can read its fields without a null check.
        return new MobileOffLineInfo();
    }

    /**
     * 删除 parent 下标识为 uuid 的第一个 childName 子元素
     *
     * @return 是否删除了元素
     */
    public boolean deleteChildNodeByName(Node parent, String childName, String uuid) {
        // Without a parent or an id nothing can match, so the method reports that nothing was
        // removed.
        if (parent == null || uuid == null) {
            return false;
        }
        for (Node child : XMLTool.getChildNodes(parent, childName)) {
            if (uuid.equals(getUuid(child))) {
                // Returning at once removes only the first match; any later child with the same id
                // stays in place.
                parent.removeChild(child);
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized like the loaders, so a save never runs alongside a load on the shared instance.
     */
    public synchronized boolean saveFile(File file, Document document) {
        return XMLTool.save(document, file);
    }

    /**
     * 发送 HTTP 请求，返回应答内容
     */
    public String sendRequestWithResponse(String address, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod(method);
            // Connecting and each read are bounded at 20000 ms, that is 20 seconds apiece.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Only a non-null body switches the connection to output and is sent as UTF-8; with
            // null, no request body is written.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The reply is decoded as UTF-8 whatever charset the server declares. For error status
            // codes HttpURLConnection throws an IOException here, and it propagates to the caller.
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect sits in finally, so the connection is released on failure as well as on
            // success.
            connection.disconnect();
        }
    }

    private Element loadRoot(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        Document document = XMLTool.parse(file);
        return document == null ? null : document.getDocumentElement();
    }

    private static String getUuid(Node member) {
        // Element.getAttribute gives an empty string for a missing attribute, so it is emptiness,
        // not null, that triggers the fallback to a uuid child element.
        String uuid = member instanceof Element ? ((Element) member).getAttribute(UUID_NAME) : null;
        if (StringUtils.isEmpty(uuid)) {
            uuid = childText(member, UUID_NAME);
        }
        return uuid;
    }

    private static MobileOffLineInfo toOffLineInfo(Node member) {
        MobileOffLineInfo info = new MobileOffLineInfo();
        info.setAppId(getUuid(member));
        info.setStartDate(childText(member, "startDate"));
        info.setEndDate(childText(member, "endDate"));
        info.setAuthorityCode(childText(member, "authorityCode"));
        info.setClientDesc(childText(member, "clientDesc"));
        String type = childText(member, "type");
        if (StringUtils.isNotBlank(type)) {
            try {
                // The text is trimmed and upper-cased before valueOf, so surrounding spaces and
                // letter case do not matter. Text naming no constant leaves the type null instead
                // of failing the whole load.
                info.setType(ClientType.valueOf(type.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                info.setType(null);
            }
        }
        return info;
    }

    private static String childText(Node node, String childName) {
        Node child = XMLTool.getChildNode(node, childName);
        // Unlike the type, this text is returned untrimmed and includes the text of any nested
        // elements.
        return child == null ? null : child.getTextContent();
    }
}
