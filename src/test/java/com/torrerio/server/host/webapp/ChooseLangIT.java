package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sample services language chosen at setup on a fresh copy of the shipped webapp is kept across a
 * restart; a language without sample services answers the setup resource's error.
 */
public class ChooseLangIT {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenLanguageIsKeptAcrossRestart() throws Exception {
        try (TestServer server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS)) {
            assertTrue(server.request("GET", "/_setup.json", null).text().contains("\"serviceLanguage\":\"chinese\""));
            TestServer.Response chosen = server.request("PUT", "/_setup/chooseLang.json", "english");
            assertTrue(chosen.text(), chosen.status / 100 == 2);

            TestServer.Response unknown = server.request("PUT", "/_setup/chooseLang.json", "klingon");
            assertEquals(500, unknown.status);
            assertTrue(unknown.text(), unknown.text().contains("\"errorMsg\":\"Illegal argument: klingon\""));

            server.restart(TestServer.HANDLERS);
            String setup = server.request("GET", "/_setup.json", null).text();
            assertTrue(setup, setup.contains("\"serviceLanguage\":\"english\""));
        }
    }
}
