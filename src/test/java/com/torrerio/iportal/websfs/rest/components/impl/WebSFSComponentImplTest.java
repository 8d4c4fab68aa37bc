/*
 * Checks WebSFSComponentImpl's upload checks against an IportalUploadSetting supplied in place of
 * the real config component. The webSFSConfigComponent field is set by reflection to an anonymous
 * IWebSFSConfigComponent whose getUploadSetting returns the test's setting and whose quota lookup
 * returns null. checkZip then scans a small archive built in a temporary folder, and checkFileType
 * is run against a suffix blacklist. A pass means the call returns without an exception, and a
 * rejection by checkFileType must be an IllegalStateException.
 */
package com.torrerio.iportal.websfs.rest.components.impl;

import static org.junit.Assert.fail;

import com.torrerio.iportal.websfs.rest.components.IWebSFSConfigComponent;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalUploadSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebSFSComponentImplTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void checkZipAcceptsArchiveWithFolderEntry() throws Exception {
        final IportalUploadSetting uploadSetting = new IportalUploadSetting();
        uploadSetting.fileSuffixWhiteList = Arrays.asList("txt");
        WebSFSComponentImpl component = new WebSFSComponentImpl();
        // setAccessible(true) lets Field.set write the field even when it is not public; without
        // it set throws IllegalAccessException.
        Field field = WebSFSComponentImpl.class.getDeclaredField("webSFSConfigComponent");
        field.setAccessible(true);
        field.set(component, new IWebSFSConfigComponent() {
            @Override
            public ResourceQuota getLimitFileSize(String userName, QuotaType quotaType) {
                return null;
            }

            @Override
            public IportalUploadSetting getUploadSetting() {
                return uploadSetting;
            }
        });

        File zip = temp.newFile("docs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A zip directory entry is a name ending in '/' with no data, so the archive holds one
            // folder and one file inside it.
            out.putNextEntry(new ZipEntry("docs/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("docs/readme.txt"));
            out.write("a short note about the documents in this folder".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        // A folder and a whitelisted text file with normal compression pass the check.
        component.checkZip(zip.toPath());
    }

    /** A blacklisted suffix set in upper case in the upload setting matches a file's suffix in any case. */
    @Test
    public void checkFileTypeMatchesBlacklistedSuffixesIgnoringCase() throws Exception {
        IportalUploadSetting blackListed = new IportalUploadSetting();
        blackListed.fileSuffixBlackList = Arrays.asList("JSP");
        try {
            // Only an IllegalStateException is caught, so any other exception fails the test, and
            // a normal return reaches fail.
            component(blackListed).checkFileType("page.jsp");
            fail("a blacklisted suffix passed");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Uses the same wiring as the first test, packaged so a test supplies only its upload setting;
     * each call builds a new component.
     */
    private static WebSFSComponentImpl component(final IportalUploadSetting uploadSetting) throws Exception {
        WebSFSComponentImpl component = new WebSFSComponentImpl();
        Field field = WebSFSComponentImpl.class.getDeclaredField("webSFSConfigComponent");
        field.setAccessible(true);
        field.set(component, new IWebSFSConfigComponent() {
            @Override
            public ResourceQuota getLimitFileSize(String userName, QuotaType quotaType) {
                return null;
            }

            @Override
            public IportalUploadSetting getUploadSetting() {
                return uploadSetting;
            }
        });
        return component;
    }
}
