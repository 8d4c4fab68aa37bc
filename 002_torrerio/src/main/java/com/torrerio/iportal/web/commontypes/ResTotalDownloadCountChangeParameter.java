/*
 * Narrows a total download-count change query to one resource type.
 */
package com.torrerio.iportal.web.commontypes;

public class ResTotalDownloadCountChangeParameter  extends ChangeParameter {
    public ResourceEntity.ResourceType resourceType;
}
