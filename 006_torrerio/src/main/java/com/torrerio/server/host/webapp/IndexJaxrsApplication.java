/*
 * Registers the classes that make up the index JAX-RS application: IndexResource, the
 * static-resource handler, JSON and other encoders, a JSON decoder and the exception mappers. The
 * constructor passes the injected servlet configuration to JaxrsApplication, and
 * loadClassByComponents hands back the set of component classes that the base application works
 * with.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.HttpExceptionMapper;
import com.torrerio.services.rest.IllegalArgumentExceptionMapper;
import com.torrerio.services.rest.IllegalStateExceptionMapper;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.ScNotModifiedExceptionMapper;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Context;

/**
 * 主页的 JAX-RS 应用，注册主页资源、编码器、解码器及异常映射
 */
public class IndexJaxrsApplication extends JaxrsApplication {

    public IndexJaxrsApplication(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    @Override
    protected Set<Class<?>> loadClassByComponents() {
        // A new set is built on each call. Because it is a HashSet, the order of the add calls has
        // no effect, and adding a class twice would keep a single entry.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(IndexResource.class);
        classes.add(TemplateEncoder.class);
        classes.add(JsonEncoder.class);
        classes.add(RJsonEncoder.class);
        classes.add(XMLEncoder.class);
        classes.add(JsonpEncoder.class);
        classes.add(IllegalArgumentExceptionMapper.class);
        classes.add(IllegalStateExceptionMapper.class);
        classes.add(HttpExceptionMapper.class);
        classes.add(ScNotModifiedExceptionMapper.class);
        classes.add(JaxrsStaticResource.class);
        classes.add(JsonDecoder.class);
        return classes;
    }
}
