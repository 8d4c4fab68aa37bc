/*
 * Kinds of change a ServiceConfigEventLog records: insert, update or delete.
 */
package com.torrerio.server.commontypes;

public enum SQLConfigEventType {
    Insert, Update, Delete
}
