/*
 * Backs the startup page with a MemoryAppender: init adds the configured log filters to the
 * appender and then attaches it, getLogInfos reads collected lines and adds failure details once
 * setInitFailedReason has been called, and getLogo serves a classpath image. The setters for
 * filters and appender only take effect if called before init.
 */
package com.torrerio.server.host.webapp.startup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.core.Filter;

public class StartingComponentImpl implements StartingComponent {
    /**
     * The default appender is built directly, with a null filter and null layout, until init adds
     * the configured filters.
     */
    MemoryAppender memoryAppender = new MemoryAppender("MemoryAppender", null, null);
    private List<Filter> logFilters = Collections.emptyList();
    private Throwable initFailedReason = null;
    private String productDescription = "";
    private String logoResource;
    private byte[] logo = null;

    @Override
    public void init() {
        // Filters go on before memoryAppender.init so they apply from the first event the appender
        // receives.
        for (Filter filter : logFilters) {
            memoryAppender.addFilter(filter);
        }
        memoryAppender.init();
    }

    @Override
    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    @Override
    public void setLogFilters(List<Filter> paramFilter) {
        this.logFilters = paramFilter;
    }

    @Override
    public void setLogAppender(MemoryAppender memoryAppender) {
        this.memoryAppender = memoryAppender;
    }

    @Override
    public void dispose() {
        memoryAppender.destroy();
    }

    @Override
    public void setInitFailedReason(Throwable initFailedReason) {
        this.initFailedReason = initFailedReason;
    }

    @Override
    public StartingLogInfos getLogInfos(int offset) {
        StartingLogInfos logInfos = memoryAppender.getLogInfos(offset);
        // The failure message is the throwable's toString and each of its own stack frames becomes
        // one string, innermost first; frames of its cause are not included.
        if (this.initFailedReason != null) {
            logInfos.failedMessage = initFailedReason.toString();
            StackTraceElement[] stackTrace = initFailedReason.getStackTrace();
            logInfos.stackTraceInfos = new String[stackTrace.length];
            for (int i = 0; i < stackTrace.length; i++) {
                logInfos.stackTraceInfos[i] = stackTrace[i].toString();
            }
        }

        return logInfos;
    }

    @Override
    public String getProductDescription() {
        return this.productDescription;
    }

    @Override
    public void setLogoResource(String value) {
        this.logoResource = value;
    }

    @Override
    public byte[] getLogo() throws IOException {
        // Loaded once and cached, so a later setLogoResource does not change what is returned; the
        // name is resolved by the thread's context class loader, as a name without a leading
        // slash.
        if (this.logo == null) {
            InputStream inputStream = null;
            try {
                inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.logoResource);
                this.logo = IOUtils.toByteArray(inputStream);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        return logo;
    }
}
