/*
 * Selects whether a result carries only records or only a dataset.
 */
package com.torrerio.services.components.commontypes;

public enum DataReturnMode {
    RECORDSET_ONLY,
    DATASET_ONLY;
}
