package com.torrerio.data.processing;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): compact file.
 */
public class CompactFile {

    public static byte[] getData(String arg0, String arg1, int arg2, int arg3) {
        return null;
    }

    public void Close() {
    }

    public void dispose() {
    }

    public void SetAt(int arg0, int arg1, byte[] arg2) {
    }

    /** Opens a compact cache file; without the engine no file opens, so this answers -1 (failure). */
    public int Open(String arg0, String arg1) {
        return -1;
    }

    public void Creat(String arg0, int arg1, int arg2, String arg3) {
    }
}
