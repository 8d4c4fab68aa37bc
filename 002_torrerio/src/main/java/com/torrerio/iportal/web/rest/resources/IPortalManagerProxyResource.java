/*
 * Marker interface that declares no members.
 */
package com.torrerio.iportal.web.rest.resources;

public interface IPortalManagerProxyResource {
}
