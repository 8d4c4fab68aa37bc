/*
 * Builds a one-step workflow, wraps it in an execution plan with a folder trigger on a temporary
 * folder, and checks that writing a file there runs the plan. The trigger's after-execute callback
 * releases a latch that the test waits on; the plan is stopped in a finally block.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.executionplan.impls.DefaultExecutionPlan;
import com.torrerio.sps.executionplan.impls.FolderTrigger;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An execution plan with a folder trigger runs its workflow when a file appears in the folder.
 */
public class FolderTriggerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void newFileInTheWatchedFolderRunsThePlan() throws Exception {
        File watched = temp.newFolder("inbox");
        IWorkflow workflow = new Workflow("watchedFolder");
        IProcess greet = SpsTests.create("greet");
        new ParameterValueBuilder(greet).setValue("who", "folder");
        workflow.addProcess(greet);

        DefaultExecutionPlan plan = new DefaultExecutionPlan("h6FolderPlan", workflow, false);
        FolderTrigger trigger = new FolderTrigger();
        trigger.setID("inboxTrigger");
        // Only creation events in this one absolute path are watched.
        trigger.setProperty(FolderTrigger.PATHS, new String[]{watched.getAbsolutePath()});
        trigger.setProperty(FolderTrigger.WATCH_TYPES, new FolderTrigger.WatchType[]{FolderTrigger.WatchType.CREATE});
        CountDownLatch ran = new CountDownLatch(1);
        // The callback runs after each execution, so the latch opens on the first run.
        trigger.setAfterExecuteFunc(instance -> ran.countDown());
        plan.addTrigger(trigger);
        assertTrue(plan.start());
        try {
            // The pause gives the trigger time to start watching; a file created before that may
            // not be seen.
            Thread.sleep(500);
            Files.write(new File(watched, "data.txt").toPath(), "x".getBytes());
            assertTrue("the plan ran after the file appeared", ran.await(30, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally ends the watch even when the wait times out.
            plan.stop();
        }
    }
}
