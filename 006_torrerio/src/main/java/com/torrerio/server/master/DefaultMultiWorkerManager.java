/*
 * Coordinates the pool of worker processes from a MultiWorkerSetting. start builds one
 * CheckedWorkerStartParam per worker and pushes the array to the workers info container, the log
 * config factory and the WorkerLifecycleManager. Later count changes and single-worker restarts
 * rebuild that array and push it again the same way. Until start has run, setting updates are only
 * stored, not applied to workers. adjustWorkerCount and restartWorker are synchronized on this
 * object, so their array replacements do not interleave.
 */
package com.torrerio.server.master;

import com.google.common.base.Predicate;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.MultiInstanceInfoContainer;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.ServiceConfigEventLog;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerPortRange;
import com.torrerio.server.config.AutoRecycleWorkers;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class DefaultMultiWorkerManager implements Lifecycle, MultiWorkerConfiguration, WorkersInfoContainer, WorkerRestarter {
    
    private WorkersInfoContainerImpl workersInfoContainer;
    private WorkerLifecycleManager lifecycleManager;
    private WorkerStartParamFactory startParamFactory;
    private MultiWorkerConfiguration workerConfiguration;
    /**
     * Volatile so updateMultiWorkerSetting on another thread sees that start has finished applying
     * the worker parameters.
     */
    private volatile boolean started = false;
    private MasterLogBasedLogConfigFactory logConfigFactory;
    private MultiInstanceInfoContainer instanceInfoContainer;
    /**
     * Current parameters, one per worker; the array is replaced rather than edited in place
     * whenever the count changes or a worker is restarted.
     */
    private CheckedWorkerStartParam[] workerStartParams;
    private static LocLogger logger = LogUtil.getLocLogger(WorkerLifecycleManager.class);
    /**
     * Captured once at start; restartWorker refuses to act while it is null or disabled.
     */
    private AutoRecycleWorkers workerRecycle;
    
    public DefaultMultiWorkerManager(
            WorkersInfoContainerImpl workersInfoContainer,
            WorkerLifecycleManager lifecycleManager,
            WorkerStartParamFactory startParamFactory,
            MultiWorkerConfiguration workerConfiguration,
            MasterLogBasedLogConfigFactory logConfigFactory
    ) {
        this.workersInfoContainer = workersInfoContainer;
        this.lifecycleManager = lifecycleManager;
        this.startParamFactory = startParamFactory;
        this.workerConfiguration = workerConfiguration;
        this.logConfigFactory = logConfigFactory;
    }

    
    @Override
    public List<WorkerInfo> getWorkers() {
        return this.workersInfoContainer.getWorkers();
    }

    public List<WorkerInfo> getWorkers(Predicate<WorkerInfo> predicate) {

        return this.workersInfoContainer.getWorkers(predicate);
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        return workerConfiguration.getMultiWorkerSetting();
    }


    public Set<String> getWorkerIds() {
        return lifecycleManager.getWorkerIds();
    }
    
    @Override
    public boolean updateMultiWorkerSetting(MultiWorkerSetting value) {
        boolean result = true;
        if(started){
            // Workers are resized before the new setting is stored, so adjustWorkerCount still
            // reads the old count.
            result = adjustWorkerCount(value);
        }

        // A new MultiWorkerSetting built from value is stored, not the caller's object.
        return result ? workerConfiguration.updateMultiWorkerSetting(new MultiWorkerSetting(value)):false;
    }

    @Override
    public void start(){
        MultiWorkerSetting setting = getMultiWorkerSetting();
        workerRecycle = setting.workerRecycle;
        
        // The base directory, resolved through Tool.getApplicationPath, and the port range are
        // handed to the factory before create is called.
        this.startParamFactory.setWorkerBaseDir(Tool.getApplicationPath(setting.workerBaseDir));
        this.startParamFactory.setWorkerPortRange(new WorkerPortRange(setting.workerPortStart, setting.workerPortEnd));
        this.workerStartParams = startParamFactory.create(setting.workerCount,setting.xmx);
        
        applyWorkerParams(this.workerStartParams);
        // Set only after the parameters are applied, so setting updates made earlier do not resize
        // workers.
        started = true;

    }
    
    private void applyWorkerParams(CheckedWorkerStartParam[] workerStartParams) {
        applyWorkerParamsFrom(workerStartParams, 0);
    }
    
    /**
     * 将启动参数应用到 worker 信息容器、日志配置和生命周期管理器
     */
    private void applyWorkerParamsFrom(CheckedWorkerStartParam[] workerStartParams, int delaySeconds) {
        // The info container and log config receive the parameters before the lifecycle manager
        // acts on them; delaySeconds is 0 for ordinary applies and the recycle wait for restarts.
        this.workersInfoContainer.setWorkerStartParams(this.workerStartParams);
        this.workersInfoContainer.prepare();
        
        this.logConfigFactory.setWorkerStartParams(workerStartParams);
        this.lifecycleManager.update(workerStartParams, delaySeconds);
    }

    @Override
    public void stop(){
        this.lifecycleManager.destroy();
        
    }
    
    synchronized boolean adjustWorkerCount(MultiWorkerSetting newSetting){
        int currentCount = getMultiWorkerSetting().workerCount;
        //如果当前的count比要设置的count大，则删除多余的work
        if(currentCount>newSetting.workerCount){
            // Shrinking keeps the first entries, e.g. 4 workers cut to 2 keep entries 0 and 1.
            this.workerStartParams = Arrays.copyOf(this.workerStartParams, newSetting.workerCount);
            applyWorkerParams(this.workerStartParams);
        }else if (currentCount<newSetting.workerCount){
            // Growing creates only the difference, using the new xmx, e.g. going from 2 to 5 adds
            // 3; existing workers keep their parameters. An equal count changes nothing, even if
            // xmx differs.
            CheckedWorkerStartParam[] newStartParams = this.startParamFactory.create(newSetting.workerCount-currentCount,newSetting.xmx);
            this.workerStartParams = ArrayUtils.addAll(this.workerStartParams, newStartParams);
            
            applyWorkerParams(this.workerStartParams);
        }
        // Always true in this code, so the result of updateMultiWorkerSetting comes from
        // workerConfiguration alone.
        return true;
    }

    public void setWorkerStartParams(CheckedWorkerStartParam[] value) {
    }

    public void handleChange(Config config,List<ServiceConfigEventLog> eventLogs) {
        //暂时没有需要响应配置变化的地方
    }

    public void handleChange(Config config) {
        //暂时没有需要响应配置变化的地方
    }
    
    /**
     * 判断指定ServiceName的Service是否支持实例的部署运行
     */
    public boolean supportMultiInstance(String serviceName){
        MultiWorkerSetting workerSetting = workerConfiguration.getMultiWorkerSetting();
        // False when no setting or no instance container is known; otherwise both multi-worker
        // mode and the container must allow the service.
        if(workerSetting==null || instanceInfoContainer==null){
            return false;
        }
        return workerSetting.enabled && instanceInfoContainer.supportMultiInstance(serviceName);
    }


    public void setMultiInstanceInfoContainer(MultiInstanceInfoContainer value) {
        this.instanceInfoContainer = value;
        
    }
    
    /**
     * 用新的 Worker 替换指定的 Worker
     */
    @Override
    public synchronized boolean restartWorker(String workerId){
        //未启用自动回收时不替换
        if(workerRecycle == null || !workerRecycle.enabled){
            return false;
        }
        if(workerStartParams==null || workerStartParams.length==0){
            return false;
        }
        // Example: with workers w1, w2 and w3, restartWorker for w2 keeps w1 and w3, then appends
        // a fresh parameter.
        List<CheckedWorkerStartParam> newParams = Arrays.asList(workerStartParams).stream() 
            .filter(param -> !workerId.equals(param.workerId)) 
            .collect(Collectors.toList());
        
        // Nothing was filtered out, meaning no worker has that id, so nothing is restarted.
        if(newParams.size()>=workerStartParams.length){
            return false;
        }

        // The replacement reuses the xmx of the first entry in the array as it stood before
        // filtering.
        CheckedWorkerStartParam checkedParam = startParamFactory.create(1,  workerStartParams[0].jvmParam.xmx)[0];
        newParams.add(checkedParam);
        
        workerStartParams = newParams.toArray(new CheckedWorkerStartParam[newParams.size()]);
        // The lifecycle manager receives maxWaitDisposeSeconds as its delay instead of 0.
        applyWorkerParamsFrom(workerStartParams, workerRecycle.maxWaitDisposeSeconds);
        return true;
    }
    
}
