/*
 * Access usage figures for one service, identified by its id.
 */
package com.torrerio.iportal.web.commontypes;

public class SingleServiceUsage extends AccessUsage {
    /**
     * 服务id
     */
    public int serviceId;
}
