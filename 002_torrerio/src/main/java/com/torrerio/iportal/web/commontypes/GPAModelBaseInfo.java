package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * Editable descriptive fields of a model; tags may be null.
 */
public class GPAModelBaseInfo {
    public String name;
    public String description;
    public String summary;
    public String thumbnail;
    public List<String> tags;

}
