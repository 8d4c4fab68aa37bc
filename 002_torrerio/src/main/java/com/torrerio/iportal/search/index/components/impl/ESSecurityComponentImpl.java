/*
 * Reads the ES user name and password from the JVM system properties es.username and es.password,
 * so each getter returns null when its property is unset.
 */
package com.torrerio.iportal.search.index.components.impl;

import com.torrerio.iportal.search.index.components.ESSecurityComponent;

public class ESSecurityComponentImpl implements ESSecurityComponent {

    @Override
    public String getESUserName() {
        return System.getProperty("es.username");
    }

    @Override
    public String getESUserPassword() {
        return System.getProperty("es.password");
    }
}
