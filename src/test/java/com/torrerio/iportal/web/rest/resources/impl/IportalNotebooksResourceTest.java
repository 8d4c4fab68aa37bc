/*
 * Checks that the notebook listing turns the dirIds query parameter into the directory ids of its
 * search, and that it refuses a request that also sets isNotInDir. The caller ann holds only
 * PORTAL_USER. The notebook component is a proxy whose getCanManagedNotebooks records each search
 * parameter it receives and answers an empty page.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.iportal.web.components.NotebookComponent;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.restlet.data.Status;

/** The notebook search reads the directory filters of the request. */
public class IportalNotebooksResourceTest {

    @After
    public void restore() {
        // The caller setup rebinds the thread's subject and replaces shared singletons, so they
        // are put back after each test to keep later tests apart.
        PortalResourceStandIns.restore();
    }

    @Test
    public void theDirectoryFiltersReachTheSearchAndExcludeEachOther() {
        PortalResourceStandIns.caller(new IportalSetting(), "ann", new String[] {"PORTAL_USER"});
        List<NotebookSearchParameter> searched = new ArrayList<>();
        IportalNotebooksResource resource = new IportalNotebooksResource(PortalResourceStandIns.stub(NotebookComponent.class,
                Map.of("getCanManagedNotebooks", args -> {
                    searched.add((NotebookSearchParameter) args[0]);
                    return new Page<>();
                })), null, null);

        // The query string is all the request offers, and "[3,4]" must arrive as the Integer array
        // {3, 4} in the first recorded search.
        resource.getNotebooks(request("dirIds=[3,4]"));
        assertArrayEquals(new Integer[] {3, 4}, searched.get(0).dirIds);
        try {
            // Asking for notebooks in directory 3 and outside any directory at once is
            // contradictory, so an HttpException with status 400 is expected instead of a result.
            resource.getNotebooks(request("dirIds=[3]&isNotInDir=true"));
            fail("searched in directories and outside any directory at once");
        } catch (HttpException e) {
            assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, e.getErrorStatus());
        }
    }

    private static HttpServletRequest request(String query) {
        return PortalResourceStandIns.stub(HttpServletRequest.class, Map.of("getQueryString", args -> query));
    }
}
