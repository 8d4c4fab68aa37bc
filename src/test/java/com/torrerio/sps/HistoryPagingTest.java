/*
 * Writes workflow histories through a manager whose save directory and file storage both point at
 * one temporary folder, then reads them back. The first test pages three histories two at a time,
 * the second reads a step's history after building a new manager on the same folder, and the third
 * reads the log files directly with one reader. A history is open between open and close, and its
 * steps between openProcessHistory and closeProcessHistory.
 */
package com.torrerio.sps;

import static org.junit.Assert.assertEquals;

import com.torrerio.sps.core.history.IProcessHistory;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.WorkflowHistoryManager;
import com.torrerio.sps.core.history.impl.HistoryFileReader;
import com.torrerio.sps.core.history.impl.HistoryFileStorageOption;
import com.torrerio.sps.core.history.impl.WorkflowHistoryConfig;
import com.torrerio.sps.core.utils.IPaging;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import cn.hutool.core.io.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Execution histories are written to files and read back page by page.
 */
public class HistoryPagingTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void historiesAreWrittenAndPagedBack() throws Exception {
        String dir = temp.newFolder("history").getAbsolutePath();
        WorkflowHistoryManager manager = manager(dir);

        // Each run is opened, given one entry, marked successful and closed, which leaves one
        // history for the pager.
        for (int i = 0; i < 3; i++) {
            IWorkflowHistory history = manager.createHistory();
            history.setWorkflowName("run" + i);
            history.open();
            history.info("step of run " + i);
            history.setSuccessful(true);
            history.close();
        }

        IPaging<IWorkflowHistory> paging = manager.getAscendingPagingProvider();
        paging.setPageSize(2);
        assertEquals(3, paging.getTotalDataCount());
        // Three histories at two per page round up to two pages.
        assertEquals(2, paging.getTotalPages());
        // Pages count from 1. Start times are kept to the second, so runs of the same second come
        // back in any order.
        List<String> firstPage = Arrays.stream(paging.getDatas(1)).map(IWorkflowHistory::getWorkflowName).collect(Collectors.toList());
        List<String> secondPage = Arrays.stream(paging.getDatas(2)).map(IWorkflowHistory::getWorkflowName).collect(Collectors.toList());
        assertEquals(2, firstPage.size());
        assertEquals(1, secondPage.size());
        Set<String> all = new HashSet<>(firstPage);
        all.addAll(secondPage);
        // Only the set of names is compared, since order within a second is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("run0", "run1", "run2")), all);
    }

    /** A step's history read back from its file after a restart still names the thread the step ran in. */
    @Test
    public void processHistoryReadBackKeepsItsThreadName() throws Exception {
        String dir = temp.newFolder("history").getAbsolutePath();
        WorkflowHistoryManager manager = manager(dir);

        IWorkflowHistory history = manager.createHistory();
        history.setWorkflowName("run");
        history.open();
        history.newProcessHistory("step1");
        history.openProcessHistory("step1");
        history.infoInProcess("step1", "working");
        history.closeProcessHistory("step1");
        history.setSuccessful(true);
        history.close();

        // A restarted server has a fresh storage and reads the history back from its file.
        WorkflowHistoryManager restarted = manager(dir);
        IPaging<IWorkflowHistory> paging = restarted.getAscendingPagingProvider();
        paging.setPageSize(10);
        // The only history stored is the first entry of page 1.
        IWorkflowHistory readBack = paging.getDatas(1)[0];
        IProcessHistory step = readBack.getProcessHistory("step1");
        // The step ran on the test thread, so the name read back must be that thread's.
        assertEquals(Thread.currentThread().getName(), step.getThreadName());
    }

    /** One reader reads each history file that it is given from that file's own header. */
    @Test
    public void oneReaderReadsEachFileItIsGiven() throws Exception {
        String dir = temp.newFolder("history").getAbsolutePath();
        WorkflowHistoryManager manager = manager(dir);
        for (String name : Arrays.asList("first", "second")) {
            IWorkflowHistory history = manager.createHistory();
            history.setWorkflowName(name);
            history.open();
            history.info("step of " + name);
            history.setSuccessful(true);
            history.close();
        }

        // Hutool's loopFiles walks the folder recursively; one log file is expected per history.
        List<File> logs = FileUtil.loopFiles(dir, file -> file.getName().endsWith(".log"));
        assertEquals(2, logs.size());
        HistoryFileReader reader = new HistoryFileReader();
        IWorkflowHistory one = reader.read(logs.get(0));
        IWorkflowHistory two = reader.read(logs.get(1));
        assertEquals(new HashSet<>(Arrays.asList("first", "second")),
                new HashSet<>(Arrays.asList(one.getWorkflowName(), two.getWorkflowName())));
        // A fresh reader on the same file must read as many entries as the reader that had already
        // read another file.
        assertEquals(new HistoryFileReader().read(logs.get(1)).getEntries().length, two.getEntries().length);
    }

    /**
     * Save directory and file storage share the folder, and the manager is enabled so histories
     * are recorded.
     */
    private static WorkflowHistoryManager manager(String dir) {
        WorkflowHistoryConfig config = new WorkflowHistoryConfig();
        config.setSaveDir(dir);
        config.setSaveStrategy("SaveAfterChange");
        config.setHistoryStorage(new HistoryFileStorageOption(dir, 10));
        WorkflowHistoryManager manager = new WorkflowHistoryManager(config);
        manager.setEnabled(true);
        return manager;
    }
}
