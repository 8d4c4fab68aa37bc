/*
 * Pushes each section of a Config into the ServerConfiguration given at construction, with one
 * update call per section in a fixed order. load and update run the same sequence. The only
 * difference is that update also replaces the global properties, which load leaves as they are.
 */
package com.torrerio.server.config;

public class DefaultServerConfigLoader implements ServerConfigLoader {
    private ServerConfiguration serverConfiguration;

    public DefaultServerConfigLoader(final ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }

    @Override
    public void load(Config config) {
        // Passing false means an initial load never touches the global properties.
        applyConfig(config, false);
    }

    @Override
    public void update(Config config) {
        applyConfig(config, true);
    }

    /**
     * The config must be non-null because every section is read through it. updateAll is the only
     * switch that changes which calls run.
     */
    private void applyConfig(Config config, boolean updateAll) {
        // 更新集群服务配置
        serverConfiguration.updateClusterServiceConfig(config.getClusterServiceConfig());
        // 更新集群配置
        serverConfiguration.updateClusterSetting(config.getClusterSetting());
        // 更新集群报告器配置
        serverConfiguration.updateClusterReporter(config.getRepoterSettings());
        // 更新HTTPArchive 日志配置
        serverConfiguration.updateHarLogConfig(config.getHarLogConfig());
        // 更新邮件配置
        serverConfiguration.updateEmailNotifierSetting(config.getEmailNotifierSetting());
        // 更新存储配置
        serverConfiguration.updateStorageSettings(config.getStorageSettings());
        // 更新代理配置
        serverConfiguration.updateProxyAliasesSetting(config.getProxyAliasesSetting());
        // 更新属性配置
        if (updateAll) {
            // Runs only on the update path.
            serverConfiguration.updateGlobalProperties(config.getProperties());
        }
        // 更新定时重启配置
        serverConfiguration.updateScheduledRebootSetting(config.getScheduledRestartSetting());
        // 更新定时备份配置
        serverConfiguration.updateScheduledBackupSetting(config.getScheduledBackupSetting());
        // 更新消息队列配置
        serverConfiguration.updateMessageQueueConfig(config.getMessageQueueConfig());
        // 更新集群成员信息
        for (ClusterMemberInfo clusterMemberInfo : config.getClusterMemberInfos()) {
            // Members are applied one at a time, so an empty list changes no member info.
            serverConfiguration.updateClusterMemberInfo(clusterMemberInfo);
        }
        // 更新中继服务配置
        serverConfiguration.updateRelayServiceSetting(config.getRelayServiceSetting());
        // 更新GIS站点配置
        serverConfiguration.updateGISSiteConfig(config.getGISSiteConfig());
    }
}
