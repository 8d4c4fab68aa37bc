/*
 * Connects the structured-data feature to the web host. At init it reads the stored PostgreSQL
 * settings and prepares storage through the shared StorageManager, then builds a Spring context
 * and a Jersey-backed servlet from that context's "webResourceConfig" bean. handle passes matching
 * request paths to the servlet and holds back structured-data paths while PostGIS is not
 * connected. destroy releases the servlet, the context, the storage, the sample data tool and the
 * PostgreSQL JDBC driver, in that order.
 */
package com.torrerio.iportal.structureddata.handlers;

import com.torrerio.iportal.structureddata.rest.StructureddataApplication;
import com.torrerio.iportal.structureddata.rest.StructureddataServlet;
import com.torrerio.iportal.structureddata.storage.StorageManager;
import com.torrerio.iportal.structureddata.utils.SampleDataProcessTool;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.DriverManagerUtil;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;

public class StructureddataHandler extends AbstractHandler{

	StructureddataServlet servlet;
	private AbstractApplicationContext appicationContext;
	/**
	 * This is the same singleton as StorageManager.getInstance(), so the connection flag read in
	 * handle is the one that resetStorage sets during init.
	 */
	StorageManager storageManager = StorageManager.getInstance();
	private static final int sampleDataUpgradeTimeout = 180;

	public StructureddataHandler() {
	}

	@Override
	public void init(FilterConfig filterConfig) {

		try {
			// Storage failures are caught here, apart from servlet setup, so the REST servlet is
			// still created when no database is configured or reachable.
			DataSourceConnectionPoolInfo storage = storageManager.getStorage(); 
			if (storage != null && !StringUtils.isBlank(storage.jdbcUrl) && !StringUtils.isBlank(storage.username)) {
				storageManager.resetStorage(storage);

				storageManager.checkCreateUserPermission(storage);
			} else {
				logger.info("can not connect to postgresql, and you can not use Structureddata REST API.");
			}	
		} catch (Exception e) {			
			logger.debug(e.getMessage(), e);
			logger.info("Failed to init structureddata storage. Please config structureddata storage");
		}
		try {
			appicationContext = StructureddataApplication.createApplicationContext();
			servlet = new StructureddataServlet(
					appicationContext.getBean("webResourceConfig", ResourceConfig.class));
			servlet.init(getServletConfig(filterConfig));
			
			// This runs after the servlet is initialised, so a failure here is logged by the catch
			// below but leaves the servlet in place.
			SampleDataProcessTool.getInstance().upgradeSampleData(sampleDataUpgradeTimeout);
		} catch (Exception e) {
			logger.warn("init structureddata servlet exception.", e);
		}
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String pathInfo = getPathInfo(request);
	  	 // Config and upload paths go to the servlet whatever the connection state. For example,
	  	 // "/web/datas/5/structureddata" matches the second branch and is forwarded only when
	  	 // PostGIS is connected; otherwise nothing is written and the request is not marked
	  	 // finished. Paths that match neither branch are not handled here.
	  	 if(pathInfo.contains("/structureddataconfig") || pathInfo.startsWith("/web/datas/uploads/v1")){
		     forwardToServlet(request, response);
	     }else if (pathInfo.startsWith("/web/datas/") && pathInfo.contains("/structureddata")) {
            if (!storageManager.getIsPostgisConnected()) {
               return;
         }

           forwardToServlet(request, response);
      }
	}

	private void forwardToServlet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// A new dispatcher with the "/web/datas/" prefix is built for each request around the
		// shared servlet, and setHandleFinished marks the request as answered after forwarding.
		WebAppRequestDispatcher structuredDataDispatcher = new WebAppRequestDispatcher("/web/datas/", servlet);
		structuredDataDispatcher.forward(request, response);
		setHandleFinished(request);
	}

	@Override
	public void destroy() {
		// Fields are set to null after release, so a second destroy call skips them.
		if (servlet != null) {
			servlet.destroy();
			servlet = null;
		}
		if (appicationContext != null) {
			appicationContext.close();
			appicationContext = null;
		}
		storageManager.destroy();
		SampleDataProcessTool.getInstance().destroy();
		try {
			DriverManagerUtil.deregisterDriver("org.postgresql.Driver");
		} catch (SQLException e) {
			logger.info("deregister org.postgresql.Driver failed", e);
		}
	}

}
