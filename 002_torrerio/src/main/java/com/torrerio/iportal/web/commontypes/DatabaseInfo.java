/*
 * An Integer id paired with a RegisterDBConnectionInfo, both public fields.
 */
package com.torrerio.iportal.web.commontypes;

public class DatabaseInfo {
    public Integer id;
    public RegisterDBConnectionInfo connectionInfo;
}
