package com.torrerio.services.providers.util;

public interface CFFileCacheReader {
	byte[] extractCacheFile(String path, String password);

	byte[] extractCacheFile(String strPath, int blockFactor, String storageType, String tileName, String password);

	byte[] extractCacheFiles(String[] sourceFileName, String password);

	byte[] extractCacheFiles(String strPath, int blockFactor, String[] tileNames, String password);
}
