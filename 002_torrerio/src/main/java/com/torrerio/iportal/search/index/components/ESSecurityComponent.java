/*
 * Declares the two accessors for the ES user name and password.
 */
package com.torrerio.iportal.search.index.components;

public interface ESSecurityComponent {

    public String getESUserName();
    public String getESUserPassword();
}
