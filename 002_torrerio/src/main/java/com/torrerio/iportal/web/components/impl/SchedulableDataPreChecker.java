/*
 * Runs data prechecks on a fixed-size thread pool. Each precheckDataAsyc call queues a task that
 * first waits for an idle monitor node. The task then builds publish parameters for the data item,
 * with one randomly named service per supported service type, and runs the data-check command
 * executor against that node. init must run before any submission, because it creates the pool and
 * the node distributor, and destroy stops the pool. The publish parameters of the last task run on
 * a thread stay readable there through getCurrentThreadPublishParam.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublishServiceParameter;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.impl.publish.ConstructiveArgumentContextFactory;
import com.torrerio.iportal.web.components.impl.publish.DataPublisherConstructiveArgumentContext;
import com.torrerio.iportal.web.components.impl.publish.PublisherCommandExecutorConfiguration;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.commandset.executor.DefaultCommandExecutorBuilder;
import com.torrerio.iportal.web.utils.datapublishment.DataServiceTypeConfiguration;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.slf4j.cal10n.LocLogger;

public class SchedulableDataPreChecker {
    private static final TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(
            IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(SchedulableDataPreChecker.class, resourceManager);

    private ListeningExecutorService executorService;
    public ListeningExecutorService getExecutorService() {
		return executorService;
	}

	private PublisherCommandExecutorConfiguration commandExecutorConfig;
    private ConstructiveArgumentContextFactory argContextFactory;
    private DataItemComponent dataItemComponent;
    private DataPublisherParamCreator paramCreator;
    /**
     * Set per worker thread by runDataCheck, so code running on the same pool thread can fetch the
     * parameters through getCurrentThreadPublishParam; it keeps the last value set on that thread.
     */
    private ThreadLocal<PublishServiceParameter> currentPublishParam = new ThreadLocal<>();
    private DataPreCheckMonitorNodeDistributor nodeDistributor;
    /**
     * Read only by init, so setMaxActiveThreadCount takes effect only when called before init; the
     * pool has 5 threads otherwise.
     */
    private int maxActiveThreadCount = defaultThreadCount;
    private final static int defaultThreadCount = 5;
    /**
     * Delay between polls in acquireNode while no node is idle.
     */
    private static final int idleWaitMillis = 1000;

    public void setMaxActiveThreadCount(int maxActiveThreadCount) {
        this.maxActiveThreadCount = maxActiveThreadCount;
    }

    /**
     * Must be called before precheckDataAsyc, otherwise executorService is still null and
     * submitting throws NullPointerException.
     */
    public void init() {
        executorService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(this.maxActiveThreadCount));
        nodeDistributor = new DataPreCheckMonitorNodeDistributor();

    }

    public void destroy() {
        // shutdownNow interrupts running tasks, so a task waiting in acquireNode fails with
        // IllegalStateException, and queued tasks never start.
        executorService.shutdownNow();
    }

    public void setDataPublisherParamCreator(DataPublisherParamCreator dataPublisherParamCreator) {
        this.paramCreator = dataPublisherParamCreator;
    }

    public void setConstructiveArgumentContextFactory(ConstructiveArgumentContextFactory argContextFactory) {
        this.argContextFactory = argContextFactory;
    }

    public void setPublisherCommandExecutorConfig(PublisherCommandExecutorConfiguration publisherConfig) {
        this.commandExecutorConfig = publisherConfig;
    }

    public void setDataItemComponent(DataItemComponent dataItemComponent) {
        this.dataItemComponent = dataItemComponent;
    }

    public PublishServiceParameter getCurrentThreadPublishParam() {
        return currentPublishParam.get();
    }

    /**
     * Returns at once; the future completes when the task ends, or fails with whatever the check
     * threw.
     */
    public ListenableFuture<Void> precheckDataAsyc(final int dataItemId) {

        return executorService.submit(new PrecheckTask(dataItemId));
    }

    private class PrecheckTask implements Callable<Void> {
        private final int dataItemId;

        PrecheckTask(final int dataItemId) {
            this.dataItemId = dataItemId;
        }

        /**
         * acquireNode may block for as long as no node is idle. Once a node is held, the finally
         * block frees it even if the check throws, so a failed check does not keep the node. If
         * acquisition itself throws, there is nothing to release.
         */
        public Void precheck() throws Exception {
            MonitorNodeInfo nodeInfo = acquireNode();
            try {
                runDataCheck(nodeInfo);
            } finally {
                releaseNode(nodeInfo.id);
            }
            return null;
        }

        private void runDataCheck(MonitorNodeInfo nodeInfo) {
            DataItem item = dataItemComponent.getDataItemByDataId(this.dataItemId);

            List<DataServiceParameter> fakeServices = new ArrayList<DataServiceParameter>();
            // One parameter per supported type: an item type with two supported service types
            // yields two entries, each with an 8-character ID drawn from 62 letters and digits.
            DataServiceType[] typeArr = DataServiceTypeConfiguration.getSupportedServiceTypes(item.type);

            for (DataServiceType dataServiceType : typeArr) {
                DataServiceParameter param = new DataServiceParameter();
                param.serviceID = randomString(8, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
                param.serviceType = dataServiceType;
                fakeServices.add(param);
            }
            // Each ID is drawn again here, so the values set in the first loop are replaced before
            // the parameters are built.
            for (DataServiceParameter fakeService : fakeServices) {
                fakeService.serviceID = randomString(8, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
            }
            // Stored in the thread-local before the executor runs, so commands executed on this
            // thread can read it through getCurrentThreadPublishParam.
            PublishServiceParameter publishParams = paramCreator.create(item, fakeServices, false);
            currentPublishParam.set(publishParams);
            DataPublisherConstructiveArgumentContext argContext = argContextFactory
                    .newDataPublisherConstructiveArgumentContext(StorageManager.getInstance().getStorageInstance(), publishParams, nodeInfo);
            new DefaultCommandExecutorBuilder(commandExecutorConfig.getDataCheckCommandExecutorBuilderSetting(), argContext)
                    .getCommandExecutor().execute();
        }

        /**
         * Falls back to 36 lowercase letters and digits when sourceString is null or empty, and
         * throws IllegalArgumentException for a length of zero or less. Each character comes from
         * SecureRandom.nextInt(source.length()), so with the 62-character source every position
         * has 62 equally likely values.
         */
        private String randomString(int length, String sourceString) {

            String source = "abcdefghijklmnopqrstuvwxyz0123456789";
            if (sourceString != null && sourceString.length() != 0) {
                source = sourceString;
            }

            int randomBound = source.length();
            if (length <= 0) {
                throw new IllegalArgumentException();
            }
            StringBuilder sb = new StringBuilder();
            SecureRandom rnd = new SecureRandom();
            while (length-- > 0) {
                sb.append(source.charAt(rnd.nextInt(randomBound)));
            }
            return sb.toString();
        }

        /**
         * Polls the distributor once a second until it returns a node; null means none is idle. On
         * interrupt it restores the interrupt flag and throws IllegalStateException, so the task
         * ends instead of looping.
         */
        private MonitorNodeInfo acquireNode() {
            MonitorNodeInfo nodeInfo = nodeDistributor.aquireIdleNode();
            while (nodeInfo == null) {
                try {
                    Thread.sleep(idleWaitMillis);

                } catch (InterruptedException e) {
                    logger.warn("PreCheck thread is interrupted", e);
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("PreCheck thread is interrupted", e);
                }
                nodeInfo = nodeDistributor.aquireIdleNode();
            }
            return nodeInfo;
        }

        private void releaseNode(String nodeId) {
            nodeDistributor.freeNode(nodeId);
        }

        /**
         * Entry point used by the executor; delegates to precheck.
         */
        @Override
        public Void call() throws Exception {
            return precheck();
        }
    }
}
