/*
 * Base for storage implementations that keeps the configured setting and a per-instance
 * OperationRecorder. Subclasses use the recorder to record, look up and clear in-flight
 * operations, by operation id or by storage id, and getProgress and isOperating answer from those
 * records by storage id. The DataItem-based add, update and output overloads pass on only the
 * storage id and the stream arguments to the id-based overloads, dropping the item and the file
 * type.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.DataStorageSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractStorageImpl implements Storage {

	protected DataStorageSetting setting = null;
	private OperationRecorder operationRecorder = new OperationRecorder();

	public AbstractStorageImpl(DataStorageSetting setting) {
		super();
		this.setting = setting;
	}

	public AbstractStorageImpl() {
		super();
	}

	/**
	 * A non-empty caller-supplied id is kept so the caller can track its own operation; a null or
	 * empty id yields a new random UUID string.
	 */
	protected static String generateOperationId(String operationID) {
		if (StringUtils.isNotEmpty(operationID)) {
			return operationID;
		}
		return UUID.randomUUID().toString();
	}

	protected void recordOperation(String opeartionId, String stoarageId, StorageOperation operation) {
		operationRecorder.recordOperation(opeartionId, stoarageId, operation);
	}

	protected StorageOperation getStorageOperation(String operationId) {
		return operationRecorder.getStorageOperation(operationId);
	}

	protected StorageOperation getStorageOperationByStorageId(String storageId) {
		return operationRecorder.getStorageOperationByStorageID(storageId);
	}

	protected void clearOpreation(String operationId) {
		operationRecorder.clearOpreation(operationId);
	}

	/**
	 * Returns 0 both when no operation is recorded for the storage id and when a recorded
	 * operation reports 0.
	 */
	@Override
	public int getProgress(String id) {
		StorageOperation o = getStorageOperationByStorageId(id);
		if (o != null) {
			return o.getProgress();
		}
		return 0;
	}

	/**
	 * An id counts as busy exactly while a recorded operation is found for it by storage id.
	 */
	@Override
	public boolean isOperating(String id) {
		if (getStorageOperationByStorageId(id) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void add(DataItem dataItem, InputStream is, String operationID, long fileSize) throws IOException {
		add(dataItem.storageId, is, operationID, fileSize);
	}

	/**
	 * The new DataItem is not used here; the content goes to the id-based update under the same
	 * id.
	 */
	@Override
	public void update(String id, DataItem newDataItem, InputStream is, String operationID, long fileSize)
			throws IOException {
		update(id, is, operationID, fileSize);
	}

	@Override
	public void output(DataItem item, OutputStream os, long start, long length, String operationID, String fileType)
			throws IOException {
		output(item.storageId, os, start, length, operationID);
	}

	/**
	 * The base answer is null; DatacatalogStorageImpl overrides it with a catalog query.
	 */
	@Override
	public String getStorageIds() {
		return null;
	}
}
