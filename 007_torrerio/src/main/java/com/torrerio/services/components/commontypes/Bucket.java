/*
 * Holds one string key paired with its long count, as a serializable value.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class Bucket implements Serializable{
    private static final long serialVersionUID = 1L;
    public String key;
    public long count;
}
