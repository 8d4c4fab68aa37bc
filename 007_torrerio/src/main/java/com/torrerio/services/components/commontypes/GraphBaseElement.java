/*
 * A serializable base holding an element's string id and a map of named properties.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Map;

public class GraphBaseElement implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -6939343171946148826L;
    public String id;
    public Map<String, Object> properties;


}
