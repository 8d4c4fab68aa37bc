/*
 * Acts as a java.lang.reflect.Proxy handler around the proxied object. Before each call it clones
 * the provider's instances setting, runs the real method, and afterwards compares the snapshot
 * with the provider's current setting. When the two differ, it queues a task on a single-thread
 * executor that stamps a clone of the new setting with a fresh Sequence and passes it to the
 * updater. Changes are therefore applied one at a time in the order they were detected, and
 * failures are only logged, never returned to the caller.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingProvider;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.cal10n.LocLogger;

/**
 * 实现了实例更新自动化的代理类. 使用{@link java.lang.reflect.Proxy#newProxyInstance(ClassLoader, Class[], java.lang.reflect.InvocationHandler)}
 * 构建代理类以支持不同的接口实现
 */
public class UpdateInstancesSettingProxy implements Lifecycle, InvocationHandler {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(UpdateInstancesSettingProxy.class, resourceManager);
    private InstancesSettingProvider settingProvider;
    private Object proxied;
    private InstancesSettingUpdater settingUpdater;
    /**
     * A single worker thread, so queued setting updates never run concurrently and keep their
     * submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Every proxied method, getters included, takes a snapshot and a comparison. The settings
     * provider and the proxied object must be set first.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final InstancesSetting setting = settingProvider.getInstancesSetting().clone();
        try {
            //执行实际的方法
            return method.invoke(proxied, args);
        } catch (InvocationTargetException e) {
            // Rethrows the exception of the proxied method itself instead of the reflective
            // wrapper, so callers see the same exceptions as without the proxy.
            throw e.getCause();
        } finally {
            // The check runs in finally, so a change made before the proxied method threw is still
            // applied.
            final InstancesSetting current = settingProvider.getInstancesSetting();
            //如果更新了instancesSetting
            if(!setting.equals(current)){
                executor.submit(new Runnable()  {
                    @Override
                    public void run() {
                        try {
                            // The clone is taken when the task runs, not when the change was
                            // detected.
                            applySetting(current.clone());
                        } catch (Exception e) {
                            logger.warn("update instancesSetting failed.", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The updater is called on the executor thread, so its exceptions reach only the log in
     * invoke.
     */
    private void applySetting(InstancesSetting setting){
        // Each applied setting gets a sequence newer than the ones before, by which the validators
        // and the workers tell a current setting from an outdated one.
        settingUpdater.update(setting.setSequence(new Sequence()));
    }

    /**
     * 设置实例配置提供器。
     * @param value {@link InstancesSettingProvider 实例配置提供器}对象。
     */
    public void setInstancesSettingProvider(InstancesSettingProvider value){
        // Both the snapshot before each call and the comparison after it read this provider.
        settingProvider = value;
    }

    public void setProxied(Object value){
        this.proxied = value;
    }

    public void setInstancesSettingUpdater(InstancesSettingUpdater value){
        this.settingUpdater = value;
    }

    @Override
    public void start() {

    }

    /**
     * shutdownNow discards updates that are queued but not started and interrupts the one that is
     * running.
     */
    @Override
    public void stop() {
        try {
            if(executor !=null){
                    executor.shutdownNow();
            }
        }catch (Exception e){
            logger.warn("shut down error.", e);
        }
    }
}
