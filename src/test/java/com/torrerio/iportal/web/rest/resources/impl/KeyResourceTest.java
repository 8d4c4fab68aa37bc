/*
 * Checks that deleting key quota applications, with departments enabled, is limited to the
 * applicants that the caller manages as a department admin. Dora holds only PORTAL_USER plus the
 * delete permission. The apply-info proxy reports every id as existing, names mia as the applicant
 * of id 1 and otto of any other id, and records each list passed to deleteMaxCountApplyInfos. The
 * department proxy makes dora an admin over dora and mia.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.ResourceApplyInfoComponent;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.restlet.data.Status;

/** The key quota applications that a department manager holding the audit right may delete. */
public class KeyResourceTest {
    /**
     * This holds each argument passed to deleteMaxCountApplyInfos, in call order, and the proxy
     * below fills it.
     */
    private final List<Object> deleted = new ArrayList<>();

    @After
    public void restore() {
        PortalResourceStandIns.restore();
    }

    /** Applications 1 by mia (in dora's department) and 2 by otto (outside it): only mia's may dora delete. */
    @Test
    public void aDepartmentManagerDeletesOnlyTheApplicationsOfTheUsersSheManages() {
        IportalSetting setting = new IportalSetting();
        setting.departmentSetting = new IportalDepartmentSetting();
        setting.departmentSetting.enable = true;
        // The trailing argument is the only permission that the subject's isPermitted grants.
        PortalResourceStandIns.caller(setting, "dora", new String[] {"PORTAL_USER"}, "portal:admin:checkDeleteKeyQuotaApplys");
        KeyResource resource = new KeyResource();
        resource.applyInfoComponent = PortalResourceStandIns.stub(ResourceApplyInfoComponent.class, Map.of(
                "areApplyInfosExist", args -> true,
                "getApplicantByApplyId", args -> (Integer) args[0] == 1 ? "mia" : "otto",
                "deleteMaxCountApplyInfos", args -> deleted.add(args[0])));
        resource.departmentComponent = PortalResourceStandIns.stub(DepartmentComponent.class, Map.of(
                "isDepartmentAdmin", args -> true,
                "getCanManagedUserNames", args -> Arrays.asList("dora", "mia")));

        // Id 1 belongs to mia, whom dora manages, so this deletion succeeds and returns true.
        assertTrue(resource.deleteApplyInfos(request("ids=[1]")));
        try {
            resource.deleteApplyInfos(request("ids=[2]"));
            fail("deleted otto's application");
        } catch (HttpException e) {
            assertEquals(Status.CLIENT_ERROR_UNAUTHORIZED, e.getErrorStatus());
        }
        // Exactly one deletion, of the list [1], is expected: the refused request for id 2 must
        // not delete anything.
        assertEquals(Arrays.asList(Arrays.asList(1)), deleted);
    }

    private static HttpServletRequest request(String query) {
        return PortalResourceStandIns.stub(HttpServletRequest.class, Map.of("getQueryString", args -> query));
    }
}
