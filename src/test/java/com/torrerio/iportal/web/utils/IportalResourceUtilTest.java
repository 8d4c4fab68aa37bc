/*
 * Checks that an upload's file suffix is compared with the blacklist regardless of case, in
 * IportalResourceUtil, StructureddataResource and PreparatorydataComponentImpl. The blacklist
 * holds lower-case jsp and exe, while each name that must be rejected uses upper or mixed case.
 */
package com.torrerio.iportal.web.utils;

import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.torrerio.iportal.preparatorydata.component.impl.PreparatorydataComponentImpl;
import com.torrerio.iportal.structureddata.rest.resources.StructureddataResource;
import com.torrerio.server.config.IportalUploadSetting;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.HttpException;

public class IportalResourceUtilTest {

    @Test
    public void blacklistedSuffixIsRejectedWhateverItsCase() throws Exception {
        List<String> blackList = Arrays.asList("jsp", "exe");
        // A suffix that is not on the blacklist must pass without an exception.
        IportalResourceUtil.checkDataFileNameValid("data.csv", blackList);
        try {
            // "JSP" differs from the listed "jsp" only in case, yet it must still be refused.
            IportalResourceUtil.checkDataFileNameValid("page.JSP", blackList);
            fail("a blacklisted suffix in upper case was accepted");
        } catch (HttpException expected) {
            // rejected
        }
        // The structured-data and preparatory-data uploads check the same blacklist.
        try {
            StructureddataResource.checkDataFileNameValid("page.Jsp", blackList);
            fail("a structured-data file with a blacklisted suffix in upper case was accepted");
        } catch (HttpException expected) {
            // rejected
        }
        IportalUploadSetting uploadSetting = new IportalUploadSetting();
        uploadSetting.fileSuffixBlackList = blackList;
        try {
            // Here the suffix is passed alone, as upper-case EXE, and this check reports a refusal
            // with a DataException rather than an HttpException.
            new PreparatorydataComponentImpl().verifySettings(null, uploadSetting, null, null, 0, "EXE");
            fail("a preparatory-data file with a blacklisted suffix in upper case was accepted");
        } catch (DataException expected) {
            // rejected
        }
    }
}
