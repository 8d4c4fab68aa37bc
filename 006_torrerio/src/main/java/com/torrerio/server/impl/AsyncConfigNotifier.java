/*
 * Runs configuration-change callbacks off the caller's thread, pausing a config monitor around
 * each callback and resuming it afterwards. A Builder owns one executor that every notifier it
 * builds shares, and each notifier binds the listener to one setting. notify submits the action
 * and returns at once. With the default single-thread executor, callbacks run one at a time in
 * submission order. Builder.dispose shuts the executor down, after which it rejects further notify
 * calls.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.slf4j.cal10n.LocLogger;

/**
 * <p> 配置变更的异步通知器，
 * 通知配置变更时将暂停文件的监控，通知完毕后恢复文件的监控
 * </p>
 *
 */
public class AsyncConfigNotifier<S> {

    private static ResourceManager resourceManager = ResourceManager.getCommontypesResource();

    private static LocLogger logger = LogUtil.getLocLogger(AsyncConfigNotifier.class, resourceManager);

    private ExecutorService listenerExecutor;

    private ServerConfigurationListener listener;

    private S setting;

    private ConfigMonitor fileMonitor;


    public AsyncConfigNotifier(ExecutorService listenerExecutors, ConfigMonitor fileMonitor,
                               ServerConfigurationListener listener, S setting) {
        this.listenerExecutor = listenerExecutors;
        this.fileMonitor = fileMonitor;
        this.listener = listener;
        this.setting = setting;
    }


    /**
     * 通知配置变更
     *
     * @param action 变更处理的动作
     */
    public void notify(BiConsumer<ServerConfigurationListener, S> action) {
        // The same listener and setting are passed to every action submitted through this
        // notifier.
        this.listenerExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // With no monitor, pause and resume are skipped and the action runs alone.
                if (fileMonitor != null) {
                    fileMonitor.pause();
                }
                try {
                    action.accept(listener, setting);
                } catch (Exception e) {
                    logger.debug("AsyncConfigListenerAction Exception ", e);
                } finally {
                    if (fileMonitor != null) {
                        fileMonitor.resume();
                    }
                }
            }
        });
    }


    public static class Builder implements Disposable {

        private ExecutorService listenerExecutors;

        private ServerConfigurationListener listener;

        private ConfigMonitor fileMonitor;


        public Builder(ServerConfigurationListener listener) {
            this(listener, null);
        }

        public Builder(ServerConfigurationListener listener, ConfigMonitor fileMonitor) {
            this(listener, fileMonitor, null);
        }

        protected Builder(ServerConfigurationListener listener, ConfigMonitor fileMonitor,
                          ExecutorService listenerExecutors) {
            this.listener = listener;
            this.fileMonitor = fileMonitor;
            // A null executor gets a named single-thread executor, which keeps callbacks
            // serialized.
            if (listenerExecutors != null) {
                this.listenerExecutors = listenerExecutors;

            } else {
                this.listenerExecutors = Executors.newSingleThreadExecutor(new NamedThreadFactory("ServerConfiguration_Listener_executor"));
            }
        }


        /**
         * Can be called many times; each notifier binds its own setting but shares this builder's
         * listener, monitor and executor.
         */
        public <S> AsyncConfigNotifier<S> build(S setting) {
            return new AsyncConfigNotifier<>(listenerExecutors, fileMonitor, listener, setting);
        }


        @Override
        public void dispose() {
            if (listenerExecutors != null) {
                listenerExecutors.shutdown();
            }
        }
    }
}
