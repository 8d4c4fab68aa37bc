/*
 * A resource id with the directories it maps to, each flagged personal or not.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DirAndResMappings {
    public Integer resourceId;
    public List<DirIdResIdMapping> dirIdResIdMapping;
}
