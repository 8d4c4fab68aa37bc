/*
 * Gives localized titles for six storage types, read from the processes_resources bundle under
 * keys of the form "String_StorageType_" plus the constant name.
 */
package com.torrerio.iobjects.processes.convertor.enumdes;

import com.torrerio.data.processing.StorageType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.HashMap;
import java.util.Map;

public class StorageTypeDescription implements SmEnumDescription<StorageType> {
    @Override
    public Class<StorageType> getEnumType() {
        return StorageType.class;
    }

    @Override
    public Map<StorageType, String> getTitles() {
        // A new map is built on every call, so callers may change it; get returns null for any
        // StorageType constant not put below.
        HashMap<StorageType, String> titles = new HashMap<>();

        // For example, Original reads "String_StorageType_Original". A new storage type needs both
        // a put here and a matching bundle entry.
        titles.put(StorageType.Original, InternalResource.loadString("String_StorageType_Original", "processes_resources"));
        titles.put(StorageType.Compact,InternalResource.loadString("String_StorageType_Compact", "processes_resources"));
        titles.put(StorageType.Single,InternalResource.loadString("String_StorageType_Single", "processes_resources"));
        titles.put(StorageType.MongoDB,InternalResource.loadString("String_StorageType_MongoDB", "processes_resources"));
        titles.put(StorageType.GPKG,InternalResource.loadString("String_StorageType_GPKG", "processes_resources"));
        titles.put(StorageType.HBase,InternalResource.loadString("String_StorageType_HBase", "processes_resources"));

        return titles;
    }
}
