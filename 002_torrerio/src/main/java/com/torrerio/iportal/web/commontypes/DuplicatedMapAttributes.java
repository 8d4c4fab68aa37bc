/*
 * Public fields describing a map's id, title, description, EPSG code, center point, extent
 * rectangle and level; nothing here checks them.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

public class DuplicatedMapAttributes {
    public Integer id;
    public String title;
    public String description;
    public Integer epsgCode;
    public Point2D center;
    public Rectangle2D extent;
    public Integer level;
}
