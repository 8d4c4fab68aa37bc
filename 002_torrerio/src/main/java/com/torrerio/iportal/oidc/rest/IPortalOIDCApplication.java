/*
 * Sets up the Jersey resource configuration for the OIDC REST service and builds its Spring
 * context. The constructor registers JSON encoders and decoders, a form decoder, a static resource
 * and several exception mappers as ready-made instances, plus one mapper by class.
 * createApplicationContext loads the XML bean definitions beneath the database context's bean
 * factory. It then reads the key set from the jwks component and registers an OIDC client carrying
 * that set with IPortalOidcClientUtils, so the context has to be refreshed before that step.
 */
package com.torrerio.iportal.oidc.rest;

import com.google.common.collect.Sets;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.oidc.components.IJwksComponent;
import com.torrerio.iportal.oidc.rest.decoders.FormToObjectDecoder;
import com.torrerio.iportal.oidc.rest.encoders.DefaultToJsonEncoder;
import com.torrerio.iportal.oidc.sdk.client.IPortalOidcClient;
import com.torrerio.iportal.oidc.sdk.client.impl.IPortalOidcClientImpl;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;
import com.torrerio.services.security.oidc.iportal.IPortalOidcClientUtils;

import java.util.Set;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IPortalOIDCApplication extends ResourceConfig {

    private static final String configLocation = "classpath:com/torrerio/iportal/oidc/rest/IPortalOIDCResourceConfig.xml";

    public static final String IPORTAL_DATABASE_CONTEXT_NAME = "iportalDatabaseContext";

    public IPortalOIDCApplication() {
        Set<Object> instances = Sets.newHashSet();
        instances.add(new JsonEncoder());
        instances.add(new RJsonEncoder());
        instances.add(new IllegalArgumentExceptionMapper());
        instances.add(new IllegalStateExceptionMapper());
        instances.add(new JaxrsStaticResource());
        instances.add(new JsonDecoder());
        instances.add(new DefaultToJsonEncoder());
        instances.add(new OIDCHttpExceptionMapper());
        instances.add(new FormToObjectDecoder());
        registerInstances(instances);

        // Registered by class rather than as an instance, so Jersey creates this mapper itself.
        register(ScNotModifiedExceptionMapper.class);
    }

    public static AbstractApplicationContext createApplicationContext() {
        ClassPathXmlApplicationContext applicationContext = new ClassPathXmlApplicationContext();
        applicationContext.setConfigLocations(configLocation);


        // The parent has to be set before refresh so that beans in the XML can resolve beans from
        // the named database context.
        applicationContext.setParent(DatabaseContextContainer.getInstance().get(IPORTAL_DATABASE_CONTEXT_NAME).getBeanFactory());
        // refresh loads and creates the beans; the getBean call below only works after it.
        applicationContext.refresh();

        IJwksComponent jwksComponent = applicationContext.getBean(IJwksComponent.class);

        IPortalOidcClient iPortalOidcClient = new IPortalOidcClientImpl();
        // Asking for the key set here forces it to be built during startup if the component
        // creates it lazily.
        iPortalOidcClient.setJwks(jwksComponent.getJwks());
        IPortalOidcClientUtils.addClient(iPortalOidcClient);
        return applicationContext;
    }

}
