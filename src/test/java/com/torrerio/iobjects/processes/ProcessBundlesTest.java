/*
 * Checks that process titles and framework messages resolve from resource bundles, using the
 * factories that ProcessManager.instance() finds. Before each test an appender is added to the
 * root log4j logger; it keeps the rendered text of warnings and errors in logged. After each test
 * the appender is removed, so assertions see only messages logged during that test. Processes come
 * from create, which takes the first name match in the modeling tools factory, and the workflow
 * tests wire such processes together and run them with DefaultWorkflowExecutor.
 */
package com.torrerio.iobjects.processes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.sps.core.executor.DefaultWorkflowExecutor;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.workflow.IProcess;
import com.torrerio.sps.core.workflow.IProcessFactory;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.core.workflow.impls.Workflow;
import com.torrerio.sps.core.Name;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tools of 013/014/015 and the framework read their titles and messages from the processes' bundles.
 */
public class ProcessBundlesTest {
    /**
     * Holds the rendered messages of WARN and above, in logging order, filled by appender while it
     * is attached.
     */
    private final List<String> logged = new ArrayList<>();
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            // Only WARN and above are kept, since the assertions look only for warnings and
            // errors.
            if (event.getLevel().isGreaterOrEqual(Level.WARN)) {
                logged.add(event.getRenderedMessage());
            }
        }

        @Override
        public void close() {
        }

        // getRenderedMessage needs no layout, so none is requested.
        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    @Before
    public void capture() {
        Logger.getRootLogger().addAppender(appender);
    }

    @After
    public void release() {
        // The root logger is shared by every test in the JVM, so leaving the appender attached
        // would keep filling this instance's list.
        Logger.getRootLogger().removeAppender(appender);
    }

    /**
     * Uses findName's first match; an unknown name fails here with IndexOutOfBoundsException from
     * get(0).
     */
    private static IProcess create(String name) {
        IProcessFactory tools = ProcessManager.instance().getFactory("iobjects_modelingtools");
        return tools.createProcess(tools.findName(name, true).get(0));
    }

    @Test
    public void listingTheToolsShowsTitlesAndWarnsOfNoBundle() {
        ProcessManager manager = ProcessManager.instance();
        // Reading every factory, process and input title triggers each bundle lookup, so any
        // lookup that cannot find its bundle logs its warning now. The titles themselves are
        // discarded.
        for (String key : manager.getFactories()) {
            IProcessFactory factory = manager.getFactory(key);
            for (Name name : factory.getProcessNames()) {
                name.getTitle();
                IProcess process = factory.createProcess(name);
                for (String input : process.getParameters().getInputNames()) {
                    process.getParameters().getInput(input).getTitle();
                }
            }
        }
        for (String message : logged) {
            // No warning may name any of these four bundle bases.
            assertFalse(message, message.matches(".*(sps-core|processes_resources|processes_data_resources|processes_imagemanagement_resources).*"));
        }
        assertEquals("Modeling tools", manager.getFactory("iobjects_modelingtools").getTitle());
        IProcess replace = create("stringReplaceByContent");
        assertEquals("String replace by content", replace.getTitle());
        assertEquals("Source string", replace.getParameters().getInput("sourceStr").getTitle());
    }

    @Test
    public void aTwoToolWorkflowRuns() {
        IProcess replace = create("stringReplaceByContent");
        IProcess equals = create("equals");
        // replace turns hello world into hello maps, which the equals process compares with its
        // second value, hello maps.
        new ParameterValueBuilder(replace).setValue("sourceStr", "hello world").setValue("searchStr", "world")
                .setValue("replaceStr", "maps");
        new ParameterValueBuilder(equals).setValue("secondComparisons", "hello maps");
        IWorkflow workflow = new Workflow("replaceThenCompare");
        workflow.addProcesses(replace, equals);
        // Feeds replace's result into equals' firstComparisons input.
        workflow.connect(replace, "result", equals, "firstComparisons");

        assertTrue(new DefaultWorkflowExecutor(workflow, false).execute());
        // isEquals is true because both comparisons hold hello maps.
        assertEquals(true, ((ISingleOutput<?>) equals.getParameters().getOutput("isEquals")).getValue());
    }

    @Test
    public void aMissingRequiredInputLogsTheMessagesText() {
        IWorkflow workflow = new Workflow("unready");
        // The process has no inputs set, so the model check fails and execute returns false; the
        // logged message includes the workflow name unready.
        workflow.addProcesses(create("stringReplaceByContent"));

        assertFalse(new DefaultWorkflowExecutor(workflow, false).execute());
        assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("the check of the model unready failed")));
    }
}
