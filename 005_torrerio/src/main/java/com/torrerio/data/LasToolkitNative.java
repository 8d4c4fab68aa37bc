/*
 * Native call that returns metadata records for the given las file paths.
 */
package com.torrerio.data;

public class LasToolkitNative {
	public native static LasFileMetaData[] jni_GetMetadata(String[] filePath);
}
