/*
 * Options for counting resources in the given directories; by default it counts MAP resources,
 * every boolean option is off and searchScope is null.
 */
package com.torrerio.iportal.web.commontypes;

public class DirectoriesResourceCountParameter {
    public Integer[] dirIds;
    public BasicDirInfo.DirectoryResourceType dirType = BasicDirInfo.DirectoryResourceType.MAP;
    public SearchScope searchScope;
    public boolean isPersonal = false;
    public boolean querySubDirResourceCount = false;
    public boolean queryPublicResource = false;
    public boolean queryNotInDir;
}
