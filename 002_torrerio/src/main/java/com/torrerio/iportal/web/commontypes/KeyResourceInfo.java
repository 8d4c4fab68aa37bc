/*
 * Resource ids of one KeyResourceTypeEnum type.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class KeyResourceInfo {
    public KeyResourceTypeEnum type;
    public List<Integer> ids;
}
