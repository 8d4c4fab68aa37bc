/*
 * Four message states: UNREAD, READ, NOTDONE and DONE.
 */
package com.torrerio.iportal.web.commontypes;

public enum MessageStatus {
    UNREAD, READ, NOTDONE, DONE;
}
