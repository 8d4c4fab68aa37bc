/*
 * A stored file's id and size, with a stream of its content.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.InputStream;

public class StoreFileBinary {
    public String id;
    public long size;
    public InputStream inputStream;
}
