/*
 * Groups a resource's id and name with its series of download counts.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResDownloadCountChange {
    public Integer resourceId;
    public String resourceName;
    public List<DownloadCountInfo> downloadCountInfos;
}
