/*
 * Adds a DatasetMosaic slot and a task-ID hook to the base task. Subclasses read the mosaic in
 * getParams, so setDatasetMosaic has to be called before parameters are built.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.data.DatasetMosaic;

public abstract class AbstractExecuteTaskInTemp extends AbstractExecuteTask {

    private DatasetMosaic datasetMosaic;

    protected AbstractExecuteTaskInTemp(String providerName, String collectionName, String collectionID) {
        super(providerName, collectionName, collectionID);

    }

    public DatasetMosaic getDatasetMosaic() {
        return this.datasetMosaic;
    }

    public void setDatasetMosaic(DatasetMosaic datasetMosaic) {
        this.datasetMosaic = datasetMosaic;
    }

    public abstract String computeTaskID();
}
