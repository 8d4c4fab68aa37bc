/*
 * Serializable holder pairing a packet size with an ArcgisStorageFormat value.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ArcgisStorageInfo implements Serializable {
    public int packetSize;
    public ArcgisStorageFormat storageFormat;
}
