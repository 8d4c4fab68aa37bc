/*
 * Registers a temporary directory with the workflow process factory, checks that a model file in
 * it is found by name with a conf path beside it, and checks that an unknown namespace gives no
 * process names.
 */
package com.torrerio.sps.processes;

import static org.junit.Assert.assertEquals;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.NamespaceImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Models found in the directories registered with the workflow process factory.
 */
public class WorkflowProcessFactoryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void confSitsBesideAModelInAFolderNamedWithXml() throws Exception {
        // The parent folder's name contains "xml", yet the expected conf path below changes only
        // the file name: flow.xml becomes flow.conf in the same folder.
        File models = new File(temp.newFolder("site.xmldata"), "flows");
        models.mkdirs();
        // A minimal model with only a title is enough for the file to be found.
        Files.write(new File(models, "flow.xml").toPath(),
                "<workflow><title>Flow</title></workflow>".getBytes(StandardCharsets.UTF_8));
        WorkflowProcessFactory factory = new WorkflowProcessFactory();
        factory.registerDirectory(models);

        // Exactly one name must match "flow", and its conf path is read from it.
        List<Name> names = factory.findName("flow", true);
        assertEquals(1, names.size());
        assertEquals(new File(models, "flow.conf").getPath(), factory.getConf(names.get(0)));
    }

    @Test
    public void unknownNamespaceHasNoProcessNames() {
        assertEquals(0, new WorkflowProcessFactory().getProcessNames(new NamespaceImpl("models.unknown")).length);
    }
}
