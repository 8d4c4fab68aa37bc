/*
 * Opens one workspace file, with its type parsed from the file extension, and notes the absolute
 * paths of those datasources whose server is an existing file. It then passes the workspace to
 * WorkspaceMetaReader with a fresh id generator and the storer's addToArray as record sink. The
 * path list is filled only inside scrap and is not cleared between calls, so it is read after
 * scrap.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.scraper;

import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.Enum;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.iobjects.processes.data.extractmetadata.metareader.WorkspaceMetaReader;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IFileMetaScraper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Reads the metadata of one workspace file and of its datasources, maps and layouts. Afterwards
 * getDatasourceFileList names the datasource files the workspace covered.
 */
public class WorkspaceMetaScraper extends IFileMetaScraper {

    private final File file;
    private final List<String> datasourceFileList = new ArrayList<>();

    public WorkspaceMetaScraper(File file) {
        this.file = file;
    }

    /**
     * Fails with an exception when the workspace cannot be opened.
     */
    @Override
    public boolean scrap() {
        String name = file.getName();
        WorkspaceConnectionInfo info = new WorkspaceConnectionInfo();
        info.setServer(file.getAbsolutePath());
        // The text after the last dot is parsed as a WorkspaceType constant, e.g. smwu for a.smwu;
        // a name without a dot passes the whole name, since lastIndexOf returns -1.
        info.setType((WorkspaceType) Enum.parse(WorkspaceType.class, name.substring(name.lastIndexOf('.') + 1)));
        Workspace workspace = new Workspace();
        // A failed open is disposed here because the finally block below covers only an opened
        // workspace.
        if (!workspace.open(info)) {
            workspace.dispose();
            throw new IllegalStateException("open workspace failed: " + file.getAbsolutePath());
        }
        try {
            Datasources datasources = workspace.getDatasources();
            for (int i = 0; i < datasources.getCount(); i++) {
                Datasource datasource = datasources.get(i);
                // Datasources whose server string is not an existing file path are left out of the
                // list.
                File datasourceFile = new File(datasource.getConnectionInfo().getServer());
                if (datasourceFile.isFile()) {
                    datasourceFileList.add(datasourceFile.getAbsolutePath());
                }
            }
            // Worker and data center ids are drawn from 0 to 29 for each scrape, with the sequence
            // starting at 1.
            IDGenerate idGenerate = new IDGenerate(new Random().nextInt(30), new Random().nextInt(30), 1L);
            return WorkspaceMetaReader.readMetadata(workspace, idGenerate, getStorer()::addToArray);
        } finally {
            workspace.close();
            workspace.dispose();
        }
    }

    public List<String> getDatasourceFileList() {
        return datasourceFileList;
    }
}
