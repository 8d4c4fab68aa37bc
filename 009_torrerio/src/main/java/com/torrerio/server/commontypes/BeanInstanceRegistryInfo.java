package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * What a worker sends when it registers a bean instance with the master: the worker's id, the
 * bean's name and interface type, under which the worker's registry exports it, and the sequence
 * of the setting it was built from.
 */
public class BeanInstanceRegistryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String workerId;
    public String name;
    public String type;
    public Sequence sequence;
}
