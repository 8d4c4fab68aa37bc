/*
 * Extends the base element with an array of label strings alongside its id and properties.
 */
package com.torrerio.services.components.commontypes;

public class GraphEntityElement extends GraphBaseElement{
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -792796303683057347L;
    public String[] labels;
}
