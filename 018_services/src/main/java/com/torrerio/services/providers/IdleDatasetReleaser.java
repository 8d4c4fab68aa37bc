/*
 * A TimerTask that frees a datasource's dataset memory each time it fires. It holds a lock passed
 * in by its creator, so other code using the same lock is kept out during the release. clear
 * detaches the datasource and cancels any future runs.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.services.util.LogUtil;

import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

//资源释放	

public class IdleDatasetReleaser extends TimerTask {
    static int instanceCount = 0;
    private final Object stateLock = new Object();
    private ReentrantLock datasetLock;
    private Datasource datasource;
    private static LocLogger logger = LogUtil.getLocLogger(IdleDatasetReleaser.class);

    public IdleDatasetReleaser(Datasource pDatasource, ReentrantLock reentrantLock) {
        this.datasetLock = reentrantLock;
        this.datasource = pDatasource;
    }

    @Override
    public void run() {
        doRelease();
    }

    public void doRelease() {
        // The lock is taken before try, so finally unlocks only a lock that is held. Any
        // exception, including one from a null datasource, is logged at info level and swallowed,
        // so it never escapes run and stops the Timer thread.
        datasetLock.lock();
        String alias = "";
        try {
            if (this.datasource != null && this.datasource.getAlias() != null) {
                alias = datasource.getAlias();
            }
            logger.debug("releaseDatasetMemory " + alias + " start");
            datasource.releaseDatasetMemory();
            logger.debug("releaseDatasetMemory " + alias + " end");
        } catch (Exception e) {
            logger.info("datasource " + alias + " releaseDatasetMemory() failed");
        } finally {
            datasetLock.unlock();
        }
    }

    public void clear() {
        // Guarded by stateLock. A second call finds datasource null and returns early, so this
        // path cancels the task at most once.
        synchronized (this.stateLock) {
            if (datasource == null) {
                return;
            }
            datasource = null;
            super.cancel();
        }
    }
}
