/*
 * Declares the fixed set of JAX-RS provider and resource classes registered by default: four
 * encoders, four exception mappers, one static resource and two decoders. The servlet
 * configuration is passed on to the JaxrsApplication parent.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.JsonpEncoder;
import com.torrerio.services.rest.encoders.RJsonEncoder;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.resources.impl.JaxrsStaticResource;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;

public class DefaultJaxrsApplication extends JaxrsApplication {
    public DefaultJaxrsApplication(ServletConfig config) {
        super(config);
    }

    @Override
    public Set<Class<?>> getClasses() {
        // A new set is built on every call, so a caller changing the returned set does not affect
        // later calls. Being a HashSet, it has no defined order.
        Set<Class<?>> res = new HashSet<Class<?>>();
        res.add(JsonEncoder.class);
        res.add(RJsonEncoder.class);
        res.add(XMLEncoder.class);
        res.add(JsonpEncoder.class);
        res.add(IllegalArgumentExceptionMapper.class);
        res.add(IllegalStateExceptionMapper.class);
        res.add(HttpExceptionMapper.class);
        res.add(ScNotModifiedExceptionMapper.class);

        res.add(JaxrsStaticResource.class);

        res.add(FlexRequestEntityDecoder.class);
        res.add(JsonDecoder.class);

        return res;
    }


}
