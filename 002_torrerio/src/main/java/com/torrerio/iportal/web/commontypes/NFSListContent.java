/*
 * Request payload for the list action on the given path.
 */
package com.torrerio.iportal.web.commontypes;

public class NFSListContent {

    public String action = "list";
    public String path;
}
