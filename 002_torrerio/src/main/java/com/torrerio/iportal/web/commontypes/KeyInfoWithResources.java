/*
 * KeyBaseInfo extended with the key's resources, grouped by resource type.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class KeyInfoWithResources extends KeyBaseInfo {
    public List<KeyResourceInfo> resources;
}
