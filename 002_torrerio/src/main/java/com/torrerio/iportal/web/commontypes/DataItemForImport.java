/*
 * A data item plus file ids to include, file ids to exclude, and a raster type.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DataItemForImport extends DataItem {
    public List<String> fileIds;
    
    public List<String> excludeFileIds;
    
    public String rasterType;
}
