package com.torrerio.iportal.web.utils.filestorage;

/**
 * Direction of a storage operation: store new data, replace data, or read data out.
 */
public enum StorageOperationType {
    IN, UPDATE, OUT
}
