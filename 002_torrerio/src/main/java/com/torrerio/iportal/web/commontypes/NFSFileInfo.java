/*
 * One entry of a listing: name, type, size, date and rights.
 */
package com.torrerio.iportal.web.commontypes;

public class NFSFileInfo {

    public String name;
    public String type;
    public long size;
    public String date;
    public String rights;
}
