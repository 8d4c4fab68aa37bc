/*
 * Extends the data publisher so that publishing and republishing go ahead only once a data item's
 * precheck has finished and passed, both for the item and for each requested service type.
 * checkData starts an asynchronous precheck at most once per check id and records a lock object in
 * runningChecks; the callback removes that entry and wakes every thread waiting on it. Publish
 * calls first block on that lock until no local check is running, then poll the stored check info
 * every 500 ms while it is missing, UNCHECKED or CHECKING. setSchedulableDataPreChecker must be
 * called before setDataItemComponent, init and destroy, since each of them forwards to it.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.components.ComponentLifeCycle;
import com.torrerio.iportal.web.components.DataItemCheckIdBuilder;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublishPrechecker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class PrecheckEnableDataPublisherImpl extends DataPublisherImpl implements ComponentLifeCycle, DataPublishPrechecker {

    private SchedulableDataPreChecker schedulableDataPreChecker;

    /**
     * Maps a check id to the monitor that waiting publishers block on; an entry exists only while
     * a check submitted here is running.
     */
    private ConcurrentMap<Integer, Object> runningChecks = Maps.newConcurrentMap(); //key为数据检查id, Object只作锁用

    private DataItemCheckIdBuilder dataItemCheckIdBuilder;

    public void setSchedulableDataPreChecker(SchedulableDataPreChecker schedulableDataPreChecker) {
        this.schedulableDataPreChecker = schedulableDataPreChecker;
    }

    public void setDataItemCheckIdBuilder(DataItemCheckIdBuilder dataItemCheckIdBuilder) {
        this.dataItemCheckIdBuilder = dataItemCheckIdBuilder;
    }

    @Override
    public void init() {
        schedulableDataPreChecker.init();
    }

    @Override
    public void destroy() {
        schedulableDataPreChecker.destroy();
    }

    @Override
    public void setDataItemComponent(DataItemComponent dataComponent) {
        super.setDataItemComponent(dataComponent);
        schedulableDataPreChecker.setDataItemComponent(dataComponent);
    }


    @Override
    public boolean doPublish(DataItem dataItem, List<DataServiceParameter> dataServiceParams) {
        // Blocks until a final item status is known; canPublish then reads the service records
        // separately.
        DataCheckStatus dataCheckStatus = unRegisterDataItemServices(dataItem);
        if(canPublish(dataCheckStatus, dataItem,dataServiceParams)) {
            return super.doPublish(dataItem, dataServiceParams);
        } else {
            return false;
        }
    }

    /**
     * 此方法只作等待，阻塞，有可能状态在阻塞过程中变化。如果需要获取最新状态，应该重新调用getCheckInfo(dataItem) 来获取。
     */
    private DataCheckStatus unRegisterDataItemServices(DataItem dataItem){//TODO 将来可能需要换成更合理的名称

        // checkData uses the same builder, so both agree on the key for one item.
        int dataItemCheckId = dataItemCheckIdBuilder.buildId(dataItem);
        Object o;
        // Loops because another check for the same id may be registered after this one ends.
        while ((o = runningChecks.get(dataItemCheckId)) != null){
            try {
                synchronized (o){
                    // Rechecked under the monitor: if the entry is already gone, its notifyAll has
                    // already run, and waiting now would never end.
                    if (runningChecks.get(dataItemCheckId) == o) {
                        o.wait();
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping on the map entry.
                Thread.currentThread().interrupt();
            }
        }

        //已检查,但状态可能在下一次又变为正在检查
        DataItemCheckInfo checkInfo = getCheckInfo(dataItem);

        // A missing, UNCHECKED or CHECKING record means there is no final result yet; each retry
        // after 500 ms is a new nested call, repeated until a final status appears.
        if (isUncheckedOrChecking(checkInfo)) {
            //可能在其他节点检查, 应该等一会。
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return unRegisterDataItemServices(dataItem);
        }
        // Only reached with a non-null record.
        return checkInfo.checkStatus;
    }

    private static boolean isUncheckedOrChecking(DataItemCheckInfo checkInfo){
        if(checkInfo == null){
            return true;
        }
        return DataCheckStatus.UNCHECKED.equals(checkInfo.checkStatus) || DataCheckStatus.CHECKING.equals(checkInfo.checkStatus);
    }


    //只管检查状态是否通过，服务是否发布不管。
    private boolean canPublish(DataCheckStatus checked, DataItem dataItem, List<DataServiceParameter> serviceParams) {
        // A failed item-level status blocks every service. Otherwise each requested service type
        // needs its own successful record, and an empty request list passes.
        if(DataCheckStatus.notSuccess(checked)){
            return false;
        }

        Map<DataServiceType, DataItemServiceCheckInfo> serviceNodeId = getServiceNodeId(dataItem);
        for (DataServiceParameter serviceParam : serviceParams) {
            DataItemServiceCheckInfo dataItemServiceCheckInfo = serviceNodeId.get(serviceParam.serviceType);
            if(dataItemServiceCheckInfo == null || DataCheckStatus.notSuccess(dataItemServiceCheckInfo.checkStatus)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Indexes service check records by service type; if two records share a type, the later one in
     * the list wins.
     */
    private Map<DataServiceType, DataItemServiceCheckInfo> getServiceNodeId(DataItem dataItem) {
        Map<DataServiceType, DataItemServiceCheckInfo> serviceInfoMap = Maps.newHashMap();
        List<DataItemServiceCheckInfo> dataItemServiceCheckInfos = getDataItemComponent().getDataItemServiceCheckInfosByDataItem(dataItem.MD5, dataItem.type);
        for (DataItemServiceCheckInfo dataItemServiceCheckInfo : dataItemServiceCheckInfos) {
            serviceInfoMap.put(dataItemServiceCheckInfo.serviceType, dataItemServiceCheckInfo);
        }
        return serviceInfoMap;

    }

    /**
     * Applies the same gate as doPublish before delegating; inThread is passed through unchanged.
     */
    @Override
    public boolean rePublish(DataItem dataItem, List<DataServiceParameter> dataServiceParams, boolean inThread) {
        DataCheckStatus dataCheckStatus = unRegisterDataItemServices(dataItem);
        if (canPublish(dataCheckStatus,  dataItem, dataServiceParams)) {
            return super.rePublish(dataItem, dataServiceParams, inThread);
        } else {
            return false;
        }
    }

    @Override
    public boolean rePublish(DataItem dataItem, DataServiceParameter dataServiceParam, boolean inThread) {
        return rePublish(dataItem, Lists.newArrayList(dataServiceParam), inThread);
    }

    private DataItemCheckInfo getCheckInfo(DataItem dataItem) {
        return getDataItemComponent().getDataItemCheckInfo(dataItem.MD5, dataItem.type);
    }


    /**
     * 异步提交数据预检，检查完成时从正在检查的记录中移除并唤醒等待者。
     *
     * @return 返回true表示已提交检查，外层通过DataItemCheckInfo获取当前检查状态。返回false表示该数据已在检查中。
     */
    @Override
    public boolean checkData(DataItem dataItem) {
        int dataItemCheckId = dataItemCheckIdBuilder.buildId(dataItem);
        // putIfAbsent makes registration atomic, so of two concurrent calls for the same id only
        // one starts a check and the other returns false.
        if(runningChecks.putIfAbsent(dataItemCheckId, new Object()) != null){
            return false;
            //已经在检查中
        }

        FutureCallback<Void> callback = new PrecheckCallback(dataItemCheckId);
        // The precheck is keyed by dataItem.id while the lock uses the built check id; the
        // callback runs on the checker's own executor.
        Futures.addCallback(schedulableDataPreChecker.precheckDataAsyc(dataItem.id), callback, schedulableDataPreChecker.getExecutorService());
        return true;
    }

    private class PrecheckCallback implements FutureCallback<Void> {
        private final int buildId;

        PrecheckCallback(int buildId) {
            this.buildId = buildId;
        }

        /**
         * The finally block frees waiters even when the status handler throws.
         */
        @Override
        public void onSuccess(Void result) {
            try {
                getDataPublisherStatusHandler().handlePreCheckSuccessed(getPublishParam());
            } finally{
                removeRunningCheck();
            }
        }

        /**
         * Failure is reported only when a publish parameter is available; the running entry is
         * removed either way.
         */
        @Override
        public void onFailure(Throwable t) {
            PublishServiceParameter paran = getPublishParam();
            try {
                if (paran != null) {
                    getDataPublisherStatusHandler().handlePreCheckFailed(paran);
                }
            } finally {
                removeRunningCheck();
            }
        }

        /**
         * Reads the parameter the checker reports for the current thread, which here is the
         * executor thread running the callback.
         */
        private PublishServiceParameter getPublishParam() {
            return schedulableDataPreChecker.getCurrentThreadPublishParam();
        }

        /**
         * The entry is removed before the monitor is taken, so a waiter either sees it gone on its
         * recheck or is already waiting when notifyAll runs.
         */
        private void removeRunningCheck(){
            Object o = runningChecks.remove(buildId);
            synchronized (o){
                o.notifyAll();
            }
        }

    }

}
