/*
 * Purges data left in abnormal states: first shared-directory entries whose status is anything but
 * OK, then data items in CREATED or MODIFYING status. Both passes count matching rows, read them
 * in pages of 1000, and delete only after every page has been read, so deletions never shift the
 * pages still to be read. Each page of data items also has its services in PUBLISHING state
 * unpublished before the status check. The bean factory comes from init, and the publisher and
 * storage helper come from the setters, so all three need to be set before start or call runs.
 */
package com.torrerio.iportal.web.components.task;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.DataInSharedDir;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataSharedDirSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.DataSharedDirComponent;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DataItemServiceDao;
import com.torrerio.iportal.web.dao.DataSharedDirDao;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 删除异常状态数据的任务
 * </p>
 */
public class RemoveUnexpectedStatusDataTask extends IportalBeanFactoryTaskBase implements Callable<Void> {
    /**
     * The localized logger draws its messages from the PublisherResource bundle, and the
     * unpublish-failure warning logs a key from that resource.
     */
    private static final ResourceManager resourceManager = new ResourceManager(PublisherResource.class);
    private static final LocLogger locLogger = LogUtil.getLocLogger(RemoveUnexpectedStatusDataTask.class, resourceManager);
    private DataPublisher dataPublisher;
    private HttpServletFileStreamStorageHelper fileStreamStorageHelper;
    /**
     * Rows fetched per query in both cleanup passes, and also the divisor for the page counts.
     */
    private static final int defaultPageSize = 1000;

    public void setDataPublisher(DataPublisher dataPublisher) {
        this.dataPublisher = dataPublisher;
    }

    public void setHttpServletFileStreamStorageHelper(HttpServletFileStreamStorageHelper httpServletFileStreamStorageHelper) {
        this.fileStreamStorageHelper = httpServletFileStreamStorageHelper;
    }

    @Override
    public void start() {
        cleanUpDataItems();
    }

