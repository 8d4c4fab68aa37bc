// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.data;

import java.io.File;
import java.io.IOException;
import org.geotools.data.shapefile.ShapefileDataStore;

/** Finds the data store for a file: shapefiles (.shp) are supported. */
public final class FileDataStoreFinder {
    private FileDataStoreFinder() {
    }

    /** Null when the file is no supported format. */
    public static FileDataStore getDataStore(File file) throws IOException {
        if (file != null && file.getName().toLowerCase().endsWith(".shp") && file.isFile()) {
            return new ShapefileDataStore(file);
        }
        return null;
    }
}
