package com.torrerio.sps.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.ProductSet;
import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NameImpl;

import org.junit.Test;

/**
 * Tools tied to a product set need the engine licence for it; tools with none pass unchecked.
 */
public class LicenseVerifierTest {

    @Test
    public void toolNeedingAProductSetIsRefusedWithoutALicence() {
        LicenseVerifier verifier = new LicenseVerifier();
        Name licensed = new NameImpl("com.torrerio.sps.test", "spatialTool");
        Name free = new NameImpl("com.torrerio.sps.test", "plainTool");
        verifier.setProcessProductSet(licensed, ProductSet.SPATIAL_ANALYST);

        assertFalse(verifier.verify(licensed));
        assertTrue(verifier.verify(free));
    }
}
