/*
 * Chooses the sender from the configured mode. Any mode other than ASYNC, including an unset one,
 * gives a synchronous sender. For ASYNC, it builds and starts an Apache async HTTP client from the
 * async setting, or from the default setting when none was set, and hands that client to the
 * sender. Each call to create builds a new client.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.components.commontypes.AsyncClientSetting;
import com.torrerio.services.components.commontypes.ClusterSendRequestMode;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.reactor.IOReactorConfig;

/**
 * 按集群设置的转发方式创建 {@link ClusterRequestSender}：ASYNC 用异步 HTTP 客户端，否则同步转发
 */
public class ClusterRequestSenderFactory {
    private ClusterSendRequestMode sendRequestMode;
    private AsyncClientSetting asyncClientSetting;

    public void setSendRequestMode(ClusterSendRequestMode sendRequestMode) {
        this.sendRequestMode = sendRequestMode;
    }

    public void setAsyncClientSetting(AsyncClientSetting asyncClientSetting) {
        this.asyncClientSetting = asyncClientSetting;
    }

    public ClusterRequestSender create() {
        if (ClusterSendRequestMode.ASYNC != sendRequestMode) {
            return new SyncClusterRequestSender();
        }
        // A missing setting falls back to the default setting, so the connection limits and
        // timeouts below always have values.
        AsyncClientSetting setting = asyncClientSetting == null ? AsyncClientSetting.createDefault() : asyncClientSetting;
        // The same connect and socket timeouts go into both the IO reactor and the per-request
        // defaults, so both layers time out alike.
        IOReactorConfig ioReactorConfig = IOReactorConfig.custom().setIoThreadCount(setting.ioReactorIoThreadCount)
                .setSoKeepAlive(setting.ioReactorSoKeepAlive).setSelectInterval(setting.ioReactorSelectInterval)
                .setConnectTimeout(setting.connectTimeout).setSoTimeout(setting.soTimeout).build();
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(setting.connectTimeout)
                .setSocketTimeout(setting.soTimeout).build();
        CloseableHttpAsyncClient client = HttpAsyncClients.custom().setDefaultIOReactorConfig(ioReactorConfig)
                .setDefaultRequestConfig(requestConfig).setMaxConnPerRoute(setting.clientMaxConnPerRoute)
                .setMaxConnTotal(setting.clientMaxConnTotal).build();
        // Started here because an async client runs no requests until it is started. It then keeps
        // its IO threads running until it is closed.
        client.start();
        return new AsyncClusterRequestSender(client);
    }
}
