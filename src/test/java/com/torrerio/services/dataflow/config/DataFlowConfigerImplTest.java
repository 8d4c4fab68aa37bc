/*
 * Checks that DataFlowConfigerImpl keeps data-flow service settings in an iserver-dataflow.xml
 * file under the configured path. Each test points that path at a fresh temporary folder, so a new
 * instance sees only what earlier calls wrote there. Persistence is proved by reading back through
 * a second instance, since the first instance's memory alone would pass the size checks.
 */
package com.torrerio.services.dataflow.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torrerio.services.util.Tool;

public class DataFlowConfigerImplTest {
	private String oldConfigPath;
	private File configDir;

	@Before
	public void setUp() throws Exception {
		// The global path is saved here so tearDown can put it back, because other tests in the
		// same JVM read it too.
		oldConfigPath = Tool.getConfigPath();
		configDir = Files.createTempDirectory("dataflow").toFile();
		Tool.setConfigPath(configDir.getAbsolutePath());
	}

	@After
	public void tearDown() {
		Tool.setConfigPath(oldConfigPath);
		// The file goes first because File.delete on a folder fails while the folder still holds
		// it.
		new File(configDir, "iserver-dataflow.xml").delete();
		configDir.delete();
	}

	@Test
	public void servicesArePersistedOncePerNameAndRemovedByName() {
		DataFlowConfigerImpl configer = new DataFlowConfigerImpl();
		assertTrue(configer.getServices().isEmpty());

		DataFlowServiceSetting setting = new DataFlowServiceSetting();
		setting.name = "traffic";
		setting.interfaceNames = new String[] { "dataflow" };
		assertTrue(configer.addService(setting));
		DataFlowServiceSetting sameName = new DataFlowServiceSetting();
		sameName.name = "traffic";
		// Only the name decides a duplicate: this setting has no interface names at all and is
		// still refused.
		assertFalse(configer.addService(sameName));

		DataFlowConfigerImpl reloaded = new DataFlowConfigerImpl();
		assertEquals(1, reloaded.getServices().size());
		DataFlowServiceSetting read = reloaded.getServices().iterator().next();
		assertEquals("traffic", read.name);
		assertEquals("dataflow", read.interfaceNames[0]);

		reloaded.removeService("traffic");
		assertTrue(new DataFlowConfigerImpl().getServices().isEmpty());
	}

	@Test
	public void aServiceWhoseWriteFailedIsWrittenOnRetry() {
		DataFlowConfigerImpl configer = new DataFlowConfigerImpl();
		// The writer targets a subfolder that was never created, so the write fails. The setting
		// must then not stay in memory either, or the retry below would be refused as a duplicate.
		configer.setNodeWriter(new DefaultDataFlowSettingNodeWriter(new File(configDir, "missing/iserver-dataflow.xml")));
		DataFlowServiceSetting setting = new DataFlowServiceSetting();
		setting.name = "traffic";
		assertFalse(configer.addService(setting));
		assertTrue(configer.getServices().isEmpty());

		configer.setNodeWriter(new DefaultDataFlowSettingNodeWriter(new File(configDir, "iserver-dataflow.xml")));
		assertTrue(configer.addService(setting));
		assertEquals(1, new DataFlowConfigerImpl().getServices().size());
	}

	@Test
	public void anInvalidConfigFileRefusesChangesInsteadOfThrowing() throws Exception {
		// An unclosed root element, so the file cannot be parsed.
		Files.write(new File(configDir, "iserver-dataflow.xml").toPath(), "<dataflow>".getBytes(StandardCharsets.UTF_8));
		DataFlowConfigerImpl configer = new DataFlowConfigerImpl();
		DataFlowServiceSetting setting = new DataFlowServiceSetting();
		setting.name = "traffic";
		assertFalse(configer.addService(setting));
		configer.removeService("traffic");
		assertNull(configer.getServerSetting());
		assertNull(configer.getDataFlowServerMetaInfo());
	}
}
