/*
 * Wraps a single href string behind a setter and getter, with no checks.
 */
package com.torrerio.services.ogc.kml;

public class BasicLink {
    protected String href;

    public void setHref( String value )
    {
        this.href = value;
    }
    public String getHref( )
    {
        return href;
    }
}
