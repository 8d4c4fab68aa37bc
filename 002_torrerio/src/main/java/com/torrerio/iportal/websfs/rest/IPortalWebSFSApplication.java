/*
 * Configures the Jersey application for WebSFS. It registers JSON, JSONP and XML encoders, a JSON
 * decoder, two exception mappers and a static file resource as ready-made instances. It then
 * registers multipart support and two more exception mappers by class. A static factory builds the
 * WebSFS Spring context from the resource XML, with the shared database context's bean factory as
 * its parent.
 */
package com.torrerio.iportal.websfs.rest;

import com.google.common.collect.Sets;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.Set;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IPortalWebSFSApplication extends  ResourceConfig {

  public static final String WEB_RESOURCE_CONFIG = "classpath:com/torrerio/iportal/websfs/rest/IPortalWebSFSResourceConfig.xml";
  public static final String IPORTAL_DATABASE_CONTEXT_NAME = "iportalDatabaseContext";

  public IPortalWebSFSApplication() {
    // A hash set gives no order among these instances, so none is implied when they are
    // registered.
    Set<Object> instances = Sets.newHashSet();
    //*.json
    instances.add(new JsonEncoder());
    instances.add(new RJsonEncoder());
    instances.add(new JsonpEncoder());
    // * .xml
    instances.add(new XMLEncoder());
    instances.add(new IllegalArgumentExceptionMapper());
    instances.add(new IllegalStateExceptionMapper());
    instances.add(new JsonDecoder());

    // 静态文件
    instances.add(new JaxrsStaticResource());

    registerInstances(instances);

    // These three are registered as classes, so Jersey creates their instances itself;
    // MultiPartFeature enables multipart request bodies.
    register(MultiPartFeature.class);
    register(ScNotModifiedExceptionMapper.class);
    register(HttpExceptionMapper.class);
  }



  public static AbstractApplicationContext createApplicationContext(){
    DatabaseContextContainer container = DatabaseContextContainer.getInstance();
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
    context.setConfigLocations(new String[]{IPortalWebSFSApplication.WEB_RESOURCE_CONFIG});
    // The parent has to be set before refresh so that beans defined in the XML can resolve beans
    // from the database context when refresh creates them.
    context.setParent(
        container.get(IPortalWebSFSApplication.IPORTAL_DATABASE_CONTEXT_NAME).getBeanFactory());
    context.refresh();
    return context;
  }

}
