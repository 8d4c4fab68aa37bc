/*
 * A directory id and whether that directory is personal.
 */
package com.torrerio.iportal.web.commontypes;

public class DirIdResIdMapping {
    public Integer dirId;
    public boolean isPersonal;
}
