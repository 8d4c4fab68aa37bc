/*
 * Attributes of a 3D design: id, name, description, thumbnail, tags, update time and check status.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class Design3DAttributes {
    public Integer id;
    public String name;
    public String description;
    public String thumbnail;
    public List<String> tags;
    public Long updateTime;
    public CheckStatus checkStatus;
}
