/*
 * Hosts the WebSFS REST servlet in the web app handler chain. init builds a Spring context, takes
 * its webResourceConfig bean to construct the servlet, and then initializes the servlet. handle
 * forwards only paths under /websfs/ to that servlet and marks those requests finished. destroy
 * closes the servlet first, then the context.
 */
package com.torrerio.iportal.websfs.handlers;

import com.torrerio.iportal.websfs.rest.IPortalWebSFSServlet;
import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;

public class IportalWebSFSHandler extends AbstractHandler {
  IPortalWebSFSServlet servlet;
  AbstractApplicationContext applicationContext;

  @Override
  public void init(FilterConfig filterConfig) {
    try {
      applicationContext = IPortalWebSFSServlet.createApplicationContext();
      servlet = new IPortalWebSFSServlet(
          applicationContext.getBean("webResourceConfig", ResourceConfig.class));
      // 初始化servlet
      servlet.init(getServletConfig(filterConfig));
    } catch (ServletException e) {
      // A servlet init failure is only logged; the fields stay set, with the servlet constructed
      // but not initialized.
      logger.warn("init web sfs service servlet exception.", e);
    }
  }

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String path = getPathInfo(request);
    // Requests outside /websfs/ are neither forwarded nor marked finished.
    if(path.startsWith("/websfs/")){
      WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher("/", this.servlet);
      requestDispatcher.forward(request, response);
      setHandleFinished(request);
    }
  }

  @Override
  public void destroy(){
    // Null checks cover an init that threw before these fields were assigned.
    if (servlet != null) {
      servlet.destroy();
    }
    if ( applicationContext != null ){
      applicationContext.close();
    }
    super.destroy();
  }

}
