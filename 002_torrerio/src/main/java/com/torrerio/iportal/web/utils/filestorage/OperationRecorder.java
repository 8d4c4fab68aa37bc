/*
 * Keeps, for each operation id, the running StorageOperation and the storage id it works on. Two
 * concurrent maps hold these; recordOperation fills them together and clearOpreation empties them
 * together. Lookups accept either kind of id.
 */
package com.torrerio.iportal.web.utils.filestorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 操作记录类，记录操作创建的operationId与存储引擎产生的storage id及对应存储操作的关系。
 */
public class OperationRecorder {
    private Map<String, StorageOperation> operations = new ConcurrentHashMap<String, StorageOperation>();
    private Map<String, String> storageIds = new ConcurrentHashMap<String, String>();

    /**
     * A repeated operationId replaces both earlier entries.
     */
    public void recordOperation(String operationId, String storageId, StorageOperation operation) {
        storageIds.put(operationId, storageId);
        operations.put(operationId, operation);
    }

    /**
     * 根据operationId清除对应的operation
     */
    public StorageOperation clearOpreation(String operationId) {
        // Returns null when the id was never recorded or was already cleared; storageIds is only
        // cleaned when operations held the id.
        StorageOperation storageOperation = null;
        if (operations.containsKey(operationId)) {
            storageOperation = operations.remove(operationId);
            if (storageIds.containsKey(operationId)) {
                storageIds.remove(operationId);
            }
        }
        return storageOperation;
    }

    /**
     * Tries id as an operation id first, then as a storage id.
     */
    public StorageOperation getStorageOperation(String id) {
        if (operations.containsKey(id)) {
            return operations.get(id);
        } else {
            return getStorageOperationByStorageID(id);
        }
    }

    /**
     * 通过storage id来查找storageOperation
     */
    public StorageOperation getStorageOperationByStorageID(String storageID) {
        StorageOperation operation = null;
        String operationId = "";
        // Linear scan; if several operations share one storage id, which one is found depends on
        // map iteration order.
        for (Map.Entry<String, String> entry : storageIds.entrySet()) {
            if (StringUtils.equals(storageID, entry.getValue())) {
                operationId = entry.getKey();
                break;
            }
        }
        if (StringUtils.isNotBlank(operationId) && operations.containsKey(operationId)) {
            operation = operations.get(operationId);
        }
        return operation;
    }


}
