/*
 * Sets the plan manager up on a temporary plans folder, saves an empty workflow to an XML file and
 * builds a plan from it with true as its last argument. Only the plan's title is changed and the
 * plan updated; reloading the file must then show the title in the plan map stored under the meta
 * info's executionPlan entry.
 */
package com.torrerio.sps.executionplan.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.executionplan.ExecutionPlanInfo;
import com.torrerio.sps.executionplan.ExecutionPlanManager;
import com.torrerio.sps.executionplan.ExecutionPlanManagerConfig;
import com.torrerio.sps.executionplan.ExecutionPlanUtil;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Updating a persistent plan writes its changed settings into the workflow file it comes from.
 */
public class DefaultExecutionPlanTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void newTitleWithoutTriggersIsSavedToTheWorkflowFile() throws Exception {
        ExecutionPlanManager.instance(new ExecutionPlanManagerConfig(temp.newFolder("plans").getAbsolutePath()));
        String file = new File(temp.getRoot(), "titled.xml").getAbsolutePath();
        XmlSerializerFactory.saveWorkflow(new Workflow("titled"), file);
        DefaultExecutionPlan plan = new DefaultExecutionPlan("titledPlan", XmlSerializerFactory.loadWorkflow(file), true);
        // Names the file that update writes the plan's settings into.
        plan.setWorkflowPath(file);

        // The info starts from the plan's current settings, and only its title changes; no
        // triggers are added.
        ExecutionPlanInfo info = new ExecutionPlanInfo(plan);
        info.setTitle("Nightly run");
        try {
            plan.update(info, false);
        } finally {
            // The manager of an earlier test may keep its plans elsewhere.
            ExecutionPlanUtil.getExecutionPlanFile(plan).delete();
        }

        // The plan's settings come back as a map under the executionPlan key of the reloaded
        // file's additional infos, and the entry is null if nothing was written.
        Map<?, ?> stored = (Map<?, ?>) XmlSerializerFactory.loadWorkflow(file).getMetaInfo().getAdditionalInfos().get("executionPlan");
        assertNotNull("the workflow file holds the plan", stored);
        assertEquals("Nightly run", stored.get(ExecutionPlanInfo.TITLE));
    }
}
