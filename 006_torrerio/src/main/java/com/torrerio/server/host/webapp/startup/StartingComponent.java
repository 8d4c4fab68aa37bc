/*
 * Backend for the startup page: set the product description, log filters, appender and logo, then
 * init to start collecting logs, poll them by offset, and dispose to stop.
 */
package com.torrerio.server.host.webapp.startup;

import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.core.Filter;

public interface StartingComponent {
    void init();
    void setProductDescription(String productDescription);
    String getProductDescription();
    void setLogFilters(List<Filter> logFilters);
    void setLogAppender(MemoryAppender logAppender);
    void dispose();
    void setInitFailedReason(Throwable ex);

    StartingLogInfos getLogInfos(int offset);

    void setLogoResource(String logoResource);

    byte[] getLogo() throws IOException;

}
