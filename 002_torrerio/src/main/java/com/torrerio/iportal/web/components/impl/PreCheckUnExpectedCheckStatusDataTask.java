/*
 * Walks every data item and submits for precheck those whose own check, or whose service checks,
 * are missing or unfinished. init must run before start or call because it pulls the three DAOs
 * from the bean factory, and the prechecker must be set through its setter beforehand. The
 * gathering step queries all items as an ADMIN user and collects candidates in a set; the checking
 * step then skips any candidate whose stored status is not OK.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.DataCheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemCheckInfo;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataItemServiceCheckInfo;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataPublishPrechecker;
import com.torrerio.iportal.web.components.task.IportalBeanFactoryTaskBase;
import com.torrerio.iportal.web.dao.DataItemCheckInfoDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DataItemServicesCheckInfoDao;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 预检所有未检查或检查状态未完成的数据
 */
public class PreCheckUnExpectedCheckStatusDataTask extends IportalBeanFactoryTaskBase implements Callable<Void> {


    /**
     * Receives the selected items; it is set from outside, not looked up in init.
     */
    private DataPublishPrechecker dataPublishPrechecker;

    private DataItemDao dataItemDao;
    private DataItemCheckInfoDao dataItemCheckInfoDao;
    private DataItemServicesCheckInfoDao dataItemServicesCheckInfoDao;


    public void setDataPublishPrechecker(DataPublishPrechecker dataPublishPrechecker) {
        this.dataPublishPrechecker = dataPublishPrechecker;
    }

    @Override
    public void init() {
        super.init();
        dataItemDao = beanFactory.getBean(DataItemDao.class);
        dataItemCheckInfoDao = beanFactory.getBean(DataItemCheckInfoDao.class);
        dataItemServicesCheckInfoDao = beanFactory.getBean(DataItemServicesCheckInfoDao.class);

    }

    @Override
    public void start() {
        checkAllItems();
    }

    @Override
    public void stop() {

    }

    /**
     * checkData is called once per selected item, and its boolean result is not used here.
     */
    private void checkAllItems() {
        Preconditions.checkNotNull(dataPublishPrechecker, "dataPublishPrechecker is null");
        Collection<DataItem> itemsToCheck = findItemsToCheck();
        for (DataItem toCheck : itemsToCheck) {
            // Items are selected before this status filter, so each non-OK item still costs two
            // lookups.
            if(toCheck.status != StoredItemInfo.Status.OK) {
                continue;
            }
            dataPublishPrechecker.checkData(toCheck);
        }
    }

    private Collection<DataItem> findItemsToCheck() {
        Set<DataItem> items = Sets.newHashSet();
        DataItemSearchParameter params = new DataItemSearchParameter();
        // An Integer.MAX_VALUE page size loads every item in a single page.
        params.pageSize = Integer.MAX_VALUE;//查所有
        User user = new User();
        // A new User carrying only the ADMIN role is passed as the current user of the query.
        user.addRole("ADMIN");
        params.currentUser=user;
        Page<DataItem> dataItemsPage = dataItemDao.selectDataItems(params);
        if (dataItemsPage == null || CollectionUtils.isEmpty(dataItemsPage.content)) {
            return items;
        }
        List<DataItem> dataItems = dataItemsPage.content;
        // An item is added when either test holds; the HashSet, keyed by DataItem's equals and
        // hashCode, keeps one entry if both do.
        for (DataItem dataItem : dataItems) {
            String md5 = dataItem.MD5;
            DataItem.DataItemType type = dataItem.type;
            DataItemCheckInfo dataItemCheckInfo = dataItemCheckInfoDao.getDataItemCheckInfo(md5, type);
            if (isUnchecked(dataItemCheckInfo)) {
                items.add(dataItem);

            }
            List<DataItemServiceCheckInfo> dataItemServiceCheckInfos = dataItemServicesCheckInfoDao.getDataItemServiceCheckInfos(dataItem.MD5, dataItem.type);
            if (needsServiceCheck(dataItemServiceCheckInfos)) {
                items.add(dataItem);
            }
        }

        return items;
    }

    /**
     * A missing check record counts as unchecked, as do UNCHECKED and CHECKING.
     */
    private static boolean isUnchecked(DataItemCheckInfo dataItemCheckInfo) {
        return dataItemCheckInfo == null || dataItemCheckInfo.checkStatus.equals(DataCheckStatus.UNCHECKED) || dataItemCheckInfo.checkStatus.equals(DataCheckStatus.CHECKING);
    }

    /**
     * True when there are no service records at all, or when any record's status is null, CHECKING
     * or UNCHECKED; e.g. one finished record plus one CHECKING record gives true.
     */
    private static boolean needsServiceCheck(List<DataItemServiceCheckInfo> dataItemServiceCheckInfos) {
        boolean needsServiceCheck = false;
        if(CollectionUtils.isEmpty(dataItemServiceCheckInfos)){
            return true;
        }
        for (DataItemServiceCheckInfo serviceCheckInfo : dataItemServiceCheckInfos) {
            DataCheckStatus checkStatus = serviceCheckInfo.checkStatus;
            if (checkStatus == null || checkStatus == DataCheckStatus.CHECKING || checkStatus == DataCheckStatus.UNCHECKED) {
                needsServiceCheck = true;
            }
        }
        return needsServiceCheck;
    }

    /**
     * Lets the task be submitted to an executor; it only runs start and returns null.
     */
    @Override
    public Void call() throws Exception {
        start();
        return null;
    }
}
