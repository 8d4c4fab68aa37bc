/*
 * One basic directory info, a list of them and directory resources.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DirectoryInfo {
    public BasicDirInfo basicDirInfo;
    public List<BasicDirInfo> basicDirInfos;
    public List<DirectoryResource> dirResources;
}
