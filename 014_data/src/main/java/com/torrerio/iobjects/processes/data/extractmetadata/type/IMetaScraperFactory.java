/*
 * Declares a test for whether a File is supported and a factory method that builds an
 * IFileMetaScraper for it.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.type;

import java.io.File;

public interface IMetaScraperFactory {

    public abstract boolean canProcess(File file);

    public abstract IFileMetaScraper createScraper(File file);
}
