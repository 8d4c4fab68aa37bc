/*
 * Stores binary streams under string storage ids: create returns a new id, save writes to an
 * existing one, and read returns a stream.
 */
package com.torrerio.iportal.web.dao;

import java.io.InputStream;
import java.util.List;

public interface DBFileStorageDao {

	public String create(InputStream stream, long length);

	public boolean save(String storageId, InputStream stream, long length);

	public boolean delete(String storageId);

	public boolean deleteAll(List<String> ids);

	public InputStream read(String storageId);

	public void upgradeStoreFiles();

	public void updateStoreFilesBinary();
}
