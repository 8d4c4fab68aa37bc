/*
 * Runs the home and version diagnose commands against a fake installation and checks what they
 * print. Before each test a root folder is laid out holding a web application whose lib folder has
 * a jar with only a manifest carrying a version attribute. run swaps System.out for a buffer while
 * a command runs and always puts the original back. The home tests are skipped when the
 * environment already sets the home or config variables.
 */
package com.torrerio.server.diagnose;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiagnoseCommandsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private File app;
    private File jar;

    /**
     * Lays out ROOT/webapps/app/WEB-INF/lib/iportal-proxy-all-1.0.jar, with iServer-Version in the
     * jar's manifest.
     */
    @Before
    public void layOutInstallation() throws Exception {
        // The temporary rule makes a new root before each test, so no layout is shared between
        // tests.
        root = tmp.newFolder("root");
        app = new File(root, "webapps/app");
        File lib = new File(app, "WEB-INF/lib");
        assertTrue(lib.mkdirs());
        jar = new File(lib, "iportal-proxy-all-1.0.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("iServer-Version", "11.1.0");
        // A jar with only its manifest and no entries; closing the stream writes the file.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
    }

    /**
     * Captures what the command prints; the finally block puts System.out back even when the
     * command throws.
     */
    private static String run(Runnable command) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            command.run();
        } finally {
            System.setOut(original);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void homeCommandFindsTheWebappHoldingTheProxyJar() throws Exception {
        // Skipped, not failed, when either environment variable is set, since the expected paths
        // come only from the root argument.
        Assume.assumeTrue(System.getenv("ISERVER_HOME") == null && System.getenv("ISERVER_CONFIG") == null);
        String printed = run(() -> iPortalProxyHome.main(new String[] { "ISERVER_ROOT=" + root.getPath() }));
        assertTrue(printed, printed.contains("Using IPORTAL_PROXY_HOME:    " + app.getAbsolutePath()));
        // The config path is the web application folder with /WEB-INF added.
        assertTrue(printed, printed.contains("Using IPORTAL_PROXY_CONFIG:  " + app.getAbsolutePath() + "/WEB-INF"));
    }

    @Test
    public void homeCommandPrefersTheConfigOption() throws Exception {
        Assume.assumeTrue(System.getenv("ISERVER_CONFIG") == null);
        // The config option comes before the root argument, and its value is printed as the config
        // path in place of the one under WEB-INF.
        String printed = run(() -> iPortalProxyHome.main(new String[] { "-Diserver.config=/etc/proxy", "ISERVER_ROOT=" + root.getPath() }));
        assertTrue(printed, printed.contains("Using IPORTAL_PROXY_CONFIG:  /etc/proxy"));
    }

    @Test
    public void versionCommandPrintsTheJarVersionAndJre() throws Exception {
        // The root path is the only argument; the jar is found under it and reported by its
        // canonical path.
        String printed = run(() -> iPortalProxyVersion.main(new String[] { root.getPath() }));
        assertTrue(printed, printed.contains("iPortal Proxy Version:      11.1.0"));
        assertTrue(printed, printed.contains("iPortal Proxy Jar:          " + jar.getCanonicalPath()));
        assertTrue(printed, printed.contains("JRE Version:          " + System.getProperty("java.runtime.version")));
    }
}
