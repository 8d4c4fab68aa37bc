/*
 * Accepts only existing regular files whose lower-cased name ends with .udbx or .udb, so a suffix
 * such as .UDB also matches. createScraper repeats this check and returns null for a null file, a
 * directory or any other name.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.scraper;

import com.torrerio.iobjects.processes.data.extractmetadata.type.IFileMetaScraper;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetaScraperFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Scrapes file datasources (.udbx, .udb).
 */
public class DatasourceMetaScraperFactory implements IMetaScraperFactory {

    private static final List<String> DATASOURCE_SUFFIXES = Arrays.asList(".udbx", ".udb");

    @Override
    public boolean canProcess(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase();
        return DATASOURCE_SUFFIXES.stream().anyMatch(name::endsWith);
    }

    @Override
    public IFileMetaScraper createScraper(File file) {
        return canProcess(file) ? new DatasourceMetaScraper(file) : null;
    }
}
