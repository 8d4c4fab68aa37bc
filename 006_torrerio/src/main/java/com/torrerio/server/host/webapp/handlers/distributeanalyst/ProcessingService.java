package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.torrerio.server.api.ServiceMetaInfoContainer;

/**
 * The processing service of the distributed analysis process, answering the requests forwarded
 * to it.
 */
public interface ProcessingService extends ServiceMetaInfoContainer {
    void dispose();
    boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
