package com.torrerio.sps.core.history.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.history.WorkflowHistoryManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import cn.hutool.core.io.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistoryFileReaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void oneReaderReadsEachFileItIsGiven() throws Exception {
        String dir = temp.newFolder("history").getAbsolutePath();
        WorkflowHistoryConfig config = new WorkflowHistoryConfig();
        config.setSaveDir(dir);
        config.setSaveStrategy("SaveAfterChange");
        config.setHistoryStorage(new HistoryFileStorageOption(dir, 10));
        WorkflowHistoryManager manager = new WorkflowHistoryManager(config);
        manager.setEnabled(true);
        for (String name : Arrays.asList("first", "second")) {
            IWorkflowHistory history = manager.createHistory();
            history.setWorkflowName(name);
            history.open();
            history.info("step of " + name);
            history.setSuccessful(true);
            history.close();
        }

        List<File> logs = FileUtil.loopFiles(dir, file -> file.getName().endsWith(".log"));
        assertEquals(2, logs.size());
        HistoryFileReader reader = new HistoryFileReader();
        IWorkflowHistory one = reader.read(logs.get(0));
        IWorkflowHistory two = reader.read(logs.get(1));
        assertEquals(new HashSet<>(Arrays.asList("first", "second")),
                new HashSet<>(Arrays.asList(one.getWorkflowName(), two.getWorkflowName())));
        assertEquals(new HistoryFileReader().read(logs.get(1)).getEntries().length, two.getEntries().length);
    }
}
