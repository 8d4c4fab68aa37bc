/*
 * Metadata of a stored item: id, status, size, last modification time and digest.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Date;

public class StoredItemInfo {

    public static enum Status {
        OK, MODIFYING, CREATED, DOEST_NOT_EXIST, DOEST_NOT_COMPLETE
    }

    public String id;

    /**
     * New instances start as CREATED.
     */
    public Status status = Status.CREATED;

    public long size;

    public Date lastModifiedTime;

    public String digest;

}
