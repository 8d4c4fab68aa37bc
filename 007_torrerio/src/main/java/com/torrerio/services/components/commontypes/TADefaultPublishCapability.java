/*
 * Plain serializable holder for capability flags and a network dataset count. Its fields start at
 * Java's defaults, false and 0.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class TADefaultPublishCapability implements Serializable {
    private static final long serialVersionUID = -1459675251039719316L;
    public boolean support;
    public int networkDatasetCount;
    public boolean iServerStandard;

    public boolean noTALicense;
}
