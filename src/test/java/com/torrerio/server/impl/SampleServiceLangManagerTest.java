/*
 * Tests SampleServiceLangManager's switch of the sample-service language, using a temporary config
 * folder with one sample file under samples/english and one under samples/chinese. ConfigWriter
 * and ConfigMonitor are proxies that log every call into calls, so the test can check that the
 * monitor is paused around the save. init is static and runs before each test with "chinese" as
 * the saved language, and getInstance then returns the manager it set up.
 */
package com.torrerio.server.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ConfigMonitor;
import com.torrerio.server.config.ConfigWriter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SampleServiceLangManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<String>();
    private File configDir;

    @Before
    public void setUp() throws Exception {
        configDir = folder.getRoot();
        // Each language's file has different content, so the copied file shows which language was
        // chosen.
        FileUtils.write(new File(configDir, "samples/english/iserver-services-samples.xml"), "<english/>", StandardCharsets.UTF_8);
        FileUtils.write(new File(configDir, "samples/chinese/iserver-services-samples.xml"), "<chinese/>", StandardCharsets.UTF_8);
        ConfigWriter writer = (ConfigWriter) Proxy.newProxyInstance(ConfigWriter.class.getClassLoader(),
                new Class<?>[] {ConfigWriter.class}, (proxy, method, args) -> {
                    // Logs the method name and first argument, and returns TRUE for every call.
                    calls.add(method.getName() + " " + args[0]);
                    return Boolean.TRUE;
                });
        ConfigMonitor monitor = (ConfigMonitor) Proxy.newProxyInstance(ConfigMonitor.class.getClassLoader(),
                new Class<?>[] {ConfigMonitor.class}, (proxy, method, args) -> {
                    // Only the name is logged, because pause and resume are checked by name alone.
                    calls.add(method.getName());
                    return null;
                });
        SampleServiceLangManager.init(configDir.getPath(), "chinese", writer, monitor);
    }

    /** The setup page's language choice: the sample services of that language go into the config folder and the choice is saved. */
    @Test
    public void choosingALanguageCopiesItsSampleServicesAndSavesTheChoice() throws Exception {
        SampleServiceLangManager manager = SampleServiceLangManager.getInstance();
        // The language list comes from the subfolders of samples; the assertion expects "chinese"
        // before "english".
        assertArrayEquals(new String[] {"chinese", "english"}, manager.getServiceLanguages());

        manager.updateServiceLanguage("english");

        // The chosen language's sample file is copied to the root of the config folder under the
        // same name.
        assertEquals("<english/>", FileUtils.readFileToString(new File(configDir, "iserver-services-samples.xml"), StandardCharsets.UTF_8));
        assertEquals("english", manager.getServiceLanguage());
        // The save happens between pause and resume, so the monitor does not react to the
        // manager's own write.
        assertEquals("[pause, updateServiceLanguageConfig english, resume]", calls.toString());
    }

    @Test
    public void aLanguageWithoutSampleServicesIsRefusedAndNothingIsSaved() {
        try {
            // There is no samples/french folder, so the choice is refused before anything is
            // written or saved.
            SampleServiceLangManager.getInstance().updateServiceLanguage("french");
            fail();
        } catch (IllegalArgumentException expected) {
            // refused
        }
        assertTrue(calls.isEmpty());
        assertEquals("chinese", SampleServiceLangManager.getInstance().getServiceLanguage());
    }
}
