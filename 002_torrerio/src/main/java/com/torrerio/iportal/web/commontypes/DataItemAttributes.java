/*
 * A subset of a data item's fields: id, name, tags, modification time, description, thumbnail,
 * metadata and check status.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DataItemAttributes {
    public Integer      id;
    public String       fileName;
    public List<String> tags;
    public Long         lastModfiedTime;
    public String       description;
    public String       thumbnail;
    public DataMetaInfo dataMetaInfo;
    public CheckStatus   checkStatus;
}
