package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class UploadFileSettingTest {

    @Test
    public void sizesGivenInMegabytesAreKeptInBytesAndBadValuesMeanNoLimit() {
        UploadFileSetting setting = new UploadFileSetting();
        setting.setUploadSize("2");
        setting.setUploadUnzipSize("0.5");
        assertEquals(2L * 1024 * 1024, setting.getUploadSize());
        assertEquals(512L * 1024, setting.getUploadUnzipSize());

        setting.setUploadSize("abc");
        setting.setUploadUnzipSize((String) null);
        assertEquals(0, setting.getUploadSize());
        assertEquals(0, setting.getUploadUnzipSize());
    }

    @Test
    public void deniedFilesMatchByWildcardIgnoringCaseAndNoneAreDeniedWhenUnset() {
        UploadFileSetting setting = new UploadFileSetting();
        setting.setDeniedFiles("*.jsp; *.exe");
        assertTrue(setting.getDeniedFileFilter().accept(new File("upload/shell.JSP")));
        assertTrue(setting.getDeniedFileFilter().accept(new File("tool.exe")));
        assertFalse(setting.getDeniedFileFilter().accept(new File("data.zip")));

        setting.setDeniedFiles("");
        assertFalse(setting.getDeniedFileFilter().accept(new File("shell.jsp")));
    }
}