    private void cleanUpDataItems() {
        cleanUpSharedDirs();
        DataItemDao dataItemDao = beanFactory.getBean(DataItemDao.class);
        DataItemSearchParameter searchParameter = new DataItemSearchParameter();
        // The count query runs with a page size of Integer.MAX_VALUE, and the real page size of
        // 1000 is set only after the count, just before the page loop.
        searchParameter.pageSize = Integer.MAX_VALUE;
        // The search runs as a freshly built user holding only the ADMIN role rather than as any
        // logged-in user.
        User systemAdmin = new User();
        systemAdmin.addRole("ADMIN");
        searchParameter.currentUser = systemAdmin;
        Integer dataCount = dataItemDao.selectDataCountBySearchParameter(searchParameter);
        // When no rows match, the method returns here, but the shared-directory pass has already
        // run by then.
        if (dataCount == 0) {
            return;
        }
        // Ceiling division: 2500 rows gives 2 full pages plus 1 for the remainder of 500, so 3
        // pages, while 2000 rows gives exactly 2.
        int pageCount = (dataCount / defaultPageSize) + ((dataCount % defaultPageSize == 0) ? 0 : 1);
        List<Integer> dataIds = new ArrayList<>();
        List<String> storageIds = new ArrayList<>();
        searchParameter.pageSize = defaultPageSize;
        Page<DataItem> dataItemPage;
        for (int i = 0; i < pageCount; i++) {
            // Pages are 1-based.
            searchParameter.currentPage = i + 1;
            dataItemPage = dataItemDao.selectDataItems(searchParameter);
            // This runs for every item on the page, whatever its status, before the status filter
            // below.
            unpublishPublishingServices(dataItemPage.content);
            for (DataItem data : dataItemPage.content) {
                // CREATED items lose only their rows, while MODIFYING items also have their stored
                // content queued for removal by storage id.
                if (data.status == StoredItemInfo.Status.CREATED) {
                    dataIds.add(data.id);
                } else if (data.status == StoredItemInfo.Status.MODIFYING) {
                    storageIds.add(data.storageId);
                    dataIds.add(data.id);
                }
            }
        }
        // Stored content is removed before the rows are deleted, and a failure here is only
        // logged, so the rows are still deleted below.
        if (CollectionUtils.isNotEmpty(storageIds)) {
            try {
                fileStreamStorageHelper.remove(storageIds.toArray(new String[storageIds.size()]));
            } catch (Exception e) {
                locLogger.warn(e.getMessage(), e);
            }
        }
        if (CollectionUtils.isNotEmpty(dataIds)) {
            // The same id list drives both the row delete and the search-index delete, so both
            // cover exactly the same items.
            dataItemDao.deleteDataItem(dataIds);
            // 等待搜索服务就绪后再删除索引中的资源
            while (!StringUtils.isNotEmpty(ResourceESMessenger.getInstance().getSearchRoot())
                    || ResourceESMessenger.getInstance().getResourceAccessRecordDiskUsage() == null) {
                // Polls every 10 s until the search root is non-empty and disk usage is non-null.
                // Interruption ends the wait: the flag is restored and the index deletion is
                // skipped.
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            ResourceESMessenger.getInstance().deleteResources(ResourceEntity.ResourceType.DATA, dataIds);
        }
    }

    /**
     * Collects the data ids of all non-OK shared-directory entries across every page, then hands
     * them to the component in a single call.
     */
    private void cleanUpSharedDirs() {
        DataSharedDirComponent dataSharedDirComponent = beanFactory.getBean(DataSharedDirComponent.class);
        DataSharedDirDao dataSharedDirDao = beanFactory.getBean(DataSharedDirDao.class);
        DataSharedDirSearchParameter searchParameter = new DataSharedDirSearchParameter();
        // Every Status constant except OK, so the query matches all non-OK entries.
        StoredItemInfo.Status[] statuses = Arrays.stream(StoredItemInfo.Status.values())
                .filter(status -> !StoredItemInfo.Status.OK.equals(status))
                .toArray(StoredItemInfo.Status[]::new);
        searchParameter.statuses = statuses;
        Integer dataCount = dataSharedDirDao.selectDirCountBySearchParameter(searchParameter);
        // A null count is treated like zero and skips the pass.
        if (dataCount != null && dataCount > 0) {
            int pageCount = (dataCount / defaultPageSize) + ((dataCount % defaultPageSize == 0) ? 0 : 1);
            List<Integer> dataIds = new ArrayList<>();
            searchParameter.pageSize = defaultPageSize;
            Page<DataInSharedDir> dataItemPage;
            for (int i = 0; i < pageCount; i++) {
                searchParameter.currentPage = i + 1;
                dataItemPage = dataSharedDirDao.selectDataSharedDirsByParam(searchParameter);
                // An empty page adds nothing, and ids are appended per entry without
                // deduplication.
                if (CollectionUtils.isNotEmpty(dataItemPage.content)) {
                    dataIds.addAll(dataItemPage.content.stream()
                            .map(d -> d.dataId)
                            .collect(Collectors.toList()));
                }
            }
            dataSharedDirComponent.deleteDataInSharedDir(dataIds);
        }
    }

    /**
     * For each item, loads its services by data id, attaches them to the item passed to unPublish,
     * and unpublishes only those in PUBLISHING state; a failed unpublish is logged and the loop
     * goes on.
     */
    private void unpublishPublishingServices(List<DataItem> dataItems) {
        // The DAO bean is looked up once per call, which means once per page of data items.
        DataItemServiceDao dataServiceCheckInfoDao = beanFactory.getBean(DataItemServiceDao.class);
        for (DataItem dataItem : dataItems) {
            List<DataServiceInfo> dataItemServices = dataServiceCheckInfoDao.getDataServiceInfosByDataId(dataItem.id);
            if (CollectionUtils.isEmpty(dataItemServices)) {
                continue;
            }
            dataItem.dataItemServices = dataItemServices;
            for (DataServiceInfo dataService : dataItemServices) {
                if (dataService.serviceStatus != DataItem.ServiceStatus.PUBLISHING) {
                    continue;
                }
                // The parameter carries only the service id and type taken from the stored service
                // record.
                DataServiceParameter dataServiceParameter = new DataServiceParameter();
                dataServiceParameter.serviceID = dataService.serviceID;
                dataServiceParameter.serviceType = dataService.serviceType;
                locLogger.warn("deleting publishing service {} ...", dataService.serviceID);
                boolean unpublished = dataPublisher.unPublish(dataItem, dataServiceParameter, true);
                if (!unpublished) {
                    locLogger.warn(PublisherResource.PUBLISHERMANAGER_SERVER_DELETE_FAILED);
                }

            }
        }
    }

    /**
     * There is nothing to release here, because all the work finishes synchronously inside start.
     */
    @Override
    public void stop() {
        // no-op
    }

    /**
     * Lets the task be submitted as a Callable: it runs start on the calling thread and returns
     * null, and when run through an executor, any exception from the cleanup reaches the caller
     * through its Future.
     */
    @Override
    public Void call() throws Exception {
        start();
        return null;
    }
}
