package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): compact file.
 */
public class CompactFile {

    public static byte[] getData(String arg0, String arg1, int arg2, int arg3) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void Close() {
    }

    public void dispose() {
    }

    public void SetAt(int arg0, int arg1, byte[] arg2) {
    }

    /** Opens a compact cache file, which needs the engine. */
    public int Open(String arg0, String arg1) {
        throw new UnsupportedOperationException("the native GIS engine is not available");
    }

    public void Creat(String arg0, int arg1, int arg2, String arg3) {
    }
}
