/*
 * Servlet that runs a Jersey ServletContainer built from a given ResourceConfig and initializes
 * that container with its own servlet config. Its static factory builds the WebSFS Spring context:
 * it loads the resource XML, sets the database context's bean factory as parent, and then
 * refreshes.
 */
package com.torrerio.iportal.websfs.rest;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.services.rest.JaxrsServletForJersey;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IPortalWebSFSServlet extends JaxrsServletForJersey {

  private static final long serialVersionUID = 3144843495381877346L;
  private final ServletContainer container;

  public IPortalWebSFSServlet(ResourceConfig config) {
    container = new ServletContainer(config);
  }

  protected ServletContainer getServletContainer() {
    return container;
  }

  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    // The base servlet is initialized first, then the container with the same config, so both see
    // the same init parameters and servlet context.
    super.init(servletConfig);
    container.init(servletConfig);
  }

  public static AbstractApplicationContext createApplicationContext() {
    DatabaseContext databaseContext =
        DatabaseContextContainer.getInstance().get(IPortalWebSFSApplication.IPORTAL_DATABASE_CONTEXT_NAME);
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
    context.setConfigLocations(new String[] { IPortalWebSFSApplication.WEB_RESOURCE_CONFIG });
    // The parent is set before refresh so the XML's beans can resolve database beans while they
    // are created.
    context.setParent(databaseContext.getBeanFactory());
    context.refresh();
    return context;
  }
}
