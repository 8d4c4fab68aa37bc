/*
 * Declares one lookup that returns a nickname for a given user name.
 */
package com.torrerio.iportal.oidc.components;

public interface IOIDCUserInfoComponent {
    String getNickname(String userName);
}
