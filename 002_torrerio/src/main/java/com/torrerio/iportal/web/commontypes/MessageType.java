/*
 * Two message kinds: NOTIFICATION and INTERACTIVE.
 */
package com.torrerio.iportal.web.commontypes;

public enum MessageType {
    NOTIFICATION, INTERACTIVE;
}
