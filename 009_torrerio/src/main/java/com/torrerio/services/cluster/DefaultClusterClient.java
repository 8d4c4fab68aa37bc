/*
 * Lists the services a cluster offers by collecting the services each member reports.
 * listServiceInfos takes the member list from the process-wide Monitor when the setting asks for
 * the local cluster. Otherwise it fetches the list over HTTP through readMembers, and in both
 * cases it flattens the members' services into one list. Any read or parse failure yields an empty
 * list instead of an exception.
 */
package com.torrerio.services.cluster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 访问集群服务的客户端，按创建时的集群设置（地址、令牌、超时）工作；设置是复制的。
 * 集群中的服务即各成员上报的服务：使用本机集群时取本进程 Monitor 的成员，否则读取集群服务地址下的
 * members.json（Reporter 上报到的成员列表）。读取失败时没有可用服务。
 */
public class DefaultClusterClient implements ClusterClient {
    private static LocLogger logger = LogUtil.getLocLogger(DefaultClusterClient.class);
    private final ClusterSetting setting;

    public DefaultClusterClient(ClusterSetting setting) {
        // Keeps the object returned by copy() rather than the caller's setting. A null setting
        // stays null, and listServiceInfos then returns an empty list.
        this.setting = setting == null ? null : setting.copy();
    }

    @Override
    public List<ServiceInfo> listServiceInfos() {
        if (setting == null) {
            return Collections.emptyList();
        }
        // Boolean.TRUE.equals treats a null useLocalCluster as false, so an unset flag means the
        // members are read remotely.
        List<Member> members = Boolean.TRUE.equals(setting.useLocalCluster) ? MonitorFactory.getInstance().getMembers()
                : readMembers();
        List<ServiceInfo> services = new ArrayList<ServiceInfo>();
        for (Member member : members) {
            // Null members, members without services and null service entries are skipped.
            if (member != null && member.services != null) {
                for (ServiceInfo info : member.services) {
                    if (info != null) {
                        services.add(new ServiceInfo(info));
                    }
                }
            }
        }
        return services;
    }

    private List<Member> readMembers() {
        if (StringUtils.isBlank(setting.address)) {
            return Collections.emptyList();
        }
        HttpURLConnection connection = null;
        try {
            // A trailing slash is removed first, so address a/b/ and a/b both give
            // a/b/members.json. A token is URL-encoded, turning x y into x+y.
            String url = StringUtils.removeEnd(setting.address.trim(), "/") + "/members.json";
            if (StringUtils.isNotBlank(setting.token)) {
                url += "?token=" + URLEncoder.encode(setting.token, "UTF-8");
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds, and HttpURLConnection treats 0 as no timeout.
            connection.setConnectTimeout(setting.connectTimeout);
            connection.setReadTimeout(setting.readTimeout);
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            List<Member> members = JSON.parseArray(body, Member.class);
            return members == null ? Collections.<Member>emptyList() : members;
        } catch (IOException | JSONException e) {
            logger.debug("read cluster members from " + setting.address + " failed: " + e.getMessage());
            return Collections.emptyList();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
