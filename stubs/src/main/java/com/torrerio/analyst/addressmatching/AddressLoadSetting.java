/*
 * Collects the datasets, fields, dictionary and output directory of an address index load, and has
 * no getters. AddressLoad.load in these stubs throws without reading it, so nothing set here is
 * ever checked.
 */
package com.torrerio.analyst.addressmatching;

import com.torrerio.data.DatasetVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): what an address index load
 * reads and where it writes the index.
 */
public class AddressLoadSetting {

    private final List<DatasetVector> datasets = new ArrayList<>();
    private final List<String> indexFields = new ArrayList<>();
    private final List<String> saveFields = new ArrayList<>();
    private String dictionaryFile;
    private String loadDirectory;
    private String topGroupField;
    private String secondaryGroupField;
    private String lowestGroupField;
    private boolean loadPoint;

    public void addDataset(DatasetVector dataset) {
        datasets.add(dataset);
    }

    public void addIndexField(String field) {
        indexFields.add(field);
    }

    public void addSaveField(String field) {
        saveFields.add(field);
    }

    public void setDictionaryFile(String dictionaryFile) {
        this.dictionaryFile = dictionaryFile;
    }

    public void setLoadDirectory(String loadDirectory) {
        this.loadDirectory = loadDirectory;
    }

    public void setTopGroupField(String topGroupField) {
        this.topGroupField = topGroupField;
    }

    public void setSecondaryGroupField(String secondaryGroupField) {
        this.secondaryGroupField = secondaryGroupField;
    }

    public void setLowestGroupField(String lowestGroupField) {
        this.lowestGroupField = lowestGroupField;
    }

    public void setLoadPoint(boolean loadPoint) {
        this.loadPoint = loadPoint;
    }
}
