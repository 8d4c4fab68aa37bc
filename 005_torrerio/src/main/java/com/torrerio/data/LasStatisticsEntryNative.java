/*
 * Static native calls behind LasStatisticsEntry; those taking a long pointer act on one native
 * entry, while jni_GetStatisticsKeys and jni_GetFieldType need no entry.
 */
package com.torrerio.data;

public class LasStatisticsEntryNative {
	public native static String[] jni_GetStatisticsKeys();
	public native static String jni_GetName(long pointer);
	public native static int jni_GetType(long pointer);
	public native static boolean jni_HasField(long pointer, String key);
	public native static int jni_GetFieldType(String key);
	public native static Object jni_GetFieldValue(long pointer, String key);
	public native static void jni_Delete(long pointer);
}
