/*
 * Registers the messenger as a Spring bean. Spring calls its stop method when the context closes,
 * so nothing has to stop it by hand.
 */
package com.torrerio.iportal.web;

import com.torrerio.iportal.web.components.DaprMessenger;
import com.torrerio.iportal.web.components.impl.DaprMessengerImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DaprClientConfiguration {

    @Bean(destroyMethod = "stop")
    public DaprMessenger daprMessenger() {
        return new DaprMessengerImpl();
    }
}
