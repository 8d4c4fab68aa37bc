/*
 * Adds start, end and type strings to the inherited id and properties map.
 */
package com.torrerio.services.components.commontypes;

public class GraphEdgeElement extends GraphBaseElement {


    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -1412126390176954454L;
    public String start;
    public String end;
    public String type;


}
