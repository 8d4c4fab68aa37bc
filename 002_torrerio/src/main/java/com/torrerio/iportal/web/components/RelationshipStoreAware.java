/*
 * Exposes the DynamicDataStore of an implementing object through this one getter.
 */
package com.torrerio.iportal.web.components;

public interface RelationshipStoreAware {
    DynamicDataStore getDynamicDataStore();
}
