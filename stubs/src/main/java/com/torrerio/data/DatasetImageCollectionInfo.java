package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the settings of a new image collection dataset.
 */
public class DatasetImageCollectionInfo {
}
