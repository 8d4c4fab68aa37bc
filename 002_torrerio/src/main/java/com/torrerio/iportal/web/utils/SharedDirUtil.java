/*
 * Checks that a local directory and a directory on a remote server node are the same shared
 * folder, and proxies file-listing and property queries to such a node. verifyPath runs three
 * steps in order: the local path must exist, a marker file is created there, and the node is asked
 * to list its mapped path. The check passes only if the marker appears in that listing, after
 * which the marker is deleted. Node address and manager token are looked up by node id, and
 * cloud-native nodes use a POST action API instead of the GET listing URL. getFiles and
 * getProperties forward the caller's Cookie header and parse the reply as JSON.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.imagex.exception.BusinessException;
import com.torrerio.iportal.web.commontypes.RemoteIserverResponseInfo;
import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.components.impl.RemoteIserverMessenger;
import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.CloudFileInfoItem;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class SharedDirUtil {
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger logger = LogUtil.getOperationLocLogger(SharedDirUtil.class, operationResourceManager);

    protected static final String VERIFYTXT_NAME = "verifytxt.txt";
    /**
     * Format arguments in order are node address, remote path and manager token; the listing is
     * filtered to the marker file's name.
     */
    protected static final String ISERVER_FILE_LIST_URL_TEMPLATE = "%s/manager/filemanager/list.rjson?path=%s&filters=verifytxt.txt&token=%s";
    /**
     * Format arguments in order are address, path, mode, showThumbs, extensions and token.
     */
    protected static final String ISERVER_FILE_MANAGER_TEMPLATE = "%s/manager/filemanager.json?path=%s&mode=%s&showThumbs=%s&extensions=%s&token=%s";
    protected static final String ISERVER_PROPERTIES_TEMPLATE = "%s/manager/properties.json?token=%s";

    protected static final String REFER_KEY = "Referer";
    protected static final String REFER_VALUE = "http://proxy-host.example:8090/@_proxy";
    protected static final String COOKIE_KEY = "Cookie";

    /**
     * Connection timeout in milliseconds, i.e. 20 seconds, passed to UrlTool.getHttpClient.
     */
    private static final int httpTimeout = 20000;

    private static final RemoteIserverMessenger messenger = new RemoteIserverMessenger();

    public static void checkUpdateConfigPermission() {
        Subject subject = ThreadContext.getSubject();
        // A thread with no bound subject is rejected the same way as one lacking the permission.
        if (subject == null || !subject.isPermitted("portal:admin:monitorServerConfig")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
        }
    }


    public static void verifyPath(SharedDirPathMapping pathMapping) {
        // The order matters, because the marker must exist locally before the remote listing is
        // asked to show it.
        checkPathExists(pathMapping);
        createVerifyFile(pathMapping);
        verifyIServerPath(pathMapping);
    }

    /**
     * 检查数据路径是否存在
     */
    private static void checkPathExists(SharedDirPathMapping pathMapping) {
        File file = new File(pathMapping.getiPortalPath());
        if (!file.exists()) {
            throw new BusinessException("path [" + file.getPath() + "] is not exist!");
        }
    }


    /**
     * 创建测试文件 verifytxt.txt
     */
    private static void createVerifyFile(SharedDirPathMapping pathMapping) {
        File file = new File(pathMapping.getiPortalPath(), VERIFYTXT_NAME);
        try {
            if (file.exists()) {
                // Any leftover marker is removed first so createNewFile makes a fresh file; a
                // false result or an IOException becomes a BusinessException.
                FileUtils.forceDelete(file);
            }
            boolean result = file.createNewFile();
            if (!result) {
                throw new BusinessException("create test file faild!,file path is" + file.getPath());
            }
        } catch (IOException e) {
            throw new BusinessException("create test file faild!,file path is" + file.getPath(), e);
        }
    }

    /**
     * 列出文件夹下的文件信息 是否包含 verifytxt.txt
     * 是：返回true
     * 否：返回false
     */
    private static boolean isVerifyFileListed(MonitorNodeInfo monitorNodeInfo, SharedDirPathMapping pathMapping) {
        RemoteIserverResponseInfo responseInfo;
        if (monitorNodeInfo.supportCloudNative) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("action", "list");
            // Cloud-native nodes get the path with its first "/data" removed, e.g. "/data/shared"
            // is sent as "/shared".
            paramMap.put("path", pathMapping.getiServerPath().replaceFirst("/data", ""));
            String requestUrl = new CloudUrlManager(monitorNodeInfo).getFileMgrUrl();
            responseInfo = messenger.execute(requestUrl, paramMap, "POST");
        } else {
            String requestUrl = String.format(ISERVER_FILE_LIST_URL_TEMPLATE, monitorNodeInfo.address, pathMapping.getiServerPath(), monitorNodeInfo.managerToken);
            responseInfo = messenger.execute(requestUrl, null, "GET");
        }

        // A failed request counts as the marker not being listed, which makes verifyIServerPath
        // throw.
        if (!responseInfo.isStatusOK()) {
            return false;
        }

        if (monitorNodeInfo.supportCloudNative) {
            String result = responseInfo.getResponseEntity();
            JSONObject resultJson = JSONObject.parseObject(result);
            // The cloud reply wraps the list under a "result" key and items are matched on name,
            // while the classic reply is a bare array matched on fileName.
            String resultList = JSON.toJSONString(resultJson.get("result"));
            List<CloudFileInfoItem> list = JSONObject.parseArray(resultList, CloudFileInfoItem.class);
            return list.stream().anyMatch(item -> VERIFYTXT_NAME.equals(item.name));
        }
        List<FileInfoItem> list = JSONObject.parseArray(responseInfo.getResponseEntity(), FileInfoItem.class);
        return list.stream().anyMatch(item -> VERIFYTXT_NAME.equals(item.fileName));
    }


    private static void verifyIServerPath(SharedDirPathMapping pathMapping) {
        File verifyFile = new File(pathMapping.getiPortalPath() + File.separator + VERIFYTXT_NAME);
        MonitorNodeInfo monitorNodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(pathMapping.getiServerNodeId());
        if (monitorNodeInfo == null) {
            throw new BusinessException("node [" + pathMapping.getiServerNodeId() + "] is not exist!");
        }
        boolean isVerifyFileListed = isVerifyFileListed(monitorNodeInfo, pathMapping);
        // On success the local marker is removed; a failure to delete it is only logged, so
        // verification still passes.
        if (isVerifyFileListed) {
            try {
                FileUtils.forceDelete(verifyFile);
            } catch (IOException e) {
                logger.error("delete test file failed, file is {}", verifyFile.getAbsolutePath());
            }
            return;
        }

        // Reached only when the marker was not listed, and reported as the remote path being
        // missing.
        throw new BusinessException("file [" + pathMapping.getiServerPath() + "] is not exist!");
    }


    /**
     * 获取iserver上文件的信息列表
     *
     * @param request
     * @param path
     * @param mode
     * @param showThumbs
     * @param extensions
     * @return
     */
    public static Response getFiles(HttpServletRequest request, String nodeId, String path, String mode,
                                    String showThumbs, String extensions) {
        String responseBody = "";
        MonitorNodeInfo monitorNodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(nodeId);
        // An unknown node id yields an empty 200 response rather than an error status.
        if (monitorNodeInfo == null) {
            logger.error("nodeInfo is null,nodeId is {}", nodeId);
            return Response.ok().build();
        }
        String iServerAddress = monitorNodeInfo.address;
        String token = monitorNodeInfo.managerToken;

        // Arguments are placed into the URL as given, and fetchResponseBody encodes the whole URL
        // afterwards.
        String url = String.format(ISERVER_FILE_MANAGER_TEMPLATE, iServerAddress, path, mode, showThumbs, extensions, token);
        responseBody = fetchResponseBody(request, url);
        // A failed fetch returns an empty body, which is what gets parsed here.
        JSONObject responseEntity = JSON.parseObject(responseBody);
        return Response.ok().entity(responseEntity).build();
    }

    /**
     * 获取iserver属性配置
     *
     * @param request
     * @return
     */
    public static Response getProperties(HttpServletRequest request, String nodeId) {
        String responseBody = "";
        MonitorNodeInfo monitorNodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoById(nodeId);
        // Same handling as getFiles: an unknown node gives an empty 200 response.
        if (monitorNodeInfo == null) {
            logger.error("nodeInfo is null,nodeId is {}", nodeId);
            return Response.ok().build();
        }
        String iServerAddress = monitorNodeInfo.address;
        String token = monitorNodeInfo.managerToken;
        String url = String.format(ISERVER_PROPERTIES_TEMPLATE, iServerAddress, token);
        responseBody = fetchResponseBody(request, url);
        JSONObject responseEntity = JSON.parseObject(responseBody);
        return Response.ok().entity(responseEntity).build();
    }

    /**
     * 通过HTTP GET请求 获取响应信息
     *
     * @param url
     * @return
     */
    private static String fetchResponseBody(HttpServletRequest request, String url) {
        // The whole URL, including the token already inside it, is encoded before the request is
        // built.
        url = Tool.encodeURLWithUTF8(url);
        String responseBody = "";
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader(REFER_KEY, REFER_VALUE);
        // 转发调用方的 Cookie
        httpGet.setHeader(COOKIE_KEY, request.getHeader(COOKIE_KEY));
        HttpClient client = UrlTool.getHttpClient(httpTimeout);
        HttpResponse response = null;
        try {
            response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 fills the body; any other status logs the reply body, and both that
            // case and an IOException return an empty string.
            if (statusCode == Status.SUCCESS_OK.getCode()) {
                responseBody = EntityUtils.toString(response.getEntity(), "UTF8");
            } else {
                logger.error(EntityUtils.toString(response.getEntity(), "UTF8"));
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } finally {
            // Client and response are closed whether or not the call succeeded, including when
            // response is still null after a failed execute.
            HttpClientUtils.closeQuietly(client);
            HttpClientUtils.closeQuietly(response);
        }
        return responseBody;
    }

}
