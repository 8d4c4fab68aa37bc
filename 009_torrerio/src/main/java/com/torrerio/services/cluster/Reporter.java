/*
 * Posts this node's member record as JSON to a monitor and, when the node is removed, sends a
 * DELETE for it. Both requests go through send, which refuses a blank address and turns HTTP
 * status 400 and above into an IOException. setMonitorAddress must come before report, and destroy
 * clears the address so that later calls fail.
 */
package com.torrerio.services.cluster;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.commontypes.Member;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * 向集群监视器（集群服务地址 monitorAddress）上报本节点：report 以 JSON 提交成员信息到
 * monitorAddress/members.json；stop 在节点应从集群移除时删除 monitorAddress/members/{id}.json。
 * 上报失败时抛出 IOException。
 */
public class Reporter {
    /**
     * In milliseconds: 20 s to connect and 60 s to read a response.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;
    private volatile String monitorAddress;

    public void setMonitorAddress(String monitorAddress) {
        // Only one trailing slash is removed, so a/ becomes a; a null address stays null.
        this.monitorAddress = StringUtils.removeEnd(monitorAddress, "/");
    }

    public void report(Member member) throws IOException {
        // With no address set, send throws before any connection is opened.
        send("POST", monitorAddress + "/members.json", JSON.toJSONString(member));
    }

    /**
     * removed: the node leaves the cluster and the monitor drops it; otherwise reporting just
     * stops and the monitor keeps the member as last reported.
     */
    public void stop(String memberId, boolean removed) {
        // Nothing is sent unless the member is removed and both the address and the id are
        // present.
        if (!removed || StringUtils.isBlank(monitorAddress) || StringUtils.isBlank(memberId)) {
            return;
        }
        try {
            // The id is URL-encoded, so n 1 is requested as members/n+1.json.
            send("DELETE", monitorAddress + "/members/" + URLEncoder.encode(memberId, "UTF-8") + ".json", null);
        } catch (IOException e) {
            // Best effort: a failed stop request is not retried.
        }
    }

    public void destroy() {
        this.monitorAddress = null;
    }

    private void send(String method, String url, String body) throws IOException {
        if (StringUtils.isBlank(monitorAddress)) {
            throw new IOException("no monitor address");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the response code completes the request; redirects and any other codes below
            // 400 count as success.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException(method + " " + url + " failed, status " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
