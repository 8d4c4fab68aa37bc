package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * What a worker sends when it registers a bean instance with the master.
 */
public class BeanInstanceRegistryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
