/*
 * Holds an app's display attributes in public fields; all are reference types, so any may be null.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class BuilderAppAttributes {
    public Integer id;
    public String title;
    public String description;
    public List<String> tags;
    public String thumbnail;
    public Long updateTime;
}
