/*
 * A menu entry: its title and the URL of its content.
 */
package com.torrerio.iportal.web.commontypes;

public class IportalMenuInfo {
    public String title;
    public String contentUrl;
}
