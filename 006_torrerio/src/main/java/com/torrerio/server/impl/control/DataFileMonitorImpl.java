/*
 * Watches workspace files, meaning those with the extensions SXWU, SMWU, SXW or SMW in any letter
 * case, among the files DatasCollect finds under the data directory. A single daemon thread runs
 * check at a fixed delay. Each check takes each file's MD5 from FileMD5Manager, reports to every
 * listener a file whose digest differs from the last check or that is new, and then replaces the
 * stored digests with the current ones. The first check reports nothing and only records digests.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.api.DataFileMonitor;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Watches the workspace files (SXWU, SMWU, SXW, SMW) among the data files DatasCollect accepts
 * under the server's data directory. Each check compares every file's MD5 digest with the one of
 * the check before; listeners hear of files that changed or came new. The first check only
 * records the digests.
 */
public class DataFileMonitorImpl implements DataFileMonitor {
    private static LocLogger logger = LogUtil.getLocLogger(DataFileMonitorImpl.class);
    private static final String[] WORKSPACE_EXTENSIONS = {"sxwu", "smwu", "sxw", "smw"};
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> digests = new ConcurrentHashMap<>();
    private ScheduledExecutorService executor;
    /**
     * Read and written by check; the first run that reaches the data directory sets it to false.
     */
    private boolean firstCheck = true;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void startMonitor(int interval) {
        // A second start while running is ignored, together with its interval.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("DataFileMonitor", true));
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    check();
                } catch (RuntimeException e) {
                    logger.warn("check data files failed.", e);
                }
            }
        }, 0, Math.max(interval, 1), TimeUnit.SECONDS);
    }

    void check() {
        String dataDir = Tool.getDataDir();
        // With no data directory nothing is recorded and firstCheck stays true, so the first run
        // that finds one only records digests.
        if (StringUtils.isBlank(dataDir)) {
            return;
        }
        Map<String, String> current = new ConcurrentHashMap<>();
        for (File file : DatasCollect.collect(new File(dataDir))) {
            if (!FilenameUtils.isExtension(file.getName().toLowerCase(Locale.ENGLISH), WORKSPACE_EXTENSIONS)) {
                continue;
            }
            String path = file.getAbsolutePath();
            String md5 = FileMD5Manager.getInstance().getMD5(path);
            // A file with no digest is left out of current, so its old digest is dropped below,
            // and it is reported as changed once it has a digest again.
            if (md5 == null) {
                continue;
            }
            current.put(path, md5);
            // A new file has no stored digest, so the equals test fails and it is reported; a
            // deleted file is never reported.
            if (!firstCheck && !md5.equals(digests.get(path))) {
                for (Listener listener : listeners) {
                    listener.workspaceFileChanged(path);
                }
            }
        }
        // Digests of files gone since the last check are removed before the current ones are
        // stored.
        digests.keySet().retainAll(current.keySet());
        digests.putAll(current);
        firstCheck = false;
    }

    @Override
    public synchronized void dispose() {
        if (executor != null) {
            // shutdownNow interrupts a running check. The digests are kept, so a later
            // startMonitor compares against them and does not start with a silent first check.
            executor.shutdownNow();
            executor = null;
        }
    }
}
