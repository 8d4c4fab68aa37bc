/*
 * Starts one test server for the whole class through OGCServices.start in a class-level temporary
 * folder and closes it after all tests. Tests send CSW requests to /services.csw, by GET with
 * query parameters or by POST with an XML body, and check the status and response text. One test
 * loads the blank metadata models through MetadataTool without the server. Elements in the
 * response are counted with a regex helper that accepts any namespace prefix.
 */
package com.torrerio.services.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.ogc.OGCServices;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The service catalog /services.csw of a server with five services. */
public class CSWServletTest {
    /**
     * As a ClassRule the folder exists before start runs and is removed after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // One server serves every test, so a test that changed its state would affect the others.
        server = OGCServices.start(folder);
    }

    @AfterClass
    public static void stop() throws IOException {
        server.close();
    }

    @Test
    public void describeRecordAnswersTheRequestedSchema() throws Exception {
        TestServer.Response response = server.request("GET",
                "/services.csw?service=CSW&version=2.0.2&request=DescribeRecord&typeName=csw:Record", null);
        assertEquals(200, response.status);
        // The trailing space in "SchemaComponent " counts opening tags that have attributes;
        // closing tags are not counted.
        assertEquals(response.text(), 1, elements(response.text(), "SchemaComponent "));
        assertTrue(response.text(), response.text().contains("http://schemas.opengis.net/csw/2.0.2/record.xsd"));
    }

    @Test
    public void getRecordsPagesTheServices() throws Exception {
        TestServer.Response response = server.request("POST", "/services.csw",
                "<csw:GetRecords xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" service=\"CSW\" version=\"2.0.2\""
                        + " resultType=\"results\" startPosition=\"2\" maxRecords=\"2\"><csw:Query typeNames=\"csw:Record\">"
                        + "<csw:ElementSetName>brief</csw:ElementSetName></csw:Query></csw:GetRecords>",
                "Content-Type", "text/xml");
        String records = response.text();
        // startPosition 2 with maxRecords 2 returns records 2 and 3, so nextRecord is 4; seven
        // records match in all.
        assertTrue(records, records.contains("numberOfRecordsMatched=\"7\" numberOfRecordsReturned=\"2\" nextRecord=\"4\""));
        // The pattern needs "<" directly before the optional prefix, so closing tags, which start
        // with "</", are not counted; two matches mean two records.
        assertEquals(records, 2, elements(records, "BriefRecord>"));
        assertTrue(records, records.contains(">data-china/wfs200</"));
    }

    @Test
    public void aConstraintIsRefused() throws Exception {
        TestServer.Response response = server.request("POST", "/services.csw",
                "<csw:GetRecords xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\" xmlns:ogc=\"http://www.opengis.net/ogc\">"
                        + "<csw:Query typeNames=\"csw:Record\"><csw:Constraint version=\"1.1.0\"><ogc:Filter>"
                        + "<ogc:PropertyIsEqualTo><ogc:PropertyName>dc:title</ogc:PropertyName><ogc:Literal>x</ogc:Literal>"
                        + "</ogc:PropertyIsEqualTo></ogc:Filter></csw:Constraint></csw:Query></csw:GetRecords>",
                "Content-Type", "text/xml");
        // A GetRecords carrying an ogc:Filter constraint gets status 400 and an exception report
        // whose locator names Constraint.
        assertEquals(response.text(), 400, response.status);
        assertTrue(response.text(), response.text().contains("locator=\"Constraint\""));
    }

    @Test
    public void theBlankMetadataModelsLoad() {
        Metadata smmd = MetadataTool.loadSmmdModel();
        // A null at any step of this chain throws NullPointerException before the assertion is
        // reached.
        assertNotNull(smmd.getDataIdInfo().getDataIdent().getDataExt().getGeoEle().getGeoBndBox());
        assertNotNull(smmd.getDistInfo().getOnLineSrc());
        assertNotNull(MetadataTool.loadISOModel());
    }

    /** Elements of that name, whatever namespace prefix the binding gives them. */
    private static int elements(String xml, String nameAndEnd) {
        // Pattern.quote keeps the name literal; for example "<csw:SchemaComponent x" and
        // "<SchemaComponent x" both match "SchemaComponent ".
        return (int) java.util.regex.Pattern.compile("<(\\w+:)?" + java.util.regex.Pattern.quote(nameAndEnd)).matcher(xml).results().count();
    }
}
