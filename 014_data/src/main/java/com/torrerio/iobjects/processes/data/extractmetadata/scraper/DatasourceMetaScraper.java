/*
 * Opens a single file datasource from its absolute path and passes it to DatasourceMetaReader,
 * together with a fresh id generator and the storer's addToArray as record sink. It returns the
 * reader's result. Once opened, the datasource is closed whether reading succeeds or throws.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.scraper;

import com.torrerio.data.Datasource;
import com.torrerio.iobjects.processes.data.extractmetadata.metareader.DatasourceMetaReader;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IFileMetaScraper;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;

import java.io.File;
import java.util.Random;

/**
 * Reads the metadata of one file datasource and of its datasets.
 */
public class DatasourceMetaScraper extends IFileMetaScraper {

    private final File file;

    public DatasourceMetaScraper(File file) {
        this.file = file;
    }

    /**
     * Fails with an exception when the datasource cannot be opened.
     */
    @Override
    public boolean scrap() {
        Datasource datasource = DatasourceUtils.tryOpenDatasource(
                DatasourceUtils.tryConvertPathToConnInfo(file.getAbsolutePath()), false);
        // An open that yields null is turned into an exception naming the path.
        if (datasource == null) {
            throw new IllegalStateException("open datasource failed: " + file.getAbsolutePath());
        }
        try {
            // Worker and data center ids are drawn from 0 to 29 for each scrape, with the sequence
            // starting at 1.
            IDGenerate idGenerate = new IDGenerate(new Random().nextInt(30), new Random().nextInt(30), 1L);
            return DatasourceMetaReader.readMetadata(datasource, idGenerate, 0L, getStorer()::addToArray);
        } finally {
            datasource.close();
        }
    }
}
