package com.torrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The licence asks the licence file first, then the dongle; without a valid licence it refuses.
 * The file service keeps the found licence file in static state, so the case without a file runs
 * first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseFileServiceImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void a_withoutLicenceFileOrDongleTheLicenceIsRefused() {
        LicenseFileServiceImpl.setSpecifyLicenseFilePath(new File(folder.getRoot(), "none.lic12").getPath());
        assertFalse(LicenseFileServiceImpl.findAndReadLicFile());

        License license = new License();
        int code = license.connect(ProductType.ISERVER_ENTERPRISE);
        // no licence file, so the dongle is asked and finds no key
        assertEquals(7, code);
        assertEquals("hasp_container_not_found", License.getErrorMessage(code));
        assertNull(license.getFeatureInfo());
    }

    @Test
    public void b_licenceFileForAnotherMachineIsRefused() throws Exception {
        // A licence file bound to another computer; its licence data is not issued by the licence
        // centre (nothing here can sign one), so it fails the licence data check.
        String licData = Base64.getEncoder().encodeToString(
                "31002|1200|4|OTHER-MACHINE|20200101|20991231|10|0|1".getBytes(StandardCharsets.UTF_8));
        File licFile = folder.newFile("other.lic12");
        Files.write(licFile.toPath(), ("<license><user>u</user><company>c</company><signature>OTHER-MACHINE</signature>"
                + "<feature><id>31002</id><name>server</name><licdata>" + licData + "</licdata></feature></license>")
                .getBytes(StandardCharsets.UTF_8));
        LicenseFileServiceImpl.setSpecifyLicenseFilePath(licFile.getPath());
        assertTrue(LicenseFileServiceImpl.findAndReadLicFile());

        LicenseFileServiceImpl service = new LicenseFileServiceImpl();
        int code = service.connect(31002);
        assertEquals(5005, code);
        assertTrue(service.getErrorMessage(code).endsWith("licensefile_encrypt_failed"));
        assertNull(service.getFeatureInfo());

        // through the licence: the file's refusal is the answer, the dongle has no key either
        License license = new License();
        assertEquals(5005, license.connect(31002));
        assertNull(license.getFeatureInfo());
        assertEquals("", license.getUser());
    }
}
