/*
 * Accepts only existing regular files whose lower-cased name ends with .smwu, .sxwu, .smw or .sxw,
 * in any letter case. createScraper repeats this check and returns null for a null file, a
 * directory or any other name.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.scraper;

import com.torrerio.iobjects.processes.data.extractmetadata.type.IFileMetaScraper;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetaScraperFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Scrapes workspace files (.smwu, .sxwu, .smw, .sxw).
 */
public class WorkspaceMetaScraperFactory implements IMetaScraperFactory {

    private static final List<String> WORKSPACE_SUFFIXES = Arrays.asList(".smwu", ".sxwu", ".smw", ".sxw");

    @Override
    public boolean canProcess(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        String name = file.getName().toLowerCase();
        return WORKSPACE_SUFFIXES.stream().anyMatch(name::endsWith);
    }

    @Override
    public IFileMetaScraper createScraper(File file) {
        return canProcess(file) ? new WorkspaceMetaScraper(file) : null;
    }
}
