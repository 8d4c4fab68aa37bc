/*
 * Accepts IMetadata objects one at a time through addToArray.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.type;

public interface IMetaStorer {


    public abstract void addToArray(IMetadata metadata);
}
