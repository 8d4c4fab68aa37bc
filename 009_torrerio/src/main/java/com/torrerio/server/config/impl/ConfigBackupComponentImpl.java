/*
 * Creates a zip backup of the whole configuration. The config is exported into a fresh temporary
 * directory, that directory is packed into a "backup" directory under the configuration path, and
 * the temporary directory is then deleted.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.commontypes.BackupParameter;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigBackupComponent;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;
import com.torrerio.services.util.ZipPackager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ConfigBackupComponentImpl implements ConfigBackupComponent {

    private Config config;

    public ConfigBackupComponentImpl(Config config) {
        this.config = config;
    }

    @Override
    public void backup(BackupParameter backupParameter) throws IOException {
        File file = createBackupDirectory();
        // The finally block removes the temporary directory whether export or packing fails; any
        // exception still propagates to the caller.
        try {
            config.export(file);
            String packageDirectoryPath = Tool.getConfigPath() + File.separator + "backup";
            FileUtils.forceMkdir(new File(packageDirectoryPath));
            // backupParameter.backupFileName names the archive written into the backup directory.
            new ZipPackager().pack(file, new File(packageDirectoryPath), backupParameter.backupFileName);
        } finally {
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * Creates a uniquely named directory under java.io.tmpdir, or under a relative "tempdir" when
     * that property is blank. Creating the parent directories of a placeholder child "a" makes the
     * unique directory without creating "a". Any IOException is rethrown unchecked.
     */
    private File createBackupDirectory() {
        String tmpdir = System.getProperty("java.io.tmpdir");
        if (StringUtils.isBlank(tmpdir)) {
            tmpdir = "tempdir";
        }

        File file = new File(tmpdir + File.separator + "backup" + UUID.uuid(), "a");
        try {
            FileUtils.createParentDirectories(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getParentFile();
    }
}
