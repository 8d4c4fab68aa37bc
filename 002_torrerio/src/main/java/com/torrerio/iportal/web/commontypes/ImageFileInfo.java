/*
 * Describes one file-system entry, typed as a file, a directory or the current directory. It
 * carries file and directory counts, satellite and sensor metadata and a last-modified value.
 */
package com.torrerio.iportal.web.commontypes;

public class ImageFileInfo {

    public String id;

    public String filename;

    public Boolean analyzed;

    public Type type;

    public MetaData metaData;

    public Integer fileCount;

    public Integer dirCount;

    public long lastModified;

    public static enum Type {
        FILE,
        DIR,
        CURRENT_DIR;
    }

    public static class MetaData{

        public String satelliteID;

        public String sensorType;
    }

}
